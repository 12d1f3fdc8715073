/*
 * An immutable pair of a thumbnail drawable id and a full image held as a plain Object. Callers
 * choose the image's type and must check it before use.
 */
package talritra.superimpose.doubleexposure.photo.editing.model;

public class Blend {
    private int smallImage;
    private Object bigImage;

    public Blend(int smallImage, Object bigImage) {
        this.smallImage = smallImage;
        this.bigImage = bigImage;
    }

    public int getSmallImage() {
        return smallImage;
    }

    public Object getBigImage() {
        return bigImage;
    }
}

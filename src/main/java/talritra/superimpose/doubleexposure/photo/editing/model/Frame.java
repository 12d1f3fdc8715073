package talritra.superimpose.doubleexposure.photo.editing.model;

public class Frame {
    private int smallImage;
    private Object bigImage;

    public Frame(int smallImage, Object bigImage) {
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

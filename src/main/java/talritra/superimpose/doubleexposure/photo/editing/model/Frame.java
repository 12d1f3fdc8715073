/*
 * Adds no state or behaviour to Blend; it exists as its own type so frame items stay distinct from
 * other Blends.
 */
package talritra.superimpose.doubleexposure.photo.editing.model;

/** A strip item like a Blend: a small image and a big one (a drawable id, a downloaded File or null). */
public class Frame extends Blend {

    public Frame(int smallImage, Object bigImage) {
        super(smallImage, bigImage);
    }
}

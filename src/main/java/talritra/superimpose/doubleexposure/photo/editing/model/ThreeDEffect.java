/*
 * An immutable description of one 3D option: a position, a dimen, a shape and a thumbnail drawable
 * id. ThreeDEffectAdapter copies out only the thumbnail; the other values are returned unchanged
 * by their getters.
 */
package talritra.superimpose.doubleexposure.photo.editing.model;

public class ThreeDEffect {
    private int position, dimen, shape, thumb;

    public ThreeDEffect(int position, int dimen, int shape, int thumb) {
        this.position = position;
        this.dimen = dimen;
        this.shape = shape;
        this.thumb = thumb;
    }

    public int getPosition() {
        return position;
    }

    public int getDimen() {
        return dimen;
    }

    public int getShape() {
        return shape;
    }

    public int getThumb() {
        return thumb;
    }
}

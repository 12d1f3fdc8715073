/*
 * An immutable description of one mirror option: a position, a dimen, an orientation and a
 * thumbnail drawable id. MirrorAdapter copies out only the thumbnail; the other values are
 * returned unchanged by their getters.
 */
package talritra.superimpose.doubleexposure.photo.editing.model;

public class Mirror {
    private int position, dimen, orientation, thumb;

    public Mirror(int position, int dimen, int orientation, int thumb) {
        this.position = position;
        this.dimen = dimen;
        this.orientation = orientation;
        this.thumb = thumb;
    }

    public int getPosition() {
        return position;
    }

    public int getDimen() {
        return dimen;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getThumb() {
        return thumb;
    }
}

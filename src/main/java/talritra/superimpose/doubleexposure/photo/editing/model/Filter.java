/*
 * An immutable strip item that pairs a display title with a thumbnail drawable id; FilterAdapter
 * reads both for each row.
 */
package talritra.superimpose.doubleexposure.photo.editing.model;

public class Filter {
    private String title;
    private int thumb;

    public Filter(String title, int thumb) {
        this.title = title;
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public int getThumb() {
        return thumb;
    }
}

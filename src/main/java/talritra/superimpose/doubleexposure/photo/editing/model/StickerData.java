/*
 * One sticker file path plus a mutable selected flag. The name is used as a path for loading and
 * prefix matching. The flag is toggled in place by the sticker grid, so every holder of the same
 * object sees the change.
 */
package talritra.superimpose.doubleexposure.photo.editing.model;

public class StickerData {
    private String name;
    private boolean selected;

    public StickerData(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

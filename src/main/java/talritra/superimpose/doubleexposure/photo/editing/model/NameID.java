/*
 * An immutable pair of a display name and an integer id, returned unchanged by getName and getID.
 */
package talritra.superimpose.doubleexposure.photo.editing.model;

public class NameID {
    private String name;
    private int id;

    public NameID(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getID() {
        return id;
    }
}

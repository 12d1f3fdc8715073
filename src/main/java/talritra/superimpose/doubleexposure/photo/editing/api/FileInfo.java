/*
 * A read-only holder that Gson fills by field name from each entry of the file-list response.
 */
package talritra.superimpose.doubleexposure.photo.editing.api;

public class FileInfo {
    private String imageName;
    private String imageUrl;

    public String getImageName() {
        return imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

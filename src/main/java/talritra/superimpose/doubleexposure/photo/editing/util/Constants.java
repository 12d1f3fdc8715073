/*
 * Holds shared string keys and visibility values, and a dismiss helper. The helper does nothing
 * for a null or hidden dialog, and it logs rather than throws an IllegalArgumentException from
 * dismiss.
 */
package talritra.superimpose.doubleexposure.photo.editing.util;

import android.app.Dialog;
import android.view.View;

public class Constants {
    public static final String imgId = "imgId";
    public static final String doCrop = "doCrop";
    public static final String selectedImg = "selectedImg";
    public static final String imgList = "imgList";
    public static final String editedImagePath = "editedImagePath";
    public static final int visibleLayout = View.VISIBLE;
    public static final int goneLayout = View.GONE;

    public static void dismissWithCheck(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}

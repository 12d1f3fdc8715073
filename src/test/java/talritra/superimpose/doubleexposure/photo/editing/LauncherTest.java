/*
 * Drives the home screen through AppFlow helpers. For each feature button it feeds a generated
 * solid-colour photo through the picker and checks that the resulting screen renders. For the
 * blend button it also presses done and checks that the overlay screen that follows renders.
 */
package talritra.superimpose.doubleexposure.photo.editing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;

import org.junit.Test;

import talritra.superimpose.doubleexposure.photo.editing.activity.blend.BlendActivity;
import talritra.superimpose.doubleexposure.photo.editing.activity.blend.OverlayActivity;
import talritra.superimpose.doubleexposure.photo.editing.activity.mirror.MirrorActivity;
import talritra.superimpose.doubleexposure.photo.editing.activity.sticker.StickerActivity;

public class LauncherTest extends AppFlow {

    @Test
    public void eachButtonLeadsThroughThePickerToItsScreen() {
        BlendActivity blend = open(R.id.btnBlend, BlendActivity.class, photo(300, 200, Color.RED));
        assertNotNull(screen(blend));
        assertTrue(shadowOf(blend).clickMenuItem(R.id.menu_done));
        assertNotNull(screen(next(blend, OverlayActivity.class)));
        for (Class<? extends Activity> type : java.util.Arrays.asList(MirrorActivity.class, StickerActivity.class)) {
            // Mirror and sticker share one loop, and this ternary picks the home button for each
            // activity class, so a type added to the list also needs a branch here.
            int button = type == MirrorActivity.class ? R.id.btnMirror : R.id.btnSticker;
            assertNotNull(screen(open(button, type, photo(300, 200, Color.BLUE))));
        }
    }
}

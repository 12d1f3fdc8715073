/*
 * Starts ImageSelectionActivity with an image id and a crop flag and takes the picker request it
 * launches for a result. It then checks that cancelling the pick makes the activity finish with
 * RESULT_CANCELED.
 */
package talritra.superimpose.doubleexposure.photo.editing.activity.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import talritra.superimpose.doubleexposure.photo.editing.util.Constants;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectionActivityTest {

    private ImageSelectionActivity activity;
    private ShadowActivity shadow;
    private Intent pick;

    /**
     * setup() runs the activity through resume, by which time it has started its picker for a
     * result; the captured intent is the request receiveResult must answer.
     */
    private void open(boolean doCrop) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectionActivity.class)
                .putExtra(Constants.imgId, "1").putExtra(Constants.doCrop, doCrop);
        activity = Robolectric.buildActivity(ImageSelectionActivity.class, intent).setup().get();
        shadow = shadowOf(activity);
        pick = shadow.getNextStartedActivityForResult().intent;
    }

    @Test
    public void cancelledPickReturnsCanceled() {
        open(false);
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);

        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }
}

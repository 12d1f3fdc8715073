package talritra.superimpose.doubleexposure.photo.editing.activity.blend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import talritra.superimpose.doubleexposure.photo.editing.activity.MainActivity;
import talritra.superimpose.doubleexposure.photo.editing.util.Constants;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectionActivityTest {

    private static final Uri PICKED = Uri.parse("content://media/external/images/1");
    private ImageSelectionActivity activity;
    private ShadowActivity shadow;
    private Intent pick;

    private void open(boolean doCrop) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectionActivity.class)
                .putExtra(Constants.imgId, "1").putExtra(Constants.doCrop, doCrop);
        activity = Robolectric.buildActivity(ImageSelectionActivity.class, intent).setup().get();
        shadow = shadowOf(activity);
        pick = shadow.getNextStartedActivityForResult().intent;
    }

    private byte[] pickImage() {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        shadowOf(activity.getContentResolver()).registerInputStream(PICKED, new ByteArrayInputStream(bytes.toByteArray()));
        MainActivity.mImage = null;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
        return bytes.toByteArray();
    }

    @Test
    public void pickedImageIsCopiedDecodedAndReturned() throws Exception {
        open(false);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        byte[] picked = pickImage();

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        File file = new File(shadow.getResultIntent().getStringExtra(Constants.imgList));
        assertTrue(file.getPath().startsWith(activity.getFilesDir().getPath()));
        assertArrayEquals(picked, Files.readAllBytes(file.toPath()));
        assertEquals(8, MainActivity.mImage.getWidth());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledPickReturnsCanceled() {
        open(false);
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);

        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doCropRunsCropAndReturnsItsResult() {
        open(true);
        pickImage();
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(BackImgCropActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(!activity.isFinishing());

        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }
}

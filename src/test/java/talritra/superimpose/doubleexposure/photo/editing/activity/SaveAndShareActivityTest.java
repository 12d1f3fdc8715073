package talritra.superimpose.doubleexposure.photo.editing.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;


import com.app.mylib.util.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import talritra.superimpose.doubleexposure.photo.editing.R;

@RunWith(RobolectricTestRunner.class)
public class SaveAndShareActivityTest {

    private static final byte[] IMAGE = {1, 2, 3, 4};
    private SaveAndShareActivity activity;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getCacheDir(), "edited.png");
        Files.write(image.toPath(), IMAGE);
        Intent intent = new Intent(context, SaveAndShareActivity.class)
                .putExtra(Const.INT_IMAGEPATH, image.getAbsolutePath())
                .putExtra(Const.INT_STOREPATH, "Blend_");
        activity = Robolectric.buildActivity(SaveAndShareActivity.class, intent).setup().get();
    }

    @Test
    public void saveCopiesImageUnderStoreName() throws Exception {
        activity.findViewById(R.id.btnSave).performClick();

        File[] saved = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("Blend_"));
        assertTrue(saved[0].getName().endsWith(".png"));
        assertArrayEquals(IMAGE, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void shareSendsContentUriThroughChooser() {
        activity.findViewById(R.id.btnShare).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("talritra.superimpose.doubleexposure.photo.editing.provider", stream.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}

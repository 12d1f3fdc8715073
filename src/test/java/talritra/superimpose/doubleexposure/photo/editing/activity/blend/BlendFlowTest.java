/*
 * Exercises the blend screen end to end: each test opens it from the home button with a 300 by 200
 * red photo, then drives buttons, seek bars, touches and the frame strip. It checks the stacked
 * photo layers, alphas, frame colours, downloaded files and toasts. The layer and centre-pixel
 * helpers here are also reused by the overlay tests.
 */
package talritra.superimpose.doubleexposure.photo.editing.activity.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import talritra.superimpose.doubleexposure.photo.editing.AppFlow;
import talritra.superimpose.doubleexposure.photo.editing.R;
import talritra.superimpose.doubleexposure.photo.editing.util.Constants;

public class BlendFlowTest extends AppFlow {
    /**
     * Centre colours the frame image is expected to reach after applying strip row 1 and the
     * downloaded row 2.
     */
    private static final int FRAME_1 = 0xFF5C6BC0, BLEND_2 = 0xFFC0392B;

    /**
     * effectBitmap is static, so without this reset a photo touched in one test would still count
     * as selected in the next.
     */
    @Before
    public void resetStatics() {
        BlendActivity.effectBitmap = null;
    }

    private static BlendActivity blend() {
        return open(R.id.btnBlend, BlendActivity.class, photo(300, 200, Color.RED));
    }

    /**
     * relSave holds one RelativeLayout per added photo; layer 0 is the photo itself and layer 1
     * the faded copy drawn over it, whose alpha and edge fade the sliders change.
     */
    private static ImageView image(BlendActivity b, int photo, int layer) {
        return (ImageView) ((RelativeLayout) b.relSave.getChildAt(photo)).getChildAt(layer);
    }

    static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Yields 0 while no bitmap drawable is set, so waitFor can poll this before a frame loads
     * without a cast failure.
     */
    static int imageCentre(ImageView view) {
        Bitmap b = view.getDrawable() instanceof BitmapDrawable ? bitmap(view) : null;
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static void tap(BlendActivity b, int i) {
        row(b.recyclerView, i).findViewById(R.id.imageView).performClick();
    }

    @Test
    public void opensWithThePhotoFadedAtHalfAlphaOverFrame1() {
        BlendActivity b = blend();
        Bitmap original = bitmap(image(b, 0, 0)), faded = bitmap(image(b, 0, 1));
        // side is the shorter photo edge; the fade band is side / 6 wide and kept as the content
        // description, so its middle at side / 12 should be about half opaque, the edge near
        // transparent and the centre pure red.
        int side = Math.min(original.getWidth(), original.getHeight()), y = faded.getHeight() / 2;
        assertEquals(b.width, original.getWidth());
        assertEquals("" + side / 6, image(b, 0, 1).getContentDescription());
        assertEquals(125, image(b, 0, 1).getImageAlpha());
        assertTrue(Color.alpha(faded.getPixel(0, y)) < 8);
        int half = Color.alpha(faded.getPixel(side / 12, y));
        assertTrue(half > 64 && half < 192);
        assertEquals(Color.RED, faded.getPixel(faded.getWidth() / 2, y));
        waitFor(() -> imageCentre(b.frameImage) == FRAME_1);
    }

    @Test
    public void photoButtonAddsAPhotoAndATouchMakesAPhotoCurrent() {
        BlendActivity b = blend();
        // The second photo goes through pick and crop; the border bar then acts on that newest
        // photo, so progress 55 gives alpha 255 - 55 = 200.
        b.photoLayout.performClick();
        pick(b, photo(200, 300, Color.BLUE));
        crop(b);
        assertEquals(2, b.relSave.getChildCount());
        assertEquals(Color.BLUE, imageCentre(image(b, 1, 0)));
        b.borderSeekbar.setProgress(55);
        assertEquals(200, image(b, 1, 1).getImageAlpha());

        // Touching the first photo's group makes its faded layer current, publishes its original
        // as effectBitmap and loads its values into both bars (border 255 - 125 = 130); later
        // border changes leave the second photo at 200.
        touch(b.relSave.getChildAt(0), MotionEvent.ACTION_DOWN, 5, 5);
        assertSame(image(b, 0, 1), BlendActivity.selectedImageView);
        assertSame(bitmap(image(b, 0, 0)), BlendActivity.effectBitmap);
        assertEquals(255 - 125, b.borderSeekbar.getProgress());
        assertEquals(image(b, 0, 1).getContentDescription(), "" + b.opacitySeekbar.getProgress());
        b.borderSeekbar.setProgress(0);
        assertEquals(255, image(b, 0, 1).getImageAlpha());
        assertEquals(200, image(b, 1, 1).getImageAlpha());
    }

    @Test
    public void slidersSetAlphaAndReFadeTheTouchedPhoto() {
        BlendActivity b = blend();
        b.blendLayout.performClick();
        assertEquals(View.VISIBLE, b.seekbarDisplay.getVisibility());
        assertEquals(View.GONE, b.backgroundDisplay.getVisibility());
        ImageView top = image(b, 0, 1);
        Bitmap before = bitmap(top);
        // Before any photo is touched the opacity bar refuses: it toasts, disables itself and
        // leaves the faded bitmap as it was.
        b.opacitySeekbar.setProgress(20);
        b.opacitySeekbar.setProgress(0);
        assertEquals("Please touch on image first.", ShadowToast.getTextOfLatestToast());
        assertFalse(b.opacitySeekbar.isEnabled());
        assertSame(before, bitmap(top));

        touch(b.relSave.getChildAt(0), MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(b.opacitySeekbar.isEnabled());
        // After a touch, progress 20 narrows the band to 20 pixels: x 25, partly transparent in
        // the old bitmap, is opaque in the new one, while x 5 stays faded.
        b.opacitySeekbar.setProgress(20);
        int y = before.getHeight() / 2;
        assertTrue(Color.alpha(before.getPixel(25, y)) < 255);
        assertEquals(255, Color.alpha(bitmap(top).getPixel(25, y)));
        assertTrue(Color.alpha(bitmap(top).getPixel(5, y)) < 255);
        assertEquals("20", top.getContentDescription());
        b.borderSeekbar.setProgress(55);
        assertEquals(200, top.getImageAlpha());
    }

    @Test
    public void framesApplyPickOrDownload() {
        BlendActivity b = blend();
        tap(b, 0);
        pick(b, photo(100, 100, Color.GREEN));
        crop(b);
        assertEquals(Color.GREEN, imageCentre(b.frameImage));
        tap(b, 1);
        waitFor(() -> imageCentre(b.frameImage) == FRAME_1);

        View two = row(b.recyclerView, 2), three = row(b.recyclerView, 3);
        assertEquals(View.VISIBLE, two.findViewById(R.id.download_img).getVisibility());
        two.findViewById(R.id.imageView).performClick();
        assertEquals(View.VISIBLE, two.findViewById(R.id.adapterProgressbar).getVisibility());
        three.findViewById(R.id.imageView).performClick();
        assertEquals("Please complete download", ShadowToast.getTextOfLatestToast());
        waitFor(() -> b.downloadComplete);
        assertTrue(new File(b.getFilesDir(), "blend/blend_2.png").isFile());
        assertEquals(View.GONE, row(b.recyclerView, 2).findViewById(R.id.download_img).getVisibility());
        tap(b, 2);
        waitFor(() -> imageCentre(b.frameImage) == BLEND_2);

        // Row 5's download is expected to fail, and downloadComplete is set again afterwards so
        // the strip stays usable.
        tap(b, 5);
        waitFor(() -> "Download fail".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(b.downloadComplete);
        // With the network reported disconnected, a download row only toasts and writes no file.
        ConnectivityManager cm = (ConnectivityManager) b.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        tap(b, 3);
        assertEquals("Check internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(b.getFilesDir(), "blend/blend_3.png").exists());
    }

    @Test
    public void aFrameCutOffMidDownloadIsFetchedAgain() throws IOException {
        BlendActivity b = blend();
        // AppFlow's helper is given the click that starts row 2's download, the completion flag,
        // the local file and its server path.
        fetchedAgainAfterACutOff(() -> tap(b, 2), () -> b.downloadComplete, new File(b.getFilesDir(), "blend/blend_2.png"), "blend/blend_2.png");
    }

    @Test
    public void doneOpensOverlayWithTheSquareCaptureAndBackAsksFirst() {
        BlendActivity b = blend();
        // The capture's centre colour mixes in the frame, so done must wait until the frame is
        // drawn.
        waitFor(() -> imageCentre(b.frameImage) == FRAME_1);
        assertTrue(shadowOf(b).clickMenuItem(R.id.menu_done));
        Intent next = shadowOf(b).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), next.getComponent().getClassName());
        Bitmap capture = BitmapFactory.decodeFile(next.getStringExtra(Constants.editedImagePath));
        assertEquals(b.captureLayout.getWidth(), capture.getWidth());
        assertEquals(capture.getWidth(), capture.getHeight());
        int c = capture.getPixel(capture.getWidth() / 2, capture.getHeight() / 2);
        // The red photo at alpha 125 lies over the frame weighted 130: red (255 * 125 + 0x5C *
        // 130) / 255 is about 172, blue 0xC0 * 130 / 255 about 98, with 3 of slack for rounding.
        assertEquals((255 * 125 + 0x5C * 130) / 255f, Color.red(c), 3);
        assertEquals(0xC0 * 130 / 255f, Color.blue(c), 3);

        leave(b);
    }
}

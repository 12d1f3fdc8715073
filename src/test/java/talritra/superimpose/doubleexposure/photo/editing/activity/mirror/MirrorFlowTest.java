/*
 * Checks the mirror screen using a 300 by 200 photo whose four quarters differ in colour, so the
 * quarter seen in each view's image reveals that view's flip. Tests walk the mirror and 3D strips,
 * the filter, sticker, text and frame tabs, done with save and share, and back. follows and
 * mirrored check that dragging one view moves its partner as a mirror image, comparing quarter
 * indices rather than exact colours.
 */
package talritra.superimpose.doubleexposure.photo.editing.activity.mirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.mylib.util.Const;
import com.app.mylib.util.TouchImageViewWidget;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import talritra.superimpose.doubleexposure.photo.editing.AppFlow;
import talritra.superimpose.doubleexposure.photo.editing.R;
import talritra.superimpose.doubleexposure.photo.editing.activity.SaveAndShareActivity;

public class MirrorFlowTest extends AppFlow {
    // The photo's quarters: top-left, top-right, bottom-left, bottom-right.
    private static final int[] QUAD = {0xFFC80000, 0xFFC800FF, 0xFFC8FF00, 0xFFC8FFFF}, INVERTED = {0xFF37FFFF, 0xFF37FF00};
    // Each mirror entry's flip per view 1-2 or 3-6: 0 none, 1 across x, 2 across y, 3 both, '-' hidden.
    private static final String[] FLIPS = {"0-", "01", "10", "02", "20", "0123", "1032", "2301", "3210", "00", "00",
            "03", "03", "1010", "0110", "1001", "0101"};
    private MirrorActivity a;

    @Before
    public void start() throws IOException {
        for (int i = 1; i <= 2; i++)
            putSticker("Love_" + i, "Love_" + i);
        int[] pixels = new int[300 * 200];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = QUAD[i % 300 / 150 + i / 300 / 100 * 2];
        a = open(R.id.btnMirror, MirrorActivity.class, photo(Bitmap.createBitmap(pixels, 300, 200, Bitmap.Config.ARGB_8888), "quarters"));
    }

    @Test
    public void mirrorEntriesFlipTheirViewsAndPartnersFollow() {
        for (int i = 0; i < FLIPS.length; i++) {
            tap(a.recyclerViewMirror, i, R.id.thumbnail);
            boolean four = FLIPS[i].length() == 4;
            // Four-view entries show mainLayout1 and hide mainFrameLayout; two-view entries do the
            // opposite.
            assertTrue(four != a.mainFrameLayout.isShown() && four == a.mainLayout1.isShown());
            View[] views = four ? new View[]{a.imageView3, a.imageView4, a.imageView5, a.imageView6} : new View[]{a.imageView1, a.imageView2};
            for (int v = 0; v < views.length; v++) {
                char f = FLIPS[i].charAt(v);
                assertEquals(f != '-', views[v].isShown());
                if (f != '-') assertEquals(f - '0', quad(topLeft(views[v])));
            }
            // Entry 0 hides its second view and is skipped; of the rest, entries 3, 4, 10 and 12
            // stack view 2 below view 1 and the others place them side by side.
            if (!four && i > 0)
                assertEquals(i == 3 || i == 4 || i == 10 || i == 12, a.imageView2.getTop() >= a.imageView1.getBottom());
        }
        // In entry 1, dragging view 1 moves view 2 as its x mirror; in entry 5, view 5 mirrors
        // view 4 across both axes, while views 3 and 6 mirror it across one axis each.
        tap(a.recyclerViewMirror, 1, R.id.thumbnail);
        follows(a.imageView1, a.imageView2, true, false);
        tap(a.recyclerViewMirror, 5, R.id.thumbnail);
        follows(a.imageView4, a.imageView5, true, true);
        mirrored(draw(a.imageView4), draw(a.imageView3), true, false);
        mirrored(draw(a.imageView4), draw(a.imageView6), false, true);
    }

    @Test
    public void threeDEffectsShowTheirShapeOverFlippedViewsThatFollow() {
        tab(a, 1);
        waitFor(() -> a.shapeImageView1.getDrawable() != null);
        int[] shapes = {Color.WHITE, Color.BLACK, 0xFFFFD600};
        View[] views = {a.shapeImageView1, a.shapeImageView2, a.shapeImageView3, a.shapeImageView4};
        for (int i = 0; i < 6; i++) {
            tap(a.recyclerViewMirror3D, i, R.id.thumbnail);
            assertFalse(a.mainFrameLayout.isShown() || a.mainLayout1.isShown());
            // The captureLayout corner cycles through three shape colours with i % 3; entries 0 to
            // 2 show two shape views and 3 to 5 show four.
            assertEquals(shapes[i % 3], draw(a.captureLayout).getPixel(2, 2));
            for (int v = 0; v < 4; v++) {
                assertEquals(v < 2 || i >= 3, views[v].isShown());
                // Views alternate between the unflipped quarter 0 and the x-flipped quarter 1,
                // shifting with the entry: in entry 0, view 0 shows quarter 1 and view 1 quarter
                // 0.
                if (views[v].isShown()) assertEquals((v + i + 1) % 2, quad(topLeft(views[v])));
            }
        }
        tap(a.recyclerViewMirror3D, 1, R.id.thumbnail);
        follows(a.shapeImageView1, a.shapeImageView2, true, false);
        tap(a.recyclerViewMirror3D, 4, R.id.thumbnail);
        follows(a.shapeImageView2, a.shapeImageView3, true, false);
        mirrored(draw(a.shapeImageView2), draw(a.shapeImageView1), true, false);
        mirrored(draw(a.shapeImageView2), draw(a.shapeImageView4), false, false);
    }

    @Test
    public void filterRebuildsTheMirrorOr3dViews() {
        tap(a.recyclerViewMirror, 1, R.id.thumbnail);
        tab(a, 2);
        assertTrue(a.layout_mirror_filter.isShown());
        // Filter row 3 is applied to the mirror views and then to the shape views; in each, the
        // unflipped view shows the inverted top-left and the flipped view the inverted top-right.
        tap(a.recyclerViewMirrorFilter, 3, R.id.thumbnail);
        waitFor(() -> topLeft(a.imageView1) == INVERTED[0]);
        assertEquals(INVERTED[1], topLeft(a.imageView2));
        tab(a, 1);
        waitFor(() -> a.shapeImageView2.getDrawable() != null);
        tab(a, 2);
        tap(a.recyclerViewMirrorFilter, 3, R.id.thumbnail);
        waitFor(() -> topLeft(a.shapeImageView2) == INVERTED[0]);
        assertEquals(INVERTED[1], topLeft(a.shapeImageView1));
    }

    @Test
    public void stickerAndTextPanelsAdd() {
        tab(a, 3);
        assertTrue(a.stickerFullLayout.isShown());
        GridView grid = (GridView) ((FragmentPagerItemAdapter) a.viewPager.getAdapter()).getPage(0).getView();
        // The grid is used only once both stickers are laid out, because the click targets its
        // second child.
        waitFor(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("1", a.stickerCount.getText().toString());
        a.stickerCheck.performClick();
        idle();
        assertFalse(a.stickerFullLayout.isShown());
        Bitmap shown = draw(a.captureLayout);
        assertEquals(0xFFE91E63, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        tab(a, 4);
        assertTrue(a.textFullLayout.isShown());
        a.addTxtEditText.setText("Hi");
        ((ViewGroup) a.textFullLayout.getChildAt(0)).getChildAt(1).performClick();
        idle();
        assertFalse(a.textFullLayout.isShown());
        // The text sticker adds pixels with red below 100, so dark counts more than before the
        // text was added.
        assertTrue(dark(draw(a.captureLayout)) > dark(shown));
    }

    @Test
    public void frameAppliesOrDownloadsThenApplies() throws IOException {
        tab(a, 5);
        assertTrue(a.layout_mirror_frame.isShown());
        tap(a.recyclerViewMirrorFrame, 0, R.id.imageView);
        // Row 0 applies without a download. Row 1's first tap downloads a file byte-identical to
        // the stub server's copy and hides the badge. Its second tap applies the frame, seen in
        // the corner pixel.
        waitFor(() -> draw(a.captureLayout).getPixel(2, 2) == 0xFF3E2723);
        View badge = row(a.recyclerViewMirrorFrame, 1).findViewById(R.id.download_img);
        assertTrue(badge.isShown());
        tap(a.recyclerViewMirrorFrame, 1, R.id.imageView);
        waitFor(() -> !badge.isShown());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/MirrorFrame/mirror_frame_1.png")),
                Files.readAllBytes(new File(a.getFilesDir(), "MirrorFrame/mirror_frame_1.png").toPath()));
        tap(a.recyclerViewMirrorFrame, 1, R.id.imageView);
        waitFor(() -> draw(a.captureLayout).getPixel(2, 2) == 0xFFE74C3C);
    }

    @Test
    public void frameDownloadCanBeTriedAgainAfterAnErrorReplyOrACutOff() throws IOException {
        tab(a, 5);
        // With a 500 reply set for /api/file, the download still ends with downloadComplete set;
        // after clearFaults, the same row must be fetchable again after a cut-off.
        fault("/api/file", 500);
        tap(a.recyclerViewMirrorFrame, 1, R.id.imageView);
        waitFor(() -> a.downloadComplete);
        clearFaults();
        fetchedAgainAfterACutOff(() -> tap(a.recyclerViewMirrorFrame, 1, R.id.imageView), () -> a.downloadComplete,
                new File(a.getFilesDir(), "MirrorFrame/mirror_frame_1.png"), "MirrorFrame/mirror_frame_1.png");
    }

    @Test
    public void doneSavesAndSharesAndBackClosesPanelsWaitsOrAsks() throws IOException {
        tap(a.recyclerViewMirror, 1, R.id.thumbnail);
        Bitmap shown = draw(a.captureLayout);
        // The capture handed to SaveAndShareActivity matches the screen quarter by quarter. Save
        // writes a byte-identical copy named Mirror_ into the app's external Pictures directory.
        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_done));
        SaveAndShareActivity save = next(a, SaveAndShareActivity.class);
        assertEquals(a.getString(R.string.save_image_name_2), save.getIntent().getStringExtra(Const.INT_STOREPATH));
        File capture = new File(save.getIntent().getStringExtra(Const.INT_IMAGEPATH));
        mirrored(shown, BitmapFactory.decodeFile(capture.getPath()), false, false);
        save.findViewById(R.id.btnSave).performClick();
        File saved = save.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0];
        assertTrue(saved.getName().startsWith("Mirror_"));
        assertArrayEquals(Files.readAllBytes(capture.toPath()), Files.readAllBytes(saved.toPath()));
        save.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent carrying a content
        // Uri.
        Intent send = shadowOf(save).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // With the busy flag on, back only toasts. Otherwise it closes the sticker panel, then the
        // text panel, and with no panel open it asks about saving. The negative button then
        // dismisses the dialog and keeps the screen open.
        tab(a, 3);
        a.dummyLayoutVisible();
        a.onBackPressed();
        assertEquals("Please wait", ShadowToast.getTextOfLatestToast());
        assertTrue(a.stickerFullLayout.isShown());
        a.dummyLayoutGone();
        a.onBackPressed();
        assertFalse(a.stickerFullLayout.isShown());
        tab(a, 4);
        a.onBackPressed();
        assertFalse(a.textFullLayout.isShown());
        a.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.alert_save_image), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing() || a.isFinishing());
        leave(a);
    }

    /** Drags moved; partner must change with it, mirrored. */
    private static void follows(View moved, View partner, boolean acrossX, boolean acrossY) {
        Bitmap before = draw(partner);
        // ACTION_DOWN is 0, so the press lands at (50, 50) and the move and release at (90, 90);
        // the partner's drawing must change and mirror the moved view.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            moved.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == 0 ? 50 : 90, action == 0 ? 50 : 90, 0));
        assertFalse(before.sameAs(draw(partner)));
        mirrored(draw(moved), draw(partner), acrossX, acrossY);
    }

    /** b shows what a shows, mirrored as asked (sampled on a grid). */
    private static void mirrored(Bitmap a, Bitmap b, boolean acrossX, boolean acrossY) {
        // Samples an 8 by 8 grid at odd sixteenths, cell centres away from the edges: for a
        // 160-pixel width, i = 1 gives x = 10, read from a at 149 when mirrored across x.
        for (int i = 1; i < 16; i += 2)
            for (int j = 1; j < 16; j += 2) {
                int x = b.getWidth() * i / 16, y = b.getHeight() * j / 16;
                assertEquals(quad(a.getPixel(acrossX ? b.getWidth() - 1 - x : x, acrossY ? b.getHeight() - 1 - y : y)), quad(b.getPixel(x, y)));
            }
    }

    private static int dark(Bitmap b) {
        int n = 0;
        // Walks a flattened index, x % width as column and x / width as row, counting pixels whose
        // red is below 100.
        for (int x = 0; x < b.getWidth() * b.getHeight(); x++)
            n += Color.red(b.getPixel(x % b.getWidth(), x / b.getWidth())) < 100 ? 1 : 0;
        return n;
    }

    /** The colour at the photo's top-left quarter in a view's image. */
    private static int topLeft(View view) {
        Bitmap b = ((BitmapDrawable) ((TouchImageViewWidget) view).getDrawable()).getBitmap();
        // A quarter of the width and height is the centre of the image's top-left quarter; the
        // casts fail unless the view is a TouchImageViewWidget holding a BitmapDrawable.
        return b.getPixel(b.getWidth() / 4, b.getHeight() / 4);
    }

    /** Which of the photo's quarters a colour is: blue marks the right half, green the bottom half. */
    private static int quad(int color) {
        // Shifting by 7 keeps only whether a channel is at least 128: 0xFFC8FFFF has blue and
        // green 255, giving 1 + 1 * 2 = 3.
        return (Color.blue(color) >> 7) + (Color.green(color) >> 7) * 2;
    }
}

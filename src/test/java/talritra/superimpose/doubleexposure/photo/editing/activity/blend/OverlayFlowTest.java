/*
 * Reaches the overlay screen as a user does, with a red photo through blend and done, after
 * registering three stickers. It then tests the downloadable overlay strip, the filter strip, the
 * sticker picker, the text editor, done and back. Each test builds a fresh screen, and waits poll
 * the views until loading and downloads settle.
 */
package talritra.superimpose.doubleexposure.photo.editing.activity.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talritra.superimpose.doubleexposure.photo.editing.activity.blend.BlendFlowTest.bitmap;
import static talritra.superimpose.doubleexposure.photo.editing.activity.blend.BlendFlowTest.imageCentre;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.app.mylib.util.Const;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.function.IntPredicate;

import talritra.superimpose.doubleexposure.photo.editing.AppFlow;
import talritra.superimpose.doubleexposure.photo.editing.R;
import talritra.superimpose.doubleexposure.photo.editing.activity.SaveAndShareActivity;

public class OverlayFlowTest extends AppFlow {

    private static OverlayActivity overlay() throws IOException {
        // The stickers must exist before the screen opens so the sticker panel can list them; its
        // first page is expected to show two.
        for (String name : new String[]{"Love_1", "Love_2", "Emoji_1"}) {
            putSticker(name, name);
        }
        BlendActivity blend = open(R.id.btnBlend, BlendActivity.class, photo(300, 200, Color.RED));
        assertTrue(shadowOf(blend).clickMenuItem(R.id.menu_done));
        return next(blend, OverlayActivity.class);
    }

    /**
     * Scans row by row and returns on the first matching pixel, so it costs up to width times
     * height per call.
     */
    private static boolean any(Bitmap bitmap, IntPredicate test) {
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (test.test(bitmap.getPixel(x, y))) return true;
        return false;
    }

    /**
     * The panel counts as ready only when page 0's fragment has a grid with an adapter and rlDummy
     * is hidden.
     */
    private static GridView openStickers(OverlayActivity o) {
        o.btnSticker.performClick();
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) o.viewPager.getAdapter();
        waitFor(() -> pages.getPage(0) != null && pages.getPage(0).getView() != null
                && ((GridView) pages.getPage(0).getView()).getAdapter() != null && o.rlDummy.getVisibility() == View.GONE);
        return (GridView) pages.getPage(0).getView();
    }

    /**
     * Two down-up pairs at the view's centre, which the sticker view takes as a double tap that
     * reopens the text editor.
     */
    private static void doubleTap(View view) {
        for (int i = 0; i < 2; i++) {
            touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
            touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        }
    }

    @Test
    public void overlayStripDownloadsThenAppliesAtAlpha180() throws IOException {
        OverlayActivity o = overlay();
        View one = row(o.recyclerViewOverlay, 1);
        assertEquals(View.VISIBLE, one.findViewById(R.id.download_img).getVisibility());
        // The first click on a badged row only downloads, into files/overlay; a second click
        // applies the overlay, shown at alpha 180.
        one.findViewById(R.id.imageView).performClick();
        waitFor(() -> o.downloadComplete);
        assertTrue(new File(o.getFilesDir(), "overlay/overlay_1.png").isFile());
        row(o.recyclerViewOverlay, 1).findViewById(R.id.imageView).performClick();
        waitFor(() -> o.overlayImg.getDrawable() != null);
        assertEquals(0xFFF39C12, bitmap(o.overlayImg).getPixel(0, 0));
        assertEquals(180, o.overlayImg.getImageAlpha());
    }

    @Test
    public void anOverlayCutOffMidDownloadIsFetchedAgain() throws IOException {
        OverlayActivity o = overlay();
        // Row 1's click starts the download and downloadComplete marks its end; the file and
        // server path tell AppFlow's helper what to check.
        fetchedAgainAfterACutOff(() -> row(o.recyclerViewOverlay, 1).findViewById(R.id.imageView).performClick(),
                () -> o.downloadComplete, new File(o.getFilesDir(), "overlay/overlay_1.png"), "overlay/overlay_1.png");
    }

    @Test
    public void filterStripChangesThePicture() throws IOException {
        OverlayActivity o = overlay();
        o.btnFilter.performClick();
        assertEquals(View.VISIBLE, o.filterLayout.getVisibility());
        assertEquals(View.GONE, o.overlayLayout.getVisibility());
        // The centre starts red-dominant from the red photo; filter row 1 is expected to make it
        // grey, with red, green and blue within 1 of each other.
        int before = imageCentre(o.imageView);
        assertTrue(Color.red(before) > Color.blue(before) + 20);
        row(o.recyclerViewFilter, 1).findViewById(R.id.thumbnail).performClick();
        waitFor(() -> imageCentre(o.imageView) != before);
        int grey = imageCentre(o.imageView);
        assertEquals(Color.red(grey), Color.green(grey), 1);
        assertEquals(Color.green(grey), Color.blue(grey), 1);
    }

    @Test
    public void stickerPanelSelectsCountsAddsAndCloses() throws IOException {
        OverlayActivity o = overlay();
        GridView grid = openStickers(o);
        assertEquals(View.VISIBLE, o.stickerFullLayout.getVisibility());
        assertEquals(View.GONE, o.mainLayout.getVisibility());
        // The tab strip holds 12 categories. Picking two grid items sets the counter to 2, and the
        // check button adds them, closes the panel and resets the counter.
        assertEquals(12, ((ViewGroup) o.viewPagerTab.getChildAt(0)).getChildCount());
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("2", o.stickerCount.getText().toString());
        o.stickerCheck.performClick();
        assertEquals(View.GONE, o.stickerFullLayout.getVisibility());
        assertEquals(View.VISIBLE, o.mainLayout.getVisibility());
        assertEquals("0", o.stickerCount.getText().toString());
        // The added sticker shows at stickerView's centre; the later cross-button run must leave
        // this drawing pixel for pixel unchanged.
        Bitmap added = draw(o.stickerView);
        assertEquals(0xFFE91E63, added.getPixel(added.getWidth() / 2, added.getHeight() / 2));

        grid = openStickers(o);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("1", o.stickerCount.getText().toString());
        o.stickerCross.performClick();
        assertEquals(View.GONE, o.stickerFullLayout.getVisibility());
        assertEquals("0", o.stickerCount.getText().toString());
        assertTrue(added.sameAs(draw(o.stickerView)));
    }

    @Test
    public void textPanelAddsEditsAndUpdatesATextSticker() throws IOException {
        OverlayActivity o = overlay();
        o.btnText.performClick();
        idle();
        // Done is found by position, as the second child of the panel's first child, so reordering
        // that layout breaks every use of it here.
        View done = ((ViewGroup) o.textFullLayout.getChildAt(0)).getChildAt(1);
        o.addTxtEditText.setText("Hi");
        ListView fonts = o.findViewById(R.id.fontList);
        // Sets font row 3, text swatch 6 and background swatch 8, then on page 3 the opacity,
        // shadow radius, shadow offset and shadow colour controls; each should leave a trace in
        // the drawn sticker.
        fonts.performItemClick(fonts.getChildAt(3), 3, 3);
        ((ViewGroup) o.findViewById(R.id.txtColorRow)).getChildAt(6).performClick();
        ((ViewGroup) o.findViewById(R.id.bgRow)).getChildAt(8).performClick();
        o.viewPagerText.setCurrentItem(3);
        idle();
        ((SeekBar) o.findViewById(R.id.seekTxtOpacity)).setProgress(60);
        ((SeekBar) o.findViewById(R.id.seekBgOpacity)).setProgress(50);
        ((SeekBar) o.findViewById(R.id.seekShadowRadius)).setProgress(4);
        ((SeekBar) o.findViewById(R.id.seekShadowX)).setProgress(30);
        ((ViewGroup) o.findViewById(R.id.shadowColorRow)).getChildAt(3).performClick();
        done.performClick();
        assertEquals(View.GONE, o.textFullLayout.getVisibility());
        // temp_sticker is drawn alone onto a canvas the size of stickerView, so the pixels
        // searched come only from it.
        Bitmap text = Bitmap.createBitmap(o.stickerView.getWidth(), o.stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        o.temp_sticker.draw(new Canvas(text));
        assertTrue(any(text, c -> c == 0x800000FF));
        assertTrue(any(text, c -> Color.green(c) > 150 && Color.red(c) < 10));
        assertTrue(any(text, c -> Color.red(c) > 150 && Color.green(c) < 10));

        o.btnText.performClick();
        idle();
        // After reopening, the list is looked up again; picking font 4, emptying the text and
        // pressing done must add nothing.
        fonts = o.findViewById(R.id.fontList);
        fonts.performItemClick(fonts.getChildAt(4), 4, 4);
        o.addTxtEditText.setText("");
        Bitmap before = draw(o.stickerView);
        done.performClick();
        assertTrue(before.sameAs(draw(o.stickerView)));

        // A double tap reopens the editor with the stored text, the serif font and colour
        // 0x9900FF00, whose alpha 0x99 = 153 is 60 percent of 255, matching opacity 60; the font 4
        // pick from the empty run was not kept.
        doubleTap(o.stickerView);
        assertEquals(View.VISIBLE, o.textFullLayout.getVisibility());
        assertEquals("Hi", o.addTxtEditText.getText().toString());
        assertEquals(Typeface.SERIF, o.addTxtEditText.getTypeface());
        assertEquals(0x9900FF00, o.addTxtEditText.getCurrentTextColor());
        // Editing to "Hello" and pressing done updates the same sticker, so its drawing changes
        // and the next double tap shows the new text with the colour kept.
        o.addTxtEditText.setText("Hello");
        screen(o);
        done.performClick();
        assertFalse(before.sameAs(draw(o.stickerView)));
        doubleTap(o.stickerView);
        assertEquals("Hello", o.addTxtEditText.getText().toString());
        assertEquals(0x9900FF00, o.addTxtEditText.getCurrentTextColor());
    }

    @Test
    public void doneOpensSaveAndShareWithTheCapture() throws IOException {
        OverlayActivity o = overlay();
        // Done passes the store prefix "Blend_" and the path of a square capture whose width and
        // centre pixel match a fresh drawing of captureLayout.
        assertTrue(shadowOf(o).clickMenuItem(R.id.menu_done));
        Intent next = shadowOf(o).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Blend_", next.getStringExtra(Const.INT_STOREPATH));
        Bitmap capture = BitmapFactory.decodeFile(next.getStringExtra(Const.INT_IMAGEPATH));
        Bitmap shown = draw(o.captureLayout);
        assertEquals(shown.getWidth(), capture.getWidth());
        assertEquals(capture.getWidth(), capture.getHeight());
        assertEquals(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2), capture.getPixel(capture.getWidth() / 2, capture.getHeight() / 2));
    }

    @Test
    public void backClosesAPanelRefusesWhileBusyElseAsks() throws IOException {
        OverlayActivity o = overlay();
        openStickers(o);
        // With the busy flag on, back only toasts and leaves the panel open; with it off, back
        // closes the sticker panel, then the text panel, and no dialog has appeared yet.
        o.dummyLayoutVisible();
        o.onBackPressed();
        assertEquals("Please wait", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, o.stickerFullLayout.getVisibility());
        o.dummyLayoutGone();
        o.onBackPressed();
        assertEquals(View.GONE, o.stickerFullLayout.getVisibility());
        assertEquals(View.VISIBLE, o.mainLayout.getVisibility());
        o.btnText.performClick();
        o.onBackPressed();
        assertEquals(View.GONE, o.textFullLayout.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        leave(o);
    }
}

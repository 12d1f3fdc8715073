package talritra.superimpose.doubleexposure.photo.editing.activity.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.mylib.util.Const;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import talritra.superimpose.doubleexposure.photo.editing.AppFlow;
import talritra.superimpose.doubleexposure.photo.editing.R;
import talritra.superimpose.doubleexposure.photo.editing.activity.SaveAndShareActivity;
import talritra.superimpose.doubleexposure.photo.editing.api.FileInfo;

public class StickerFlowTest extends AppFlow {
    private StickerActivity a;
    private File stickers;

    @Before
    public void start() throws IOException {
        stickers = new File(app().getFilesDir(), "stickers");
        // seven Love stickers: two pages of six
        for (int i = 1; i <= 7; i++)
            putSticker("Love_" + i, "Love_" + (i + 1) / 2);
        a = open(R.id.btnSticker, StickerActivity.class, photo(300, 200, Color.RED));
    }

    @Test
    public void filterPacksStickersAndDownloads() throws Exception {
        tap(a.recyclerViewFilter, 3, R.id.thumbnail);
        // Filter 3 should turn the red centre cyan; this is polled, as the result may land after
        // the tap.
        waitFor(() -> centre(a.imageViewFilter) == Color.CYAN);

        tab(a, 1);
        assertTrue(a.recyclerViewSticker.isShown());
        assertFalse(a.recyclerViewFilter.isShown());
        tap(a.recyclerViewSticker, 0, R.id.sticker_img);
        assertTrue(a.stickerLayout.isShown());
        assertFalse(a.btnDownloadSticker.isShown());
        // Seven stickers at six a page give two pages.
        assertEquals(2, a.indicator.getChildCount());
        cell(0).performClick();
        idle();
        // The placed sticker should cover the photo's centre with 0xFFFF1744.
        assertEquals(0xFFFF1744, centre(a.captureLayout));

        tap(a.recyclerViewSticker, 2, R.id.sticker_img);
        // Party has no files yet, so a download button shows and its cells are blank.
        assertTrue(a.btnDownloadSticker.isShown());
        assertNull(cell(0).getDrawable());
        a.btnDownloadSticker.performClick();
        // Back is refused while the download runs.
        a.onBackPressed();
        assertEquals("Please wait", ShadowToast.getTextOfLatestToast());
        assertTrue(a.stickerLayout.isShown());
        List<Integer> fills = new ArrayList<>();
        // Steps the main looper a task at a time, up to 2000 times, sampling the fill after each
        // step; when idle it sleeps 5 ms so the download can post more work.
        for (int i = 0; i < 2000 && a.btnDownloadSticker.isShown(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(5);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
            fills.add(fill(a.btnDownloadSticker));
        }
        idle();
        // Needs one sample near a third and one near two thirds of the pack's three files, so the
        // bar shows steps between empty and full.
        assertTrue(fills.toString(), fills.stream().anyMatch(f -> f > 20 && f < 45) && fills.stream().anyMatch(f -> f > 55 && f < 80));
        for (int i = 1; i <= 3; i++) {
            // Saved files must match the server copies byte for byte.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/Party/Party_" + i + ".png")),
                    Files.readAllBytes(new File(stickers, "Party_" + i + ".png").toPath()));
            assertNotNull(cell(i - 1).getDrawable());
        }
        assertFalse(a.dummyRl.isShown());

        tap(a.recyclerViewSticker, 5, R.id.sticker_img);
        String url = "http://127.0.0.1:8089/files/Star/Star_2.png";
        // Gson reads this lenient JSON. '../evil.png' would land in getFilesDir(), above stickers;
        // only the plain Star_2.png is expected on disk.
        a.mFileInfo.addAll(new Gson().<List<FileInfo>>fromJson("[{imageName: '../evil.png', imageUrl: '" + url
                + "'}, {imageName: 'Star_2.png', imageUrl: '" + url + "'}]", new TypeToken<List<FileInfo>>() {}.getType()));
        a.new downloadSticker().execute();
        waitFor(() -> !a.btnDownloadSticker.isShown());
        assertFalse(new File(a.getFilesDir(), "evil.png").exists());
        assertTrue(new File(stickers, "Star_2.png").exists());

        tap(a.recyclerViewSticker, 11, R.id.sticker_img);
        // A disconnected Wi-Fi network should stop the click at the connection check.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        a.btnDownloadSticker.performClick();
        assertEquals("Check internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(a.dummyRl.isShown());
        assertFalse(new File(stickers, "Heart_1.png").exists());
    }

    @Test
    public void aPackDownloadCanBeTriedAgainAfterAnErrorReplyOrACutOff() throws IOException {
        tab(a, 1);
        tap(a.recyclerViewSticker, 2, R.id.sticker_img);
        // After a 500 from /api/files the overlay must hide and the button stay usable.
        fault("/api/files", 500);
        a.btnDownloadSticker.performClick();
        waitFor(() -> !a.dummyRl.isShown());
        assertTrue(a.btnDownloadSticker.isClickable());
        clearFaults();
        // The helper gets the retry steps, the done check, the local file and its server path.
        fetchedAgainAfterACutOff(() -> {
            tap(a.recyclerViewSticker, 2, R.id.sticker_img);
            a.btnDownloadSticker.performClick();
        }, () -> !a.dummyRl.isShown(), new File(stickers, "Party_1.png"), "Party/Party_1.png");
    }

    @Test
    public void doneOpensSaveAndShareAndBackClosesThePackElseAsks() {
        tab(a, 1);
        tap(a.recyclerViewSticker, 0, R.id.sticker_img);
        cell(0).performClick();
        idle();
        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_done));
        SaveAndShareActivity save = next(a, SaveAndShareActivity.class);
        // The capture goes out as a file path; the store-path extra must be save_image_name_3.
        assertEquals(a.getString(R.string.save_image_name_3), save.getIntent().getStringExtra(Const.INT_STOREPATH));
        Bitmap capture = BitmapFactory.decodeFile(save.getIntent().getStringExtra(Const.INT_IMAGEPATH));
        assertEquals(a.captureLayout.getWidth(), capture.getWidth());
        assertEquals(0xFFFF1744, capture.getPixel(capture.getWidth() / 2, capture.getHeight() / 2));

        // With a pack open, back closes the pack, not the activity.
        a.onBackPressed();
        assertFalse(a.stickerLayout.isShown());
        leave(a);
    }

    /** Sticker i of the first page of the open pack. */
    private ImageView cell(int i) {
        ViewGroup page = (ViewGroup) a.stickerPager.getChildAt(0);
        // Rows of three: i of 4 is row 1, column 1; only 0 to 5 fit a page.
        return (ImageView) ((ViewGroup) page.getChildAt(i / 3)).getChildAt(i % 3);
    }

    /** Percent of the download button's width filled with its progress colour. */
    private static int fill(View button) {
        Bitmap b = draw(button);
        int n = 0;
        // Counts pixels of that colour on the row a fifth of the way down; 70 of 200 gives 35.
        for (int x = 0; x < b.getWidth(); x++)
            n += b.getPixel(x, b.getHeight() / 5) == 0xFF1E88E5 ? 1 : 0;
        return n * 100 / b.getWidth();
    }
}

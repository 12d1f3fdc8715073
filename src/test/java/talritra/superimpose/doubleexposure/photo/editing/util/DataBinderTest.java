/*
 * Checks DataBinder against empty files written under the app's files folder: which strip items
 * count as downloaded, how one sticker pack's files are listed, and how the pack-names call
 * rebuilds the shared MainActivity.stickerList. The write helper asserts each file is new, so a
 * test fails rather than reusing a file left in place.
 */
package talritra.superimpose.doubleexposure.photo.editing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talritra.superimpose.doubleexposure.photo.editing.activity.MainActivity;
import talritra.superimpose.doubleexposure.photo.editing.model.Blend;
import talritra.superimpose.doubleexposure.photo.editing.model.Frame;
import talritra.superimpose.doubleexposure.photo.editing.model.Overlay;
import talritra.superimpose.doubleexposure.photo.editing.model.StickerData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataBinderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private File write(String folder, String name) throws IOException {
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void stripsMarkAnItemDownloadedOnlyWhenItsFileExists() throws IOException {
        File blend = write("blend", "blend_3.png");
        File overlay = write("overlay", "overlay_1.png");
        File frame = write("MirrorFrame", "mirror_frame_5.png");

        // Index n pairs with blend_n.png: only blend_3 exists, so index 3 holds that File, index 2
        // is null, and index 1 is an Integer rather than a file.
        ArrayList<Blend> blends = DataBinder.fetchBlendImage(context);
        assertEquals(6, blends.size());
        assertTrue(blends.get(1).getBigImage() instanceof Integer);
        assertNull(blends.get(2).getBigImage());
        assertEquals(blend, blends.get(3).getBigImage());

        ArrayList<Overlay> overlays = DataBinder.fetchOverlayImage(context);
        assertTrue(overlays.get(0).getBigImage() instanceof Integer);
        // overlay_1.png fills index 1 only; mirror_frame_5.png likewise fills frame index 5 while
        // index 4 stays null.
        assertEquals(overlay, overlays.get(1).getBigImage());
        assertNull(overlays.get(5).getBigImage());

        ArrayList<Frame> frames = DataBinder.fetchMirrorFrame(context);
        assertTrue(frames.get(0).getBigImage() instanceof Integer);
        assertNull(frames.get(4).getBigImage());
        assertEquals(frame, frames.get(5).getBigImage());
    }

    @Test
    public void listFilesAssetListsOnePacksFilesOnly() throws IOException {
        assertTrue(DataBinder.listFilesAsset("Love", context).isEmpty());
        File love2 = write("stickers", "Love_2.png");
        File love1 = write("stickers", "Love_1.png");
        write("stickers", "Lovely_1.png");
        write("stickers", "Emoji_1.png");

        // Love_2 was written first, yet Love_1 comes back first; Lovely_1 shares the prefix but is
        // left out, as is Emoji_1.
        assertEquals(Arrays.asList(love1.getAbsolutePath(), love2.getAbsolutePath()), DataBinder.listFilesAsset("Love", context));
        assertTrue(DataBinder.listFilesAsset("Hat", context).isEmpty());
    }

    @Test
    public void stickerNamesWithTrueRebuildsTheStickerList() throws IOException {
        // stickerList is static, so it is cleared and seeded with an entry for a file that does
        // not exist.
        MainActivity.stickerList.clear();
        MainActivity.stickerList.add(new StickerData("/deleted/Love_1.png", true));
        File emoji = write("stickers", "Emoji_1.png");
        write("stickers", "Love_1.png");

        ArrayList<String> names = DataBinder.stickerNames(context, true);

        // The pack names come in this fixed order; the list is rebuilt to the two files on disk,
        // with the stale entry gone, Emoji_1 first and unselected.
        assertEquals(Arrays.asList("Love", "Emoji", "Party", "Animal", "Flower", "Star", "Cartoon", "Hat", "Glasses",
                "Beard", "Crown", "Heart"), names);
        assertEquals(2, MainActivity.stickerList.size());
        assertEquals(emoji.getAbsolutePath(), MainActivity.stickerList.get(0).getName());
        assertFalse(MainActivity.stickerList.get(0).isSelected());

        // With false the list is not rebuilt: the new Star_1.png does not appear.
        write("stickers", "Star_1.png");
        DataBinder.stickerNames(context, false);
        assertEquals(2, MainActivity.stickerList.size());
    }
}

/*
 * Builds the item lists behind the editor's pickers and the filters they apply. The blend, overlay
 * and frame lists pair each strip thumbnail with a bundled drawable or with a downloaded PNG under
 * filesDir, which stays null until the file exists. Filters map a strip position to a GPUImage
 * colour-matrix filter. The mirror and 3D lists fix each position's view count and orientation or
 * shape. The sticker methods read the PNGs in filesDir/stickers and can refill
 * MainActivity.stickerList, whose flags setNotSelectedSticker clears.
 */
package talritra.superimpose.doubleexposure.photo.editing.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;

import talritra.superimpose.doubleexposure.photo.editing.R;
import talritra.superimpose.doubleexposure.photo.editing.activity.MainActivity;
import talritra.superimpose.doubleexposure.photo.editing.model.Blend;
import talritra.superimpose.doubleexposure.photo.editing.model.Filter;
import talritra.superimpose.doubleexposure.photo.editing.model.Frame;
import talritra.superimpose.doubleexposure.photo.editing.model.Mirror;
import talritra.superimpose.doubleexposure.photo.editing.model.NameID;
import talritra.superimpose.doubleexposure.photo.editing.model.Overlay;
import talritra.superimpose.doubleexposure.photo.editing.model.StickerData;
import talritra.superimpose.doubleexposure.photo.editing.model.ThreeDEffect;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class DataBinder {
    // Small images of the download strips, indexed by strip position.
    private static final int[] BLEND_THUMBS = {R.drawable.blend_gallery, R.drawable.blend_1, R.drawable.blend_thumb_2,
            R.drawable.blend_thumb_3, R.drawable.blend_thumb_4, R.drawable.blend_thumb_5};
    private static final int[] OVERLAY_THUMBS = {R.drawable.overlay_0, R.drawable.overlay_thumb_1, R.drawable.overlay_thumb_2,
            R.drawable.overlay_thumb_3, R.drawable.overlay_thumb_4, R.drawable.overlay_thumb_5};
    private static final int[] FRAME_THUMBS = {R.drawable.mirror_frame_0, R.drawable.frame_thumb_1, R.drawable.frame_thumb_2,
            R.drawable.frame_thumb_3, R.drawable.frame_thumb_4, R.drawable.frame_thumb_5};
    private static final int[] MIRROR_THUMBS = {R.drawable.mirror_thumb_0, R.drawable.mirror_thumb_1, R.drawable.mirror_thumb_2,
            R.drawable.mirror_thumb_3, R.drawable.mirror_thumb_4, R.drawable.mirror_thumb_5, R.drawable.mirror_thumb_6,
            R.drawable.mirror_thumb_7, R.drawable.mirror_thumb_8, R.drawable.mirror_thumb_9, R.drawable.mirror_thumb_10,
            R.drawable.mirror_thumb_11, R.drawable.mirror_thumb_12, R.drawable.mirror_thumb_13, R.drawable.mirror_thumb_14,
            R.drawable.mirror_thumb_15, R.drawable.mirror_thumb_16};
    private static final int[] THREE_D_THUMBS = {R.drawable.three_d_thumb_0, R.drawable.three_d_thumb_1, R.drawable.three_d_thumb_2,
            R.drawable.three_d_thumb_3, R.drawable.three_d_thumb_4, R.drawable.three_d_thumb_5};
    /**
     * The 3D list reuses these shapes in turn: position i takes THREE_D_SHAPES[i % 3].
     */
    private static final int[] THREE_D_SHAPES = {R.drawable.three_d_shape_1, R.drawable.three_d_shape_2, R.drawable.three_d_shape_3};

    // Row-major 4x4 colour matrices of filters 1..7; the alpha column serves as the constant term.
    private static final float[][] FILTER_MATRICES = {
            {0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 1},
            {0.393f, 0.769f, 0.189f, 0, 0.349f, 0.686f, 0.168f, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 1},
            {-1, 0, 0, 1, 0, -1, 0, 1, 0, 0, -1, 1, 0, 0, 0, 1},
            {1.2f, 0, 0, 0, 0, 1.05f, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 1},
            {0.8f, 0, 0, 0, 0, 1.05f, 0, 0, 0, 0, 1.2f, 0, 0, 0, 0, 1},
            {1.3f, 0, 0, 0, 0, 1.3f, 0, 0, 0, 0, 1.3f, 0, 0, 0, 0, 1},
            {0.6f, 0.3f, 0.1f, 0.05f, 0.2f, 0.6f, 0.1f, 0.05f, 0.2f, 0.2f, 0.4f, 0.05f, 0, 0, 0, 1}};

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the info is null and the result false.
     */
    public static boolean checkInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A downloaded big image is filesDir/folder/name; null until the file is there.
     */
    private static File downloaded(Context context, String folder, String name) {
        // The lookup uses the exact folder and file name, so a PNG saved under any other name or
        // folder leaves the entry null.
        File file = new File(new File(context.getFilesDir(), folder), name);
        return file.exists() ? file : null;
    }

    public static ArrayList<Blend> fetchBlendImage(Context context) {
        ArrayList<Blend> list = new ArrayList<>();
        // Entry 0 passes the same drawable as both thumbnail and image, and entry 1 a bundled
        // drawable; only positions 2 to 5 depend on downloads.
        list.add(new Blend(BLEND_THUMBS[0], BLEND_THUMBS[0]));
        list.add(new Blend(BLEND_THUMBS[1], R.drawable.blend_1));
        for (int i = 2; i < BLEND_THUMBS.length; i++)
            list.add(new Blend(BLEND_THUMBS[i], downloaded(context, "blend", "blend_" + i + ".png")));
        return list;
    }

    public static ArrayList<Overlay> fetchOverlayImage(Context context) {
        ArrayList<Overlay> list = new ArrayList<>();
        list.add(new Overlay(OVERLAY_THUMBS[0], R.drawable.overlay_0));
        for (int i = 1; i < OVERLAY_THUMBS.length; i++)
            list.add(new Overlay(OVERLAY_THUMBS[i], downloaded(context, "overlay", "overlay_" + i + ".png")));
        return list;
    }

    public static ArrayList<Frame> fetchMirrorFrame(Context context) {
        ArrayList<Frame> list = new ArrayList<>();
        list.add(new Frame(FRAME_THUMBS[0], R.drawable.mirror_frame_0));
        for (int i = 1; i < FRAME_THUMBS.length; i++)
            list.add(new Frame(FRAME_THUMBS[i], downloaded(context, "MirrorFrame", "mirror_frame_" + i + ".png")));
        return list;
    }

    public static ArrayList<Filter> fetchFilters() {
        // This order is the strip order applyFilter relies on: entry i uses FILTER_MATRICES[i -
        // 1], so Grey at 1 takes the first matrix and Vintage at 7 the last.
        return new ArrayList<>(Arrays.asList(new Filter("Original", R.drawable.filter_original),
                new Filter("Grey", R.drawable.filter_grey), new Filter("Sepia", R.drawable.filter_sepia),
                new Filter("Invert", R.drawable.filter_invert), new Filter("Warm", R.drawable.filter_warm),
                new Filter("Cool", R.drawable.filter_cool), new Filter("Bright", R.drawable.filter_bright),
                new Filter("Vintage", R.drawable.filter_vintage)));
    }

    public static GPUImageFilter applyFilter(int position, Context context) {
        // Position 0 gets a plain GPUImageFilter, which leaves the image as it is. Positions 1 to
        // 7 index FILTER_MATRICES from 0, and position 8 or above throws
        // ArrayIndexOutOfBoundsException.
        if (position == 0)
            return new GPUImageFilter();
        // An intensity of 1 applies the matrix in full.
        return new GPUImageColorMatrixFilter(1f, FILTER_MATRICES[position - 1]);
    }

    /**
     * Positions 0-4 and 9-12 use the two-view layout, side by side or (3, 4, 10, 12) stacked; the
     * others the four-view layout.
     */
    public static ArrayList<Mirror> fetchMirrorData() {
        ArrayList<Mirror> list = new ArrayList<>();
        for (int i = 0; i < MIRROR_THUMBS.length; i++) {
            // For example, position 11 falls in 9-12, so it gets two views side by side. Position
            // 13 gets four views, and its orientation value stays HORIZONTAL.
            int dimen = i <= 4 || (i >= 9 && i <= 12) ? 2 : 4;
            int orientation = i == 3 || i == 4 || i == 10 || i == 12 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
            list.add(new Mirror(i, dimen, orientation, MIRROR_THUMBS[i]));
        }
        return list;
    }

    public static ArrayList<ThreeDEffect> fetch3dData() {
        ArrayList<ThreeDEffect> list = new ArrayList<>();
        for (int i = 0; i < THREE_D_THUMBS.length; i++)
            list.add(new ThreeDEffect(i, i < 3 ? 2 : 4, THREE_D_SHAPES[i % 3], THREE_D_THUMBS[i]));
        return list;
    }

    public static ArrayList<NameID> stickerIDNames() {
        return new ArrayList<>(Arrays.asList(new NameID("Love", R.drawable.pack_love),
                new NameID("Emoji", R.drawable.pack_emoji), new NameID("Party", R.drawable.pack_party),
                new NameID("Animal", R.drawable.pack_animal), new NameID("Flower", R.drawable.pack_flower),
                new NameID("Star", R.drawable.pack_star), new NameID("Cartoon", R.drawable.pack_cartoon),
                new NameID("Hat", R.drawable.pack_hat), new NameID("Glasses", R.drawable.pack_glasses),
                new NameID("Beard", R.drawable.pack_beard), new NameID("Crown", R.drawable.pack_crown),
                new NameID("Heart", R.drawable.pack_heart)));
    }

    public static ArrayList<String> stickerNames(Context context, boolean reloadStickers) {
        ArrayList<String> names = new ArrayList<>();
        // The pack names come from stickerIDNames, so both lists keep one order.
        for (NameID nameID : stickerIDNames())
            names.add(nameID.getName());
        if (reloadStickers) {
            // Clearing first stops a reload from duplicating entries; every file in the sticker
            // folder is added unselected, whatever its pack.
            MainActivity.stickerList.clear();
            for (File file : stickerFiles(context))
                MainActivity.stickerList.add(new StickerData(file.getAbsolutePath(), false));
        }
        return names;
    }

    public static void setNotSelectedSticker() {
        for (StickerData stickerData : MainActivity.stickerList)
            stickerData.setSelected(false);
        MainActivity.stickerValue = 0;
    }

    public static ArrayList<String> listFilesAsset(String pack, Context context) throws IOException {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : stickerFiles(context))
            if (file.getName().startsWith(pack + "_"))
                paths.add(file.getAbsolutePath());
        return paths;
    }

    /**
     * The sticker files StickerActivity downloads into filesDir/stickers, sorted by name.
     */
    private static File[] stickerFiles(Context context) {
        // listFiles gives null when the folder does not exist yet or cannot be read, and that
        // becomes an empty array.
        File[] files = new File(context.getFilesDir(), "stickers").listFiles();
        if (files == null)
            return new File[0];
        // Files compare by path string, so Love_10.png sorts before Love_2.png.
        Arrays.sort(files);
        return files;
    }
}

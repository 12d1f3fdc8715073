/*
 * Scales, edge-fades and saves bitmaps for the editor. resize fits an image inside a box and keeps
 * its aspect ratio. originalBitmap uses resize only to cap a picture at the screen size, and
 * always returns a mutable ARGB_8888 copy. sideBlur fades the edges of a copy, and tempImage
 * writes a PNG into the cache folder.
 */
package talritra.superimpose.doubleexposure.photo.editing.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressImage {

    public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        // The smaller ratio makes the whole image fit: a 4000x3000 image in a 1080x1920 box gives
        // 0.27 and 1080x810. A ratio above 1 enlarges a small image.
        float ratio = Math.min((float) maxWidth / image.getWidth(), (float) maxHeight / image.getHeight());
        // Math.max keeps each side at least 1 pixel when a very thin image would round to 0, which
        // createScaledBitmap rejects.
        int width = Math.max(1, Math.round(image.getWidth() * ratio));
        int height = Math.max(1, Math.round(image.getHeight() * ratio));
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Each side fades from transparent at the edge to opaque `amount` pixels in; the corners take
     * both fades.
     */
    public static Bitmap sideBlur(Bitmap image, int amount) {
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[][] fades = {{0, 0, amount, 0}, {width, 0, width - amount, 0}, {0, 0, 0, amount}, {0, height, 0, height - amount}};
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // DST_IN keeps the copy's colours and multiplies their alpha by the paint's, so the four
        // passes multiply. With amount 20, a pixel 10 in from the left keeps about half its alpha,
        // and one 10 in from both left and top keeps about a quarter.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        for (int[] fade : fades) {
            // CLAMP holds the opaque end colour beyond `amount`, so the inner area keeps its full
            // alpha.
            paint.setShader(new LinearGradient(fade[0], fade[1], fade[2], fade[3], Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
            canvas.drawPaint(paint);
        }
        return result;
    }

    public static File tempImage(Context context, Bitmap bitmap) {
        File file = null;
        try {
            // Returns null only when the temp file cannot be created; a later write error is
            // logged and the file is still returned.
            file = File.createTempFile("image_", ".png", context.getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static Bitmap originalBitmap(Bitmap image) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        if (image.getWidth() > metrics.widthPixels || image.getHeight() > metrics.heightPixels)
            image = resize(image, metrics.widthPixels, metrics.heightPixels);
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }
}

/*
 * Checks CompressImage.sideBlur on a 100x60 opaque red bitmap: alpha fades toward all four edges
 * over a band as wide as the amount, the inside stays opaque, and the input is left as it was.
 */
package talritra.superimpose.doubleexposure.photo.editing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompressImageTest {

    private static Bitmap red() {
        Bitmap image = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        return image;
    }

    @Test
    public void sideBlurFadesEachSideOverTheAmountAndKeepsTheCentre() {
        Bitmap image = red();
        Bitmap blurred = CompressImage.sideBlur(image, 20);

        assertEquals(Color.RED, blurred.getPixel(50, 30));
        // The input's edge stays red, so the fade goes into a new bitmap.
        assertEquals(Color.RED, image.getPixel(0, 30));
        int[][] edges = {{0, 30}, {99, 30}, {50, 0}, {50, 59}};
        // With amount 20, halfway points lie 10 px in from each edge and inside points lie 20 px
        // in.
        int[][] halfway = {{10, 30}, {89, 30}, {50, 10}, {50, 49}};
        int[][] inside = {{20, 30}, {79, 30}, {50, 20}, {50, 39}};
        for (int i = 0; i < 4; i++) {
            assertTrue(Color.alpha(blurred.getPixel(edges[i][0], edges[i][1])) < 20);
            int half = Color.alpha(blurred.getPixel(halfway[i][0], halfway[i][1]));
            assertTrue("halfway alpha " + half, half > 100 && half < 160);
            assertEquals(255, Color.alpha(blurred.getPixel(inside[i][0], inside[i][1])));
        }
    }

    @Test
    public void largerAmountGivesASofterEdge() {
        // At x = 5 a 10 px band is half crossed but a 25 px band only a fifth, so its alpha is
        // lower.
        int sharp = Color.alpha(CompressImage.sideBlur(red(), 10).getPixel(5, 30));
        int soft = Color.alpha(CompressImage.sideBlur(red(), 25).getPixel(5, 30));
        assertTrue(soft < sharp);
    }
}

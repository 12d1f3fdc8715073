/*
 * Robolectric tests of TouchImageViewWidget on a 100x100 view showing a 100x50 bitmap, with the
 * image matrix read back as zoom and offset. setUp zooms and drags one view, mover. The tests then
 * check the zoom cap and how another view copies or mirrors mover's position for the mirror
 * layouts.
 */
package com.app.mylib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewWidgetTest {
    private static final int DOWN2 = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private static final int UP2 = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private final int[] moves = new int[1];
    private TouchImageViewWidget mover;

    private static TouchImageViewWidget view() {
        TouchImageViewWidget v = new TouchImageViewWidget(RuntimeEnvironment.getApplication(), null);
        int spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        v.measure(spec, spec);
        v.layout(0, 0, 100, 100);
        v.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        return v;
    }

    /**
     * xy holds one x, y pair per pointer, and the pointer ids run 0, 1, ... in that order.
     */
    private static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Zoom, then offset (x, y) of v's image. */
    private static float[] state(TouchImageViewWidget v) {
        float[] f = new float[9];
        v.getImageMatrix().getValues(f);
        // Matrix entries 0, 2 and 5 are the x scale and the x and y translation.
        return new float[]{f[0], f[2], f[5]};
    }

    @Before
    public void setUp() {
        mover = view();
        mover.setOnTouchImageViewListener(() -> moves[0]++);
        // fills 100x100 with a 200x100 image at (-50, 0); pinch x2 about the centre, then drag (+20, +10)
        touch(mover, MotionEvent.ACTION_DOWN, 40, 50);
        touch(mover, DOWN2, 40, 50, 60, 50);
        // The gap goes from 20 to 40 about (50, 50), which doubles zoom 2 to 4. The x offset
        // becomes 50 + (-50 - 50) * 2 = -150, and y becomes -50.
        touch(mover, MotionEvent.ACTION_MOVE, 30, 50, 70, 50);
        // The gap stays the same, so only the offset moves, to (-130, -40).
        touch(mover, MotionEvent.ACTION_MOVE, 50, 60, 90, 60);
        touch(mover, UP2, 50, 60, 90, 60);
        touch(mover, MotionEvent.ACTION_UP, 50, 60);
    }

    @Test
    public void dragAndPinchMoveTheImageWithinTheZoomRange() {
        assertArrayEquals(new float[]{2, -50, 0}, state(view()), 0.01f);
        assertArrayEquals(new float[]{4, -130, -40}, state(mover), 0.01f);
        // The listener ran once per move event.
        assertEquals(2, moves[0]);
        touch(mover, MotionEvent.ACTION_DOWN, 45, 50);
        touch(mover, DOWN2, 45, 50, 55, 50);
        // The gap grows tenfold, which would reach zoom 40. The zoom stops at 10, so the factor is
        // 2.5 about (50, 50): x is 50 + (-130 - 50) * 2.5 = -400 and y is 50 + (-40 - 50) * 2.5 =
        // -175.
        touch(mover, MotionEvent.ACTION_MOVE, 0, 50, 100, 50);
        assertArrayEquals(new float[]{10, -400, -175}, state(mover), 0.01f);
    }

    private void assertFollows(float x, float y, TouchImageViewWidget follower) {
        assertArrayEquals(new float[]{4, x, y}, state(follower), 0.01f);
    }

    @Test
    public void twoViewMirrorReflectsAcrossXOrYOrCopies() {
        TouchImageViewWidget f = view();
        f.setImagePosition(mover, 1);
        // At zoom 4 the image is 400x200. Mirroring x gives 100 - 400 - (-130) = -170, and
        // mirroring y gives 100 - 200 - (-40) = -60. Mode 1 mirrors x, mode 12 mirrors y and mode
        // 9 copies.
        assertFollows(-170, -40, f);
        f.setImagePosition(mover, 12);
        assertFollows(-130, -60, f);
        f.setImagePosition(mover, 9);
        assertFollows(-130, -40, f);
        f.setShapeImagePosition(mover);
        assertFollows(-170, -40, f);
    }

    @Test
    public void gridAndRowFollowTheirNeighbours() {
        TouchImageViewWidget f = view();
        f.setImagePositionInGrid(mover, 1, 2);
        assertFollows(-170, -40, f);
        f.setImagePositionInGrid(mover, 2, 4);
        assertFollows(-130, -60, f);
        f.setImagePositionInGrid(mover, 2, 3);
        // (2, 3) mirrors both axes at once.
        assertFollows(-170, -60, f);
        f.setShapeImagePositionInRow(mover, 1, 3);
        assertFollows(-130, -40, f);
        f.setShapeImagePositionInRow(mover, 4, 1);
        assertFollows(-170, -40, f);
    }
}

/*
 * Robolectric tests of StickerView on a 400x400 view. They check where an added sticker lands,
 * which sticker a tap picks, dragging with and without the constraint, two-finger zoom, the delete
 * corner and the locked state. The listener records each callback by name in log, so every test
 * checks both the bounds and the exact order of events.
 */
package com.app.mylib.stickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    private final List<String> log = new ArrayList<>();
    private StickerView view;
    /**
     * Event clock: each touch advances it 10 ms, so later taps always carry later times and
     * repeated taps stay close together.
     */
    private long time = 1000;

    @Before
    public void setUp() {
        view = new StickerView(RuntimeEnvironment.getApplication(), null);
        // The exact 400x400 size gives the pixel bounds that the assertions use.
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 400, 400);
        view.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            public void onStickerClicked(Sticker s) { log.add("clicked"); }
            public void onStickerDeleted(Sticker s) { log.add("deleted"); }
            public void onStickerDragFinished(Sticker s) { log.add("dragged"); }
            public void onStickerZoomFinished(Sticker s) { log.add("zoomed"); }
            public void onStickerFlipped(Sticker s) { log.add("flipped"); }
            public void onStickerDoubleTapped(Sticker s) { log.add("doubleTapped"); }
        });
    }

    private Sticker add(int w, int h) {
        Sticker s = new DrawableSticker(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        view.addSticker(s);
        return s;
    }

    private boolean touch(int action, float x, float y) {
        time += 10;
        return view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    private void drag(float x, float y, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    @Test
    public void addCentresTheStickerScaledToHalfTheView() {
        // The 100x50 bitmap doubles to 200x100 and is centred at (200, 200): left is 200 - 100 and
        // top is 200 - 50.
        assertEquals(new RectF(100, 150, 300, 250), add(100, 50).bound());
    }

    @Test
    public void tapSelectsTheTopmostStickerAndDoubleTapIsReported() {
        Sticker below = add(100, 50);
        // Moves below to (50, 50, 250, 150); a drag logs 'dragged' and no click.
        drag(200, 200, -50, -100);
        Sticker top = add(50, 50);
        // The square top covers (100, 100, 300, 300), so (20, 20) is outside both stickers and
        // logs nothing.
        drag(20, 20, 0, 0);
        assertNull(view.handling);
        // (150, 120) lies inside both stickers, and the one added later wins.
        drag(150, 120, 0, 0);
        assertSame(top, view.handling);
        // A second tap on the same spot reports a double tap instead of a second click.
        drag(150, 120, 0, 0);
        // (60, 60) lies in below alone.
        drag(60, 60, 0, 0);
        assertSame(below, view.handling);
        assertEquals(Arrays.asList("dragged", "clicked", "doubleTapped", "clicked"), log);
    }

    @Test
    public void dragMovesTheStickerAndConstrainedKeepsItInside() {
        Sticker s = add(100, 50);
        drag(200, 200, 50, 30);
        assertEquals(new RectF(150, 180, 350, 280), s.bound());
        view.setConstrained(true);
        // Without the constraint this would give (250, -120, 450, -20); the constraint pins the
        // right edge at 400 and the top at 0.
        drag(200, 200, 100, -300);
        assertEquals(new RectF(200, 0, 400, 100), s.bound());
        assertEquals(Arrays.asList("dragged", "dragged"), log);
    }

    @Test
    public void twoFingersZoomTheSticker() {
        Sticker s = add(100, 50);
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[1].id = 1;
        // Pointer 0 moves from 150 to 100 and pointer 1 from 250 to 300 along y = 200, so the gap
        // grows from 100 to 200 about x = 200.
        float[][] xs = {{150, 150, 100, 100}, {250, 250, 300, 300}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT};
        for (int i = 0; i < 4; i++) {
            int n = i == 0 ? 1 : 2;
            MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
            for (int p = 0; p < n; p++) {
                pc[p] = new MotionEvent.PointerCoords();
                pc[p].x = xs[p][i];
                pc[p].y = 200;
            }
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        touch(MotionEvent.ACTION_UP, 100, 200);
        // Doubling 200x100 about (200, 200) gives 400x200 there; a zoom logs only 'zoomed', with
        // no drag or click.
        assertEquals(new RectF(0, 100, 400, 300), s.bound());
        assertEquals(Arrays.asList("zoomed"), log);
    }

    @Test
    public void deleteCornerRemovesTheSticker() {
        add(100, 50);
        // (102, 152) is just inside the top-left corner of (100, 150, 300, 250), where the delete
        // icon sits.
        drag(102, 152, 0, 0);
        assertTrue(view.stickers.isEmpty());
        assertEquals(Arrays.asList("deleted"), log);
    }

    @Test
    public void lockedRefusesGesturesAndDrawsNoCorner() {
        Sticker s = add(100, 50);
        Bitmap shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // (100, 140) is 10 px above that corner, inside the icon drawn for the selected sticker.
        assertEquals(Color.RED, shot.getPixel(100, 140));
        view.setLocked(true);
        // Clearing the bitmap makes the second draw show only what the locked view paints.
        shot.eraseColor(0);
        view.draw(new Canvas(shot));
        assertEquals(0, shot.getPixel(100, 140));
        // The locked view declines the down event, so the drag that follows neither moves the
        // sticker nor logs anything.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 100, 150));
        drag(200, 200, 50, 30);
        assertEquals(1, view.stickers.size());
        assertEquals(new RectF(100, 150, 300, 250), s.bound());
        assertTrue(log.isEmpty());
    }
}

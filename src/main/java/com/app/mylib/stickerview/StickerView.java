package com.app.mylib.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its children, then its stickers on top. A touch selects the topmost sticker under the
 * finger; it is dragged with one finger and pinch-zoomed with two. The selected sticker shows a
 * border and a delete corner at its top-left. While locked nothing reacts and only the stickers
 * are drawn.
 */
public class StickerView extends FrameLayout {
    public static boolean isStickerTouch;

    private static final int NONE = 0, CLICK = 1, DRAG = 2, ZOOM = 3, DELETE = 4;

    final List<Sticker> stickers = new ArrayList<>();
    Sticker handling;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix saved = new Matrix();
    private final float radius, slop;
    private boolean locked, constrained;
    private OnStickerOperationListener listener;
    private int mode;
    private float downX, downY, startDist, midX, midY;
    private Sticker lastTap;
    private long lastTapTime;

    public interface OnStickerOperationListener {
        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 12 * getResources().getDisplayMetrics().density;
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setStrokeWidth(radius / 6);
    }

    /** Adds the sticker centred, scaled to fit half the view, and selects it. */
    public void addSticker(Sticker sticker) {
        float k = Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight());
        sticker.matrix.setScale(k, k);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * k) / 2, (getHeight() - sticker.getHeight() * k) / 2);
        stickers.add(sticker);
        handling = sticker;
        invalidate();
    }

    /** Puts sticker in place of the selected one, with the selected one's matrix. */
    public void replace(Sticker sticker) {
        if (handling == null) {
            return;
        }
        sticker.matrix.set(handling.matrix);
        stickers.set(stickers.indexOf(handling), sticker);
        handling = sticker;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || handling == null) {
            return;
        }
        RectF r = handling.bound();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawRect(r, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(r.left, r.top, radius, paint);
        paint.setColor(Color.WHITE);
        float d = radius / 2;
        canvas.drawLine(r.left - d, r.top - d, r.left + d, r.top + d, paint);
        canvas.drawLine(r.left - d, r.top + d, r.left + d, r.top - d, paint);
    }

    private boolean onDeleteCorner(float x, float y) {
        if (handling == null) {
            return false;
        }
        RectF r = handling.bound();
        return Math.hypot(x - r.left, y - r.top) <= radius * 1.5f;
    }

    private Sticker find(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).bound().contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private boolean press(float x, float y) {
        downX = x;
        downY = y;
        if (onDeleteCorner(x, y)) {
            mode = DELETE;
            return true;
        }
        handling = find(x, y);
        invalidate();
        mode = handling == null ? NONE : CLICK;
        if (handling != null) {
            saved.set(handling.matrix);
        }
        return handling != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (onDeleteCorner(ev.getX(), ev.getY()) || find(ev.getX(), ev.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return press(x, y);
            case MotionEvent.ACTION_POINTER_DOWN:
                if (handling != null && mode != DELETE && ev.getPointerCount() == 2) {
                    startDist = (float) Math.hypot(x - ev.getX(1), y - ev.getY(1));
                    midX = (x + ev.getX(1)) / 2;
                    midY = (y + ev.getY(1)) / 2;
                    saved.set(handling.matrix);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == ZOOM && ev.getPointerCount() >= 2) {
                    float k = (float) Math.hypot(x - ev.getX(1), y - ev.getY(1)) / startDist;
                    handling.matrix.set(saved);
                    handling.matrix.postScale(k, k, midX, midY);
                } else if (mode == DRAG || mode == CLICK && Math.hypot(x - downX, y - downY) > slop) {
                    mode = DRAG;
                    handling.matrix.set(saved);
                    handling.matrix.postTranslate(x - downX, y - downY);
                } else {
                    break;
                }
                constrain();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                finish(ev);
                mode = NONE;
                break;
        }
        return true;
    }

    private void constrain() {
        if (!constrained) {
            return;
        }
        RectF r = handling.bound();
        handling.matrix.postTranslate(r.left < 0 ? -r.left : r.right > getWidth() ? getWidth() - r.right : 0,
                r.top < 0 ? -r.top : r.bottom > getHeight() ? getHeight() - r.bottom : 0);
    }

    private void finish(MotionEvent ev) {
        Sticker s = handling;
        if (mode == DELETE) {
            if (!onDeleteCorner(ev.getX(), ev.getY())) {
                return;
            }
            stickers.remove(s);
            handling = null;
            invalidate();
        }
        boolean doubleTap = mode == CLICK && s == lastTap && ev.getDownTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
        lastTap = mode == CLICK && !doubleTap ? s : null;
        lastTapTime = ev.getEventTime();
        if (listener == null || s == null) {
            return;
        }
        if (mode == DELETE) {
            listener.onStickerDeleted(s);
        } else if (mode == DRAG) {
            listener.onStickerDragFinished(s);
        } else if (mode == ZOOM) {
            listener.onStickerZoomFinished(s);
        } else if (doubleTap) {
            listener.onStickerDoubleTapped(s);
        } else if (mode == CLICK) {
            listener.onStickerClicked(s);
        }
    }
}

package com.app.mylib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image the user drags and pinch-zooms. It starts centred and filling the view; zoom stays
 * between that fill and 5 times it, and the image always covers the view. The set...Position...
 * methods copy another view's zoom and offset onto this one, mirrored across x (horizontal
 * offset reflected about the shared vertical edge) and/or across y.
 */
public class TouchImageViewWidget extends AppCompatImageView {
    private static final float MAX_ZOOM = 5;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private OnTouchImageViewListener listener;
    private float minScale, lastX, lastY, lastDist;
    private int count;

    public interface OnTouchImageViewListener {
        void onMove();
    }

    public TouchImageViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        minScale = Math.max(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
        place(minScale, (getWidth() - minScale * d.getIntrinsicWidth()) / 2, (getHeight() - minScale * d.getIntrinsicHeight()) / 2);
    }

    /** Sets zoom s and offset (tx, ty), moved so the image covers the view (centred if smaller). */
    private void place(float s, float tx, float ty) {
        Drawable d = getDrawable();
        float w = s * d.getIntrinsicWidth(), h = s * d.getIntrinsicHeight();
        matrix.setScale(s, s);
        matrix.postTranslate(w <= getWidth() ? (getWidth() - w) / 2 : Math.max(getWidth() - w, Math.min(0, tx)),
                h <= getHeight() ? (getHeight() - h) / 2 : Math.max(getHeight() - h, Math.min(0, ty)));
        setImageMatrix(matrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (getDrawable() == null) {
            return false;
        }
        int n = e.getPointerCount(), action = e.getActionMasked();
        float x = 0, y = 0;
        for (int i = 0; i < n; i++) {
            x += e.getX(i) / n;
            y += e.getY(i) / n;
        }
        float dist = n > 1 ? (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1)) : 0;
        if (action == MotionEvent.ACTION_MOVE && n == count) {
            matrix.postTranslate(x - lastX, y - lastY);
            if (n > 1 && lastDist > 0) {
                matrix.getValues(values);
                float s = values[Matrix.MSCALE_X];
                float k = Math.max(minScale, Math.min(minScale * MAX_ZOOM, s * dist / lastDist)) / s;
                matrix.postScale(k, k, x, y);
            }
            matrix.getValues(values);
            place(values[Matrix.MSCALE_X], values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
            if (listener != null) {
                listener.onMove();
            }
        }
        count = action == MotionEvent.ACTION_POINTER_UP ? 0 : n;
        lastX = x;
        lastY = y;
        lastDist = dist;
        return true;
    }

    /** Copies other's zoom and offset, reflected about the shared vertical (mx) / horizontal (my) edge. */
    private void follow(TouchImageViewWidget other, boolean mx, boolean my) {
        other.matrix.getValues(values);
        float s = values[Matrix.MSCALE_X], tx = values[Matrix.MTRANS_X], ty = values[Matrix.MTRANS_Y];
        matrix.setScale(s, s);
        matrix.postTranslate(mx ? getWidth() - tx - s * other.getDrawable().getIntrinsicWidth() : tx,
                my ? getHeight() - ty - s * other.getDrawable().getIntrinsicHeight() : ty);
        setImageMatrix(matrix);
    }

    /** Two-view mirror: positions 1, 2, 11 mirror across x; 3, 4, 12 across y; 9, 10 copy. */
    public void setImagePosition(TouchImageViewWidget other, int pos) {
        follow(other, pos == 1 || pos == 2 || pos == 11, pos == 3 || pos == 4 || pos == 12);
    }

    /** 3D two views side by side: mirror across x. */
    public void setShapeImagePosition(TouchImageViewWidget other) {
        follow(other, true, false);
    }

    /** 3D views 1-4 in one row, flipped alternately: different parity mirrors across x, same copies. */
    public void setShapeImagePositionInRow(TouchImageViewWidget other, int from, int to) {
        follow(other, (from - to) % 2 != 0, false);
    }

    /** 2x2 grid (1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right): other column mirrors across x, other row across y. */
    public void setImagePositionInGrid(TouchImageViewWidget other, int from, int to) {
        follow(other, (from - 1) % 2 != (to - 1) % 2, (from - 1) / 2 != (to - 1) / 2);
    }
}

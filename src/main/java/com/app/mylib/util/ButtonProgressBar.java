package com.app.mylib.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded "Download" button. startLoader() shows a spinner, or with Type.DETERMINATE a fill of
 * setProgress(0-100); reset() shows the plain button again.
 */
public class ButtonProgressBar extends View {
    public enum Type { INDETERMINATE, DETERMINATE }

    private static final String TEXT = "Download";
    private static final int BLUE = 0xFF1E88E5, DARK_BLUE = 0xFF0D47A1, GREY = 0xFF9E9E9E;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private Type type = Type.INDETERMINATE;
    private boolean loading;
    private int progress;

    public ButtonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void startLoader() {
        loading = true;
        invalidate();
    }

    public void setLoaderType(Type type) {
        this.type = type;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void reset() {
        loading = false;
        type = Type.INDETERMINATE;
        progress = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (paint.measureText(TEXT) + 48 * density), widthMeasureSpec),
                resolveSize((int) (48 * density), heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = 8 * density;
        rect.set(0, 0, w, h);
        paint.setColor(loading ? GREY : isPressed() ? DARK_BLUE : BLUE);
        canvas.drawRoundRect(rect, r, r, paint);
        String label = TEXT;
        if (loading && type == Type.DETERMINATE) {
            canvas.save();
            canvas.clipRect(0, 0, w * progress / 100f, h);
            paint.setColor(BLUE);
            canvas.drawRoundRect(rect, r, r, paint);
            canvas.restore();
            label = progress + "%";
        } else if (loading) {
            float s = h / 4;
            rect.set(w / 2 - s, h / 2 - s, w / 2 + s, h / 2 + s);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * density);
            paint.setColor(Color.WHITE);
            canvas.drawArc(rect, (SystemClock.uptimeMillis() % 1000) * 0.36f, 270, false, paint);
            paint.setStyle(Paint.Style.FILL);
            postInvalidateOnAnimation();
            return;
        }
        paint.setColor(Color.WHITE);
        canvas.drawText(label, w / 2, h / 2 - (paint.ascent() + paint.descent()) / 2, paint);
    }
}

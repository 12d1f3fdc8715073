package com.app.mylib.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Text drawn over a background drawable stretched to the sticker. resizeText sizes the sticker
 * to its text; text wider than the sticker (a later typeface change) is scaled down to fit.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private Drawable drawable;
    private String text = "";
    private int textColor = Color.BLACK, alpha = 255, width, height;

    public TextSticker(Context context) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, context.getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT);
        padding = paint.getTextSize() / 4;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setText(String text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** The colour the text is drawn in, its alpha included (as a paint's colour would be). */
    public int getTextColor() {
        return textColor & 0xFFFFFF | alpha << 24;
    }

    public void setTextShadowColor(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    public void resizeText() {
        width = (int) Math.ceil(textWidth() + 2 * padding);
        height = (int) Math.ceil(text.split("\n", -1).length * paint.getFontSpacing() + 2 * padding);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    private float textWidth() {
        float w = 0;
        for (String line : text.split("\n", -1)) {
            w = Math.max(w, paint.measureText(line));
        }
        return w;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        String[] lines = text.split("\n", -1);
        float k = Math.min(1, (width - 2 * padding) / Math.max(1, textWidth()));
        canvas.scale(k, k, width / 2f, height / 2f);
        paint.setColor(textColor);
        paint.setAlpha(alpha);
        float y = (height - lines.length * paint.getFontSpacing()) / 2 - paint.getFontMetrics().ascent;
        for (String line : lines) {
            canvas.drawText(line, width / 2f, y, paint);
            y += paint.getFontSpacing();
        }
    }
}

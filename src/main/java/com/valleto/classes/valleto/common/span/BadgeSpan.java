/*
 * Draws a run of text as a badge: getSize reserves the text width plus padding on both sides, and
 * draw fills a rounded rectangle, then writes the text over it with the line's Paint.
 */
package com.valleto.classes.valleto.common.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text as a badge: the text in textColor on a rounded rectangle of backgroundColor,
 * with a little padding on both sides.
 */
public class BadgeSpan extends ReplacementSpan {

    private final int backgroundColor;
    private final int textColor;

    public BadgeSpan(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    /**
     * Padding per side is 0.3 of the text size: 40 px text gives 12 px, so 24 px in all.
     */
    private float padding(Paint paint) {
        return paint.getTextSize() * 0.3f;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return Math.round(paint.measureText(text, start, end) + 2 * padding(paint));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        float width = paint.measureText(text, start, end) + 2 * padding(paint);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The box spans from ascent to descent around baseline y, and the corner radius is a
        // quarter of its height.
        RectF rect = new RectF(x, y + metrics.ascent, x + width, y + metrics.descent);
        float radius = rect.height() / 4;

        // The paint is shared with the rest of the line, so its colour and style are put back
        // afterwards.
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding(paint), y, paint);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }
}

/*
 * Draws a rounded rectangle with a border one density-pixel wide. The whole bounds are filled in
 * the stroke color first, then a rectangle inset by the border width is filled in the fill color
 * on top of it. The two setters change colors after construction, and the scroll view calls them
 * on each scroll step before it assigns this drawable again.
 */
package com.talronor.wszystko.activities.templates.wszystko;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class ButtonDrawable extends Drawable {
    /**
     * Uses FILL style, not STROKE. The border is the strip of this color that the inset fill
     * leaves visible around the edge.
     */
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * Kept so that the corner radius and the border width scale with screen density.
     */
    private DisplayMetrics displayMetrics;

    public ButtonDrawable(int fillColor, int strokeColor, Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.FILL);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        int height = getBounds().height();
        int width = getBounds().width();
        // Drawn from 0,0 rather than from getBounds().left/top, so the shape assumes bounds that
        // start at the origin.
        canvas.drawRoundRect(
                new RectF(0, 0, width, height),
                3f * displayMetrics.density,
                3f * displayMetrics.density,
                strokePaint
        );
        // Truncated to whole pixels. At density 2.625 the border is 2 px, and at any density below
        // 1 it becomes 0 and no border shows.
        int strokeWidth = (int) (1f * displayMetrics.density);
        canvas.drawRoundRect(
                new RectF(
                        strokeWidth,
                        strokeWidth,
                        width - strokeWidth,
                        height - strokeWidth
                ),
                3f * displayMetrics.density,
                3f * displayMetrics.density,
                fillPaint
        );
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
        // Intentionally left empty
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Intentionally left empty
    }

}

/*
 * A solid-colour drawable with rounded corners. The radius is fixed at construction from the
 * layout width, and alpha and colour-filter changes redraw it.
 */
package org.cocos2dx.lua.webURL.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A background of one colour with rounded corners; the radius is 20/600 of the layout width.
 */
public class RoundCorner extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    public RoundCorner(Context context, int color) {
        mPaint.setColor(color);
        // Scales from a 600-wide design: a layout width of 1080 gives a radius of 36 px.
        mRadius = LayoutUtils.getLayoutWidth(context) * 20f / 600;
    }

    @Override
    public void draw(Canvas canvas) {
        // The current bounds are read on each draw, so the shape follows size changes.
        canvas.drawRoundRect(new RectF(getBounds()), mRadius, mRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        // Asks the host to redraw so the new alpha shows.
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The corners are left transparent, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}

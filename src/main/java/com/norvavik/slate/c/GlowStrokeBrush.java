/*
 * Draws each stroke three times from one path: first a blurred 20 px halo, then an 18 px solid
 * stroke, then the 13 px base paint on top. Both extra paints copy the base paint after its width
 * is set, so they keep its anti-aliasing, round caps and stroke style.
 */
package com.norvavik.slate.c;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.norvavik.slate.R;

public class GlowStrokeBrush extends Brush
{
    private Paint blurPaint;
    private Paint strokePaint;

    public GlowStrokeBrush(){
        super();

        paint.setStrokeWidth(13);

        blurPaint = new Paint(paint);
        blurPaint.setStrokeWidth(20);
        blurPaint.setColor(color);
        blurPaint.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.NORMAL));

        strokePaint = new Paint(paint);
        strokePaint.setStrokeWidth(18);

    }
    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, blurPaint);
        canvas.drawPath(path, strokePaint);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setColor(Integer color) {
        blurPaint.setColor(color);
        strokePaint.setColor(color);
    }

    @Override
    public int getIconResId() {
        return R.drawable.brush_logo_glow_stroke;
    }
}

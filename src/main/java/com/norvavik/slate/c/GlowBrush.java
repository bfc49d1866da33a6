/*
 * Draws a 25 px stroke through a normal blur mask filter of radius 40, giving a soft glow in the
 * paint's colour.
 */
package com.norvavik.slate.c;

import android.graphics.BlurMaskFilter;

import com.norvavik.slate.R;

public class GlowBrush extends Brush
{
    public GlowBrush(){
        paint.setStrokeWidth(25);
        paint.setColor(color);
        paint.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
    }
    @Override
    public int getIconResId() {
        return R.drawable.brush_logo_glow;
    }
}

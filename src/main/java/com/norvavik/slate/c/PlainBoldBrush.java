/*
 * Draws a 20 px stroke through an inner blur mask filter of radius 5, which softens the stroke
 * from its edges inward.
 */
package com.norvavik.slate.c;

import android.graphics.BlurMaskFilter;

import com.norvavik.slate.R;

public class PlainBoldBrush extends Brush
{
    public PlainBoldBrush(){
        paint.setStrokeWidth(20);
        paint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.INNER));
    }

    @Override
    public int getIconResId() {
        return R.drawable.brush_logo_plain_bold;
    }
}

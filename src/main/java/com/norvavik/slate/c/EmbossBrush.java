/*
 * Paints the base path 30 px wide through an emboss mask filter with light direction {0.3, 1, 1},
 * ambient 0.3 and blur radius 20.
 */
package com.norvavik.slate.c;

import android.graphics.EmbossMaskFilter;

import com.norvavik.slate.R;

public class EmbossBrush extends Brush
{
    public EmbossBrush(){
        paint.setStrokeWidth(30);
        paint.setMaskFilter(new EmbossMaskFilter(new float[]{0.3f, 1.f, 1.f}, 0.3f, 2, 20));
    }

    @Override
    public int getIconResId() {
        return R.drawable.brush_logo_chocholate;
    }
}

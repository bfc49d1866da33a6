/*
 * Base brush with fill style, so the area the path encloses is painted rather than its outline.
 */
package com.norvavik.slate.c;

import android.graphics.Paint;

import com.norvavik.slate.R;

public class FillBrush extends Brush
{
    public FillBrush(){
        super();
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public int getIconResId() {
        return R.drawable.brush_logo_fill;
    }
}

/*
 * Clears pixels along an 80 px wide stroke: the CLEAR transfer mode writes transparent pixels
 * instead of colour.
 */
package com.norvavik.slate.c;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.norvavik.slate.R;

public class EraserBrush extends Brush
{
    public EraserBrush(){
        paint.setStrokeWidth(80);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_eraser;
    }
}

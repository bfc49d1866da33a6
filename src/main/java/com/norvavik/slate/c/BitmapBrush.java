/*
 * Brush whose draw paints a stored bitmap at the canvas origin instead of the stroke path.
 */
package com.norvavik.slate.c;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapBrush extends Brush
{
    private Bitmap bitmap;

    public BitmapBrush(){
        super();
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas c) {
        // setBitmap must be called before draw; the path built by the inherited stroke methods is
        // not painted.
        c.drawBitmap(bitmap, 0, 0, null);
    }
}

/*
 * Draws each stroke as five parallel copies: the base path plus two paths shifted diagonally each
 * way, by one and by two stroke widths on both axes. Each touch event updates all five paths with
 * the same geometry; they differ only in the offset added to x and y. Because startStroke resets
 * the paths, a new stroke replaces the last one.
 */
package com.norvavik.slate.c;

import android.graphics.Canvas;
import android.graphics.Path;

import com.norvavik.slate.R;

/**
 * Draws a stroke as the main path plus two diagonally offset paths on each side.
 */
class SlicedBrush extends Brush
{
    //----------------------------------------------------------------------------------------------------------------------------------------
    //  Fields
    //----------------------------------------------------------------------------------------------------------------------------------------
    float offset = 0;
    /**
     * Left paths are shifted by minus offset on both axes and right paths by plus offset, so the
     * copies lie along the top-left to bottom-right diagonal.
     */
    protected Path outerLeftPath = new Path();
    protected Path innerLeftPath = new Path();
    protected Path innerRightPath = new Path();
    protected Path outerRightPath = new Path();


    //----------------------------------------------------------------------------------------------------------------------------------------
    //  Constructors
    //----------------------------------------------------------------------------------------------------------------------------------------
    public SlicedBrush()
    {
        // With width 4, the inner copies sit 4 px and the outer copies 8 px off on each axis; for
        // example, a start at (100,100) puts outerLeftPath at (92,92) and innerRightPath at
        // (104,104).
        paint.setStrokeWidth(4);
    }

    @Override
    public void startStroke(float x, float y) {
        // All five paths are reset, so only the current stroke is drawn.
        path.reset();
        outerLeftPath.reset();
        innerLeftPath.reset();
        innerRightPath.reset();
        outerRightPath.reset();
        path.moveTo(x, y);
        offset = paint.getStrokeWidth()*2;
        outerLeftPath.moveTo(x-offset, y-offset);
        outerRightPath.moveTo(x+offset, y+offset);

        // offset must be recomputed before the inner pair, since the same field held the outer
        // value just above.
        offset = paint.getStrokeWidth();

        innerLeftPath.moveTo(x-offset, y-offset);
        innerRightPath.moveTo(x+offset, y+offset);

        lastX = x;
        lastY = y;
    }

    @Override
    public void draw(Canvas c){
        c.drawPath(outerLeftPath, paint);
        c.drawPath(innerLeftPath, paint);

        c.drawPath(path, paint);

        c.drawPath(innerRightPath, paint);
        c.drawPath(outerRightPath, paint);
    }

    @Override
    public int getIconResId() {
        return R.drawable.brush_logo_sliced;
    }

    @Override
    public void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // The same 4 px filter as the base brush, tested once, so all five paths gain a segment
        // together or none do.
        if (dx >= 4 || dy >= 4)
        {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);

            // Width is read on every call, so a width change in the middle of a stroke shifts the
            // later segments of the copies.
            offset = paint.getStrokeWidth()*2;
            // Each copy repeats the base curve with offset added to the control and end points;
            // (x-offset + lastX-offset) / 2 is the shifted midpoint.
            outerLeftPath.quadTo(lastX-offset, lastY-offset, (x-offset + lastX-offset) / 2, (y-offset + lastY-offset) / 2);
            outerRightPath.quadTo(lastX+offset, lastY+offset, (x+offset + lastX+offset) / 2, (y+offset + lastY+offset) / 2);

            offset = paint.getStrokeWidth();
            innerLeftPath.quadTo(lastX-offset, lastY-offset, (x-offset + lastX-offset) / 2, (y-offset + lastY-offset) / 2);
            innerRightPath.quadTo(lastX+offset, lastY+offset, (x+offset + lastX+offset) / 2, (y+offset + lastY+offset) / 2);
            lastX = x;
            lastY = y;
        }
    }


    @Override
    public void finishStroke(float x, float y) {
        // The finish point passed in is not used; each path ends at its own shifted copy of the
        // last accepted point.
        path.lineTo(lastX, lastY);
        offset = paint.getStrokeWidth()*2;
        outerLeftPath.lineTo(lastX-offset, lastY-offset);
        outerRightPath.lineTo(lastX+offset, lastY+offset);

        offset = paint.getStrokeWidth();

        innerLeftPath.lineTo(lastX-offset, lastY-offset);
        innerRightPath.lineTo(lastX+offset, lastY+offset);
    }
}

/*
 * Draws the same five-path stroke as SlicedBrush, with the geometry repeated here rather than
 * inherited. Each copy is drawn at its own alpha, fading from 250 on the outer left copy to 50 on
 * the outer right. The paths are reset per stroke and share one paint, whose alpha is rewritten on
 * every draw.
 */
package com.norvavik.slate.c;

import android.graphics.Canvas;
import android.graphics.Path;

import com.norvavik.slate.R;

public class SlicedOpaqueBrush extends Brush
{
    //----------------------------------------------------------------------------------------------------------------------------------------
    //  Fields
    //----------------------------------------------------------------------------------------------------------------------------------------
    float offset = 0;
    private Path outerLeftPath = new Path();
    private Path innerLeftPath = new Path();
    private Path innerRightPath = new Path();
    private Path outerRightPath = new Path();


    //----------------------------------------------------------------------------------------------------------------------------------------
    //  Constructors
    //----------------------------------------------------------------------------------------------------------------------------------------
    public SlicedOpaqueBrush()
    {
        // With width 4, the inner copies sit 4 px and the outer copies 8 px off on each axis, for
        // example (92,92) and (104,104) for a start at (100,100).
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

        // Reset to one width for the inner pair after the outer pair used twice the width.
        offset = paint.getStrokeWidth();

        innerLeftPath.moveTo(x-offset, y-offset);
        innerRightPath.moveTo(x+offset, y+offset);

        lastX = x;
        lastY = y;
    }

    @Override
    public void draw(Canvas c){
        // Alpha is set before each path because all five share the paint; after draw it stays at
        // 50, the outer right value.
        paint.setAlpha(250);
        c.drawPath(outerLeftPath, paint);
        paint.setAlpha(200);
        c.drawPath(innerLeftPath, paint);

        paint.setAlpha(150);
        // The base path sits in the middle of the fade, at alpha 150.
        c.drawPath(path, paint);

        paint.setAlpha(100);
        c.drawPath(innerRightPath, paint);
        paint.setAlpha(50);
        c.drawPath(outerRightPath, paint);
    }

    @Override
    public void setColor(Integer color) {
        // Only the paint changes, not the color field. setColor also replaces alpha, but draw sets
        // alpha again before painting, so picking a colour does not alter the fade.
        paint.setColor(color);
    }

    @Override
    public int getIconResId() {
        return R.drawable.brush_logo_sliced_opaque;
    }

    @Override
    public void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // One 4 px test gates all five paths, so they gain segments in step.
        if (dx >= 4 || dy >= 4)
        {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);

            offset = paint.getStrokeWidth()*2;
            // Same curve as the base path, shifted by offset on both axes; its end point is the
            // shifted midpoint of the last and new points.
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
        // The x and y passed in are ignored; every path ends at its shifted copy of the last
        // accepted point.
        path.lineTo(lastX, lastY);
        offset = paint.getStrokeWidth()*2;
        outerLeftPath.lineTo(lastX-offset, lastY-offset);
        outerRightPath.lineTo(lastX+offset, lastY+offset);

        offset = paint.getStrokeWidth();

        innerLeftPath.lineTo(lastX-offset, lastY-offset);
        innerRightPath.lineTo(lastX+offset, lastY+offset);
    }
}

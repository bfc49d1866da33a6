/*
 * Stamps small circles along the stroke, using a path dash effect that repeats a 5 px circle along
 * each drawn arc. Touch points are kept in a list. draw walks consecutive pairs and places a
 * radius-10 arc every 10 px between them. The inherited path is still built, but draw never paints
 * it.
 */
package com.norvavik.slate.c;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;

import com.norvavik.slate.R;

import java.util.ArrayList;

public class FlowerBrush extends Brush
{
    /**
     * Scratch state for draw; lastPoint is reset at the start of each call.
     */
    private PointF lastPoint;
    private PointF currentPoint;

    public FlowerBrush(){
        super();
        Path p = new Path();
        p.addCircle(10, 10, 5, Path.Direction.CCW);
        paint.setStrokeWidth(2);
        // The circle centred at (10,10) is stamped every 13 px along each arc, starting at phase
        // 20 and rotated to follow the arc.
        PathEffect pe = new PathDashPathEffect(p, 13, 20, PathDashPathEffect.Style.ROTATE);
        paint.setPathEffect(pe);
    }

    @Override
    public void startStroke(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;

        points.add(new PointF(x, y));
        // The point just added is removed at once, so each stroke's list starts empty and its
        // first point comes from continueStroke.
        points.clear();
    }



    @Override
    public void draw(Canvas c) {
        lastPoint = null;

        for(PointF point: points){
            // The first point only seeds lastPoint; stamping starts from the second point.
            if(lastPoint == null){
            } else{
                currentPoint = new PointF(point.x, point.y);
                distance = distance(lastPoint.x, lastPoint.y, currentPoint.x, currentPoint.y);

                // One stamp per 10 px of gap, rounded up, spread from the last point towards the
                // current one. For example, a 25 px gap gives 3 stamps, at 0, 10 and 20 px.
                for(int i = 0; i < distance; i+=10){
                    // Linear interpolation by i/distance; for example, from (0,0) to (25,0), i =
                    // 10 gives (10,0). A zero gap runs no iterations, so the division is never by
                    // zero.
                    float x = lastPoint.x + (currentPoint.x - lastPoint.x) * i / distance;
                    float y = lastPoint.y + (currentPoint.y - lastPoint.y) * i / distance;
                    // A circle of radius 10 around that spot, drawn with the dashed circle path
                    // effect.
                    c.drawArc(new RectF(x-10, y-10, x+10, y+10), 0, 360, true, getPaint());
                }
            }

            lastPoint = point;
        }
    }

    @Override
    public int getIconResId() {
        return R.drawable.brush_logo_flower;
    }

    /**
     * Points of the current stroke in order: every continueStroke sample plus the finish point,
     * with no distance filter.
     */
    private ArrayList<PointF> points = new ArrayList<>();
    private float distance;

    @Override
    public void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 4 || dy >= 4)
        {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }

        // Added even when the move is under 4 px, unlike the path update above, so the stamps
        // follow every sample.
        points.add(new PointF(x, y));
    }

    @Override
    public void finishStroke(float x, float y) {
        path.lineTo(lastX, lastY);
        // Unlike the base brush, this uses the finish point passed in, so the stamp trail reaches
        // the lift-off point.
        points.add(new PointF(x, y));
    }


}

/*
 * Builds a touch stroke into a smoothed Path and draws it with an anti-aliased, round-capped
 * stroke Paint. Callers drive it in order: startStroke, then continueStroke for each move, then
 * finishStroke, with draw called to render. Subclasses override these methods and getIconResId to
 * change the look. Here startStroke only moves to a new point without resetting, so the path keeps
 * every stroke made since construction.
 */
package com.norvavik.slate.c;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.norvavik.slate.R;

import java.util.Random;

/**
 * Represents a basic brush.  Draws stroke as a thin plain line.
 */
public class Brush
{
    //----------------------------------------------------------------------------------------------------------------------------------------
    //  Fields
    //----------------------------------------------------------------------------------------------------------------------------------------
    protected final Paint paint = new Paint();
    /**
     * Shared generator behind randomInt, which subclasses use for random sizes and alpha.
     */
    protected Random random = new Random();
    protected int color = Color.WHITE;
    protected int strokeSize = 10;
    protected Path path = new Path();
    /**
     * Last accepted point: continueStroke uses it both as the reference for the distance test and
     * as the control point of the next curve.
     */
    protected float lastX;
    protected float lastY;

    //----------------------------------------------------------------------------------------------------------------------------------------
    //  Constructors
    //----------------------------------------------------------------------------------------------------------------------------------------
    public Brush()
    {
        // Sets up paint with selected color and stroke size
        paint.setAntiAlias(true);
        paint.setDither(true);
        // The paint copies color and strokeSize once here, so later writes to those fields reach
        // the paint only through setColor.
        paint.setColor(this.color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(this.strokeSize);
    }

    public float distance(float x1, float y1, float x2, float y2){
        // Euclidean distance; for example, (0,0) to (3,4) gives 5.
        return (float) Math.sqrt(Math.pow(x2-x1, 2) + Math.pow(y2-y1, 2));
    }

    public int randomInt(int min, int max){
        // Inclusive at both ends: randomInt(30, 80) picks one of 51 values, 30 through 80. max
        // below min makes nextInt throw.
        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * Delegates to getIconResId, so overriding that method alone changes both.
     */
    public int getIcon(){
        return getIconResId();
    }

    public void startStroke(float x, float y) {
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    public void draw(Canvas c) {
        if (c != null)
        {
            c.drawPath(path, paint);
        }
    }

    public Paint getPaint() {
        return paint;
    }

    public void setColor(Integer color) {
        this.color = color;
        paint.setColor(color);
    }

    public int getIconResId() {
        return R.drawable.brush_logo_plain;
    }

    //----------------------------------------------------------------------------------------------------------------------------------------
    //  Logic-Draw
    //----------------------------------------------------------------------------------------------------------------------------------------
    public void continueStroke(float x, float y) {
        // Moves under 4 px on both axes are dropped. For example, from (10,10) a move to (12,13)
        // is ignored, while a move to (14,11) is kept.
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 4 || dy >= 4)
        {
            // Curves to the midpoint of the last and new points, with the last point as control,
            // giving a smooth line through the samples. The new point itself is reached by the
            // next curve or by finishStroke.
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    public void finishStroke(float x, float y) {
        // Ends at the last accepted point and ignores the x and y passed in, so a final move under
        // 4 px is not drawn.
        path.lineTo(lastX, lastY);
    }
}

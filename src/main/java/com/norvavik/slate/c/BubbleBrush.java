/*
 * Draws a stroke as a trail of filled circles with random radius and alpha instead of a path. Each
 * accepted touch point adds one Bubble to a list that is never cleared. draw repaints every bubble
 * in that list on each call.
 */
package com.norvavik.slate.c;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.norvavik.slate.R;

import java.util.ArrayList;

public class BubbleBrush extends Brush
{
    /**
     * Grows by one entry per accepted point, across all strokes.
     */
    private ArrayList<Bubble> bubbles = new ArrayList<Bubble>();

    public BubbleBrush(){
        super();
        // Fill style turns each full-circle arc into a solid disc.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void startStroke(float x, float y) {
        // The first bubble of a stroke is larger (radius 30 to 80) than later ones (20 to 50);
        // alpha is 50 to 255 for both.
        bubbles.add(new Bubble(x, y, randomInt(30, 80), randomInt(50, 255)));
        lastX = x;
        lastY = y;
    }

    @Override
    public void draw(Canvas c) {
        for (Bubble bubble : bubbles){
            // Alpha is written to the shared paint per bubble, so after draw it keeps the last
            // bubble's value.
            paint.setAlpha(bubble.alpha);
            // The box runs from the center minus radius to the center plus radius. For example,
            // radius 40 at (100,100) spans 60 to 140.
            c.drawArc(new RectF(bubble.x-bubble.radius, bubble.y-bubble.radius, bubble.x+bubble.radius, bubble.y+bubble.radius), 0, 360, true, getPaint());
        }
    }

    @Override
    public int getIconResId() {
        return R.drawable.brush_logo_bubble;
    }

    @Override
    public void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Needs a 30 px step on either axis, well above the base brush's 4 px, which spaces the
        // bubbles apart; the path is not extended here.
        if (dx >= 30 || dy >= 30)
        {
            bubbles.add(new Bubble(x, y, randomInt(20, 50), randomInt(50, 255)));
            lastX = x;
            lastY = y;
        }
    }

    @Override
    public void finishStroke(float x, float y) {
        // Only adds a line to the inherited path, which this class's draw never paints.
        super.finishStroke(x, y);
    }

    /**
     * Inner class holding one circle's centre, radius and alpha.
     */
    private class Bubble{
        float x;
        float y;
        int radius;
        int alpha;

        public Bubble(float x, float y, int radius, int alpha){
            this.x = x;
            this.y = y;
            this.radius = radius;
            this.alpha = alpha;
        }
    }
}

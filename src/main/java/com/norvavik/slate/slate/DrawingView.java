/*
 * Records touch strokes as brush objects and redraws all of them in order on every draw. The
 * strokes and undone lists act as two stacks, and undo and redo move the last stroke from one to
 * the other. A replay runs on the view's main-thread handler: playbackCount caps how many strokes
 * onDraw paints, and -1 means paint them all. createBitmap renders the same strokes over the
 * background view into a bitmap for saving.
 */
package com.norvavik.slate.slate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvavik.slate.c.Brush;
import com.norvavik.slate.c.BrushFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The slate of SlateActivity2: each touch stroke is a new brush of the chosen id and color, and
 * the strokes are drawn in order. Undone strokes can be redone until a new stroke is made.
 */
public class DrawingView extends View {
    private static final long PLAYBACK_STEP_MS = 300;

    private final List<Brush> strokes = new ArrayList<>();
    private final List<Brush> undone = new ArrayList<>();
    private Brush brush;
    /**
     * brushId and color apply only to strokes started after they are set; strokes already drawn
     * keep the brush and color they were made with.
     */
    private int brushId;
    private int color;
    private DrawingView backgroundView;
    /**
     * -1 means no replay is running; from 0 up to the stroke count, it is how many strokes onDraw
     * shows.
     */
    private int playbackCount = -1;

    /**
     * Each run shows one more stroke and reposts itself. With three strokes the count goes 1, 2, 3
     * at 300, 600 and 900 ms, and at 3 it turns back to -1, so the full drawing stays.
     */
    private final Runnable playbackStep = new Runnable() {
        @Override
        public void run() {
            playbackCount++;
            if (playbackCount < strokes.size()) {
                postDelayed(this, PLAYBACK_STEP_MS);
            } else {
                playbackCount = -1;
            }
            invalidate();
        }
    };

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blur and emboss mask filters, and the eraser's CLEAR, draw only in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setBrushId(int brushId) {
        this.brushId = brushId;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBackgroundView(DrawingView backgroundView) {
        this.backgroundView = backgroundView;
    }

    public void setBrush(Brush brush) {
        this.brush = brush;
    }

    public Brush getBrush() {
        return brush;
    }

    /**
     * A new stroke empties the redo list, so redo can't bring back strokes that were undone before
     * it.
     */
    public void addStroke(Brush stroke) {
        strokes.add(stroke);
        undone.clear();
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            // Taking from the end of undone restores strokes in the reverse order of their
            // undoing, so the drawing returns exactly as it was.
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    public void clear() {
        strokes.clear();
        undone.clear();
        invalidate();
    }

    /**
     * Shows no stroke, then one more stroke at each step, until the whole drawing shows.
     */
    public void startPlayback() {
        // Removing any pending step first keeps two replays from advancing the same count twice as
        // fast.
        removeCallbacks(playbackStep);
        playbackCount = 0;
        postDelayed(playbackStep, PLAYBACK_STEP_MS);
        invalidate();
    }

    public void stopPlayback() {
        removeCallbacks(playbackStep);
        playbackCount = -1;
        invalidate();
    }

    /**
     * The drawing with the background view beneath it, at the view's size; null while the view
     * has no size.
     */
    public Bitmap createBitmap() {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (backgroundView != null) {
            backgroundView.draw(canvas);
        }
        // A layer of its own keeps the eraser from clearing the background.
        canvas.saveLayer(null, null);
        drawStrokes(canvas, strokes.size());
        canvas.restore();
        return bitmap;
    }

    private void drawStrokes(Canvas canvas, int count) {
        for (int i = 0; i < count; i++) {
            strokes.get(i).draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // min guards a count that is above the list size after strokes were removed during a
        // replay.
        drawStrokes(canvas, playbackCount >= 0 ? Math.min(playbackCount, strokes.size()) : strokes.size());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch ends any running replay, so the new stroke appears together with the
                // whole drawing.
                stopPlayback();
                brush = BrushFactory.createBrush(brushId);
                brush.setColor(color);
                brush.startStroke(x, y);
                // The stroke joins the list on down, so it is drawn while the finger moves and
                // undo removes it as one unit.
                addStroke(brush);
                break;
            case MotionEvent.ACTION_MOVE:
                brush.continueStroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
                brush.finishStroke(x, y);
                break;
            default:
                // Other actions are consumed without a redraw.
                return true;
        }
        invalidate();
        return true;
    }
}

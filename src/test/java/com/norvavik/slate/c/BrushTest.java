/*
 * Draws strokes with brushes under Robolectric and counts the non-transparent pixels in boxes to
 * check where each brush paints. The draw helper feeds every stroke through start, continue and
 * finish before a single draw, so a brush that keeps only its latest stroke leaves the earlier
 * ones blank.
 */
package com.norvavik.slate.c;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrushTest {
    /** Each stroke moves 10 px and then 200 px to the right of its start; then the brush draws once. */
    private static Bitmap draw(Brush brush, float x, float... ys) {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (float y : ys) {
            brush.startStroke(x, y);
            brush.continueStroke(x + 10, y);
            brush.continueStroke(x + 200, y);
            brush.finishStroke(x + 200, y);
        }
        brush.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int painted(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x <= right; x++) {
            for (int y = top; y <= bottom; y++) {
                // The top byte of an ARGB pixel is its alpha, and any nonzero alpha counts as
                // painted.
                if (bitmap.getPixel(x, y) >>> 24 != 0) count++;
            }
        }
        return count;
    }

    @Test
    public void slicedBrushesKeepOnlyTheCurrentStrokesSideLines() {
        for (Brush brush : new Brush[]{new SlicedBrush(), new SlicedOpaqueBrush()}) {
            // The outer left line runs 8 px above each stroke.
            Bitmap bitmap = draw(brush, 20, 40, 150);
            // Strokes at y 40 and 150 put their upper lines near 32 and 142, and only the second
            // stroke's line may show.
            assertTrue(painted(bitmap, 90, 141, 110, 143) > 0);
            assertEquals(brush.getClass().getSimpleName(), 0, painted(bitmap, 90, 31, 110, 33));
        }
    }

    @Test
    public void flowerBrushStampsAcrossAGap() {
        Bitmap bitmap = draw(new FlowerBrush(), 20, 100);
        // From x 30 the finger jumps straight to 220; the box from 110 to 150 lies inside that
        // jump, so paint there shows that the brush fills the gap between points.
        assertTrue(painted(bitmap, 110, 80, 150, 120) > 0);
    }
}

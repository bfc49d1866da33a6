// Small stand-in replacement of the colour picker library for this project.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: hue by angle around the centre (clockwise from 3 o'clock),
 * saturation by distance from the centre, full value.
 */
public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private static final int[] HUES = {
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED
    };

    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markerRadius;
    private int selectedColor = Color.WHITE;
    private float hue;
    private float sat;
    private OnColorSelectedListener listener;

    /**
     * Code constructor only; the library also offers attribute-set constructors for XML layouts.
     */
    public ColorPickerView(Context context) {
        super(context);
        markerRadius = 8 * context.getResources().getDisplayMetrics().density;
        markerPaint.setStrokeWidth(markerRadius / 4);
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        sat = hsv[1];
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return Math.max(0f, Math.min(getWidth(), getHeight()) / 2f - markerRadius);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float r = radius();
        if (r > 0) {
            huePaint.setShader(new SweepGradient(w / 2f, h / 2f, HUES, null));
            whitePaint.setShader(new RadialGradient(w / 2f, h / 2f, r,
                    Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        if (r <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, r, huePaint);
        canvas.drawCircle(cx, cy, r, whitePaint);
        double a = Math.toRadians(hue);
        float mx = cx + (float) Math.cos(a) * sat * r, my = cy + (float) Math.sin(a) * sat * r;
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setColor(selectedColor);
        canvas.drawCircle(mx, my, markerRadius, markerPaint);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(mx, my, markerRadius, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float r = radius();
        // Any point on the wheel gives its own colour; the library snaps to the nearest drawn
        // colour dot.
        hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            hue += 360;
        }
        sat = r > 0 ? Math.min(1f, (float) Math.hypot(dx, dy) / r) : 1f;
        // Value is fixed at 1 and alpha at full, whereas the library applies its lightness and
        // alpha.
        selectedColor = Color.HSVToColor(new float[]{hue, sat, 1});
        invalidate();
        if (listener != null) {
            listener.onColorSelected(selectedColor);
        }
        return true;
    }
}

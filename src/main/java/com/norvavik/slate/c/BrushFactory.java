/*
 * Maps a drawable resource id to a new Brush, so the icon id doubles as the brush's type key.
 * brushIcons lists ten selectable icons in order. ic_eraser is accepted by createBrush but is not
 * in that list. Each call builds a fresh object, so paths and other brush state are not shared
 * between calls.
 */
package com.norvavik.slate.c;

import com.norvavik.slate.R;

public class BrushFactory
{

    /**
     * getBrushIcons returns this same array, not a copy, so an element written through either
     * reference is seen through both.
     */
    public static final int[] brushIcons = new int[]{R.drawable.brush_logo_glow_stroke, R.drawable.brush_logo_glow, R.drawable.brush_logo_plain, R.drawable.brush_logo_plain_bold, R.drawable.brush_logo_fill, R.drawable.brush_logo_chocholate, R.drawable.brush_logo_sliced, R.drawable.brush_logo_sliced_opaque, R.drawable.brush_logo_bubble, R.drawable.brush_logo_flower};

    public static Brush createBrush(int iconResourceId)
    {
        Brush result;
        // Switching on R.drawable ids works because in an application module they are compile-time
        // constants.
        switch (iconResourceId)
        {
            case R.drawable.brush_logo_plain:
                result = new Brush();
                break;
            case R.drawable.brush_logo_plain_bold:
                result = new PlainBoldBrush();
                break;
            case R.drawable.brush_logo_glow:
                result = new GlowBrush();
                break;
            case R.drawable.brush_logo_fill:
                result = new FillBrush();
                break;
            case R.drawable.brush_logo_glow_stroke:
                result = new GlowStrokeBrush();
                break;
            case R.drawable.brush_logo_chocholate:
                result = new EmbossBrush();
                break;
            case R.drawable.brush_logo_sliced:
                result = new SlicedBrush();
                break;
            case R.drawable.brush_logo_sliced_opaque:
                result = new SlicedOpaqueBrush();
                break;
            case R.drawable.brush_logo_bubble:
                result = new BubbleBrush();
                break;
            case R.drawable.brush_logo_flower:
                result = new FlowerBrush();
                break;
            // The eraser id is not in brushIcons, so it is reached only when a caller passes it
            // directly.
            case R.drawable.ic_eraser:
                result = new EraserBrush();
                break;
            // Unknown ids fall back to the glow-stroke brush, which is also the first entry of
            // brushIcons, rather than failing.
            default:
                result = new GlowStrokeBrush();
                break;
        }

        return result;
    }

    public static int[] getBrushIcons(){
        return brushIcons;
    }

}

/*
 * Holds the nine swatch colors; COLORS is the same array object as SWATCHES, so changing an entry
 * through either name changes both.
 */
package com.norvavik.slate.slate;

/**
 * The swatch colors of both slate screens, as hex strings.
 */
public final class ColorPalette {
    public static final String[] SWATCHES = {"#FFFFFF", "#F44336", "#FFEB3B", "#4CAF50", "#2196F3", "#9C27B0", "#FF9800", "#00BCD4", "#E91E63"};
    public static final String[] COLORS = SWATCHES;

    private ColorPalette() {
    }
}

// Small stand-in replacement of the colour picker library for this project.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}

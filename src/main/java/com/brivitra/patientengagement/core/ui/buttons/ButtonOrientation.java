package com.brivitra.patientengagement.core.ui.buttons;

/**
 * Orientations that a button's icon/text can be, relative to one another.
 */
public enum ButtonOrientation {
    /**
     * Vertical orientation of the icon/text. Icon on top, text on bottom.
     */
    VERTICAL,
    /**
     * Horizontal orientation of the icon/text. Icon next to the text.
     */
    HORIZONTAL
}

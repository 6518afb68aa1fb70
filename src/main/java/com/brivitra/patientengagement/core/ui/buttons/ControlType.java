package com.brivitra.patientengagement.core.ui.buttons;

/**
 * Type of onscreen tappable control.
 */
public enum ControlType {
    /**
     * The two kinds of tappable control: a button or a link.
     */
    BUTTON, LINK
}

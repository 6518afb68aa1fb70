package com.brivitra.patientengagement.core.ui.buttons;

/**
 * Priorities of a button dictate the button's background color.
 */
public enum ButtonPriority {
    /**
     * Primary priority. The button will have a solid background and the appropriate on-background color.
     * If the button is in a negative tone and is disabled, it will have an appropriate neutral tone colored background.
     */
    PRIMARY,
    /**
     * Secondary priority. The button will have an outlined background if the tone is positive or
     * negative and will have a translucent background if the tone is neutral, custom, or the button
     * has been disabled.
     * If the button is in a negative tone and is disabled, it will have an appropriate on-background
     * colored background.
     */
    SECONDARY,
    /**
     * Tertiary priority. The button will have a translucent background with the appropriate on-background color.
     */
    TERTIARY;
}

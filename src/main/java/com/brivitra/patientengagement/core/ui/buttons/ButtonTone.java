package com.brivitra.patientengagement.core.ui.buttons;

/**
 * Possible tones of a button.
 */
public enum ButtonTone {
    /**
     * The positive tone represents a positive action a user may take (confirm, accept, save, apply).
     */
    POSITIVE,
    /**
     * The negative tone represents a negative action a user may take (cancel, reject, delete, decline).
     */
    NEGATIVE,
    /**
     * The neutral tone represents a neutral action a user may take (show more, load more, new activity).
     */
    NEUTRAL,
    /**
     * A customize tone does not use theming for the background and text colors.
     * Use this if the above tones don't meet your requirements.
     */
    CUSTOM
}

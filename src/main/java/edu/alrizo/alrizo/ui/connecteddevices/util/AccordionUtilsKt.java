/*
 * Holds the shared animation duration constant for accordion views.
 */
package edu.alrizo.alrizo.ui.connecteddevices.util;

public final class AccordionUtilsKt {
    public static final int ANIMATION_DURATION = 300;
}

/*
 * Declares an empty final class in the sticky header package.
 */
package com.brivitra.patientengagement.core.ui.stickyheader;

/**
 * Being final, it cannot be subclassed.
 */
public final class StickyHeaderUtils {
}

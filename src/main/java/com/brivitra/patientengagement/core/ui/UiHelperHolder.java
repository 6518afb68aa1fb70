/*
 * Declares an empty final class with no fields or methods.
 */
package com.brivitra.patientengagement.core.ui;

public final class UiHelperHolder {
}

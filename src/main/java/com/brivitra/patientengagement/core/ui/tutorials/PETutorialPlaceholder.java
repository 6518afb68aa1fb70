/*
 * Empty final class in the tutorials package; it declares no fields, constructors or methods.
 */
package com.brivitra.patientengagement.core.ui.tutorials;

public final class PETutorialPlaceholder
{
}

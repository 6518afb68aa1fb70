/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.brivitra.patientengagement.mychartnow;

public final class ConstructorMarker {
}

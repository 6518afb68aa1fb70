/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package com.brivitra.patientengagement.core.mychartweb;

public final class MyChartWebPageFlags {
}

/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager;

public final class ConstructorMarker {}

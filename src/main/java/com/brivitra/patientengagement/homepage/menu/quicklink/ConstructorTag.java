/*
 * Declares an empty final class with no members or behavior.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

public final class ConstructorTag {}

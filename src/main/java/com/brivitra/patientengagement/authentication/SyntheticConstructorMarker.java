package com.brivitra.patientengagement.authentication;

/**
 * Declares an empty final class with no members beyond the implicit default constructor.
 */
public final class SyntheticConstructorMarker
{
}

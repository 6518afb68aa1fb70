/*
 * An empty final class with no fields, constructors or methods.
 */
package com.brivitra.patientengagement.education.book;

@SuppressWarnings("WeakerAccess")
public final class ConstructorAccessToken {
}

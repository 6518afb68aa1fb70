/*
 * Empty final class with no fields, methods or behavior of its own.
 */
package com.brivitra.patientengagement.core.model;

public final class PlaceholderModel {
}

/*
 * Declares an empty final class with no fields or methods.
 */
package edu.alrizo.alrizo.control;

public final class ControlConstants {
}

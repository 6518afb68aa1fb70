/*
 * Declares an empty final class with no members.
 */
package edu.alrizo.alrizo;

public final class PlaceholderHolder {

}

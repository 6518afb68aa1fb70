/*
 * Declares an empty final class with no members.
 */
package edu.alrizo.alrizo.fragment.patient;

public final class c1 {}

/*
 * Contract for deciding whether one actionable item matches another.
 */
package com.brivitra.patientengagement.todo.models;

public interface Actionable {
    boolean matches(Actionable other);
}

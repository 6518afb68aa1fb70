/*
 * Declares an empty final class with no fields, methods or state.
 */
package edu.alrizo.alrizo.model.cell.patient;

public final class UnusedPatientCellMarkerA {
}

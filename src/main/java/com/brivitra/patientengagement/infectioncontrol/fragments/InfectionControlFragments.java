/*
 * An empty final class with no fields, methods or state.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

public final class InfectionControlFragments {
}

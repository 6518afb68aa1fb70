/*
 * Declares an empty final class with no fields or methods.
 */
package com.brivitra.patientengagement.careteam.models;

public final class CareTeamMarkerE {
}

/*
 * Declares a final class that has no fields, constructors or methods.
 */
package com.brivitra.patientengagement.careteam;

public final class CareTeamUtils {

}

package com.brivitra.patientengagement.education;

// Marker parameter type for the public DefaultEducationService constructor
public final class ConstructorMarker {
}

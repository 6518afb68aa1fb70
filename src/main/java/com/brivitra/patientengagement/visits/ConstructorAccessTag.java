package com.brivitra.patientengagement.visits;

/*
Empty marker class used as a dummy constructor argument.
 */

@SuppressWarnings("WeakerAccess")
public final class ConstructorAccessTag {
}

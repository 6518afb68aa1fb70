package com.brivitra.patientengagement.happeningsoon.inpatient.models;

/**
 * States of an inpatient event
 */
public final class InpatientEventState {
}

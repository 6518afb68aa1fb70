package com.brivitra.patientengagement.happeningsoon.inpatient.models;

/**
 * Categories of inpatient events
 */
public final class InpatientEventCategory {
}

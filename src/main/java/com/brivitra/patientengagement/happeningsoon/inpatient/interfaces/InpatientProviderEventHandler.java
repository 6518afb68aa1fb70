/*
 * Callback contract invoked when a provider entry from an inpatient event's details is chosen.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.interfaces;

import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;

public interface InpatientProviderEventHandler {
    void onProviderSelected(InpatientEventDetailsProvider providerItem);
}

/*
 * Contract for the appointment component. It offers access checks for e-check-in, future
 * appointments, web scheduling and video visit scheduling, each returning a ComponentAccessResult,
 * and intent builders for the future appointment and video visit scheduling screens. The patient
 * context may be null in the checks and builders, and the web scheduling check takes no patient at
 * all.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IAppointmentComponentAPI extends IComponentAPI
{
    ComponentAccessResult hasAccessForEcheckinActivity(@Nullable PatientContext patientContext);
    ComponentAccessResult hasAccessForFutureAppointmentActivity(@Nullable PatientContext patientContext);
    ComponentAccessResult hasAccessForWebScheduling();
    ComponentAccessResult hasAccessForVideoVisitScheduling(@Nullable PatientContext patientContext);

    Intent getFutureAppointmentActivityIntent(@Nullable PatientContext patientContext, Context context, String organizationId, String providerId);
    Intent getVideoVisitSchedulingIntent(@Nullable PatientContext patientContext, Context context, String reasonId);

    /**
     * A provider that can be scheduled with, described by its id, its organization info and
     * whether it allows direct scheduling.
     */
    interface IAppointmentProvider {
        String getId();
        PEOrganizationInfo getPEOrganization();
        boolean canDirectSchedule();
    }
}

package com.brivitra.patientengagement.happeningsoon;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.happeningsoon.fragments.TimelineWidgetFragment;
import com.brivitra.patientengagement.happeningsoon.inpatient.InpatientSchedule;

/**
 * Public API of the Happening Soon component: the timeline of the inpatient's schedule, shown as
 * a MyChart Now widget.
 */
public class HappeningSoonComponentAPI implements IHappeningSoonComponentAPI {

    @Override
    public ComponentAccessResult hasAccessForHappeningSoon(@Nullable EncounterContext context) {
        // The timeline needs a patient in a current encounter, and an organization whose server
        // offers the schedule.
        if (context == null || context.getPatient() == null || context.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        IPEOrganization organization = context.getOrganization();
        if (organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!organization.isFeatureAvailable(SupportedFeature.HAPPENING_SOON)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getHappeningSoonTimelineWidgetteFragment(EncounterContext context) {
        return TimelineWidgetFragment.newInstance(context, new InpatientSchedule(context));
    }
}

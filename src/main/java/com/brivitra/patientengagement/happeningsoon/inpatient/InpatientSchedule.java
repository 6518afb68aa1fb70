package com.brivitra.patientengagement.happeningsoon.inpatient;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.InpatientEventServices;
import com.brivitra.patientengagement.happeningsoon.inpatient.fragments.AppointmentDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.inpatient.fragments.MedAdminDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.inpatient.fragments.TaskDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.inpatient.fragments.UserEventDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientScheduleResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.interfaces.HappeningSoonComponent;
import com.brivitra.patientengagement.happeningsoon.interfaces.HappeningSoonEvent;
import com.brivitra.patientengagement.happeningsoon.models.HappeningSoonDetails;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Represents an inpatient schedule for an inpatient with the given encounter context.
 */
public class InpatientSchedule implements HappeningSoonComponent, Parcelable {

    private ArrayList<HappeningSoonDetails> groups;
    private EncounterContext encounterContext;

    /**
     * The read order must match writeToParcel: the encounter context first, then the typed group
     * list.
     */
    private InpatientSchedule(Parcel in) {
        encounterContext = in.readParcelable(EncounterContext.class.getClassLoader());
        // After unparceling, groups is always non-null, even when no schedule had been loaded
        // before.
        groups = new ArrayList<>();
        in.readTypedList(groups, HappeningSoonDetails.CREATOR);
    }

    public static final Creator<InpatientSchedule> CREATOR = new Creator<InpatientSchedule>() {
        @Override
        public InpatientSchedule createFromParcel(Parcel in) {
            return new InpatientSchedule(in);
        }

        @Override
        public InpatientSchedule[] newArray(int size) {
            return new InpatientSchedule[size];
        }
    };

    /**
     * Constructor for the InpatientSchedule class.
     * @param EncounterContext
     */
    public InpatientSchedule(EncounterContext EncounterContext) {
        this.encounterContext = EncounterContext;
    }

    /**
     * Returns the loaded event groups, or null if none have been loaded.
     * @return The set of events.
     */
    @Override
    public ArrayList<HappeningSoonDetails> getEvents() {
        return groups;
    }

    /**
     * Requests that the schedule be reloaded.
     * @param onSuccess When the schedule loads.
     * @param onFailure If the schedule fails to load.
     * @param context
     */
    @Override
    public void runWithCallbacks(final Runnable onSuccess, final Runnable onFailure, final Context context) {
        // The requested window runs from the start of yesterday to the start of the day after
        // tomorrow, three days in all.
        final Date today = DateUtil.getBeginningOfDay(new Date());
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.add(Calendar.DATE, -1);
        Date start = cal.getTime();
        cal.setTime(today);
        cal.add(Calendar.DATE, 2);
        Date end = cal.getTime();
        // With no encounter nothing is requested and the failure callback runs, so the caller's
        // loading state still ends.
        if (encounterContext.getEncounter() != null) {

            String csn = encounterContext.getEncounter().getIdentifier();
            String departmentID = encounterContext.getEncounter().getUniversalIdentifier();
            InpatientEventServices.getInstance().getInpatientSchedule(encounterContext,
                    csn,
                    departmentID,
                    start,
                    end).setCompleteListener(new OnWebServiceCompleteListener<GetInpatientScheduleResponse>() {
                public void handleResponse(GetInpatientScheduleResponse response) {
                    // A response with no schedule counts as a failure, and the groups loaded
                    // earlier are kept.
                    if (response != null && response.getSchedule() != null) {
                        // Groups are replaced before onSuccess runs so the callback sees the new
                        // data.
                        setGroups(response.getSchedule().getEventSections(context));
                        onSuccess.run();
                    } else {
                        onFailure.run();
                    }
                }
                public void onWebServiceComplete (GetInpatientScheduleResponse response) {
                    handleResponse(response);
                }
                }).setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException exception) {
                        onFailure.run();
                    }
                }).run();
        } else {
            onFailure.run();
        }
    }

    /**
     * Determines if an element may be rendered in the timeline UI.
     * @param item
     * @return True if the item can be rendered, false otherwise.
     */
    @Override
    public Boolean isVisibleFor(HappeningSoonEvent item) {
        if (item == null) {
            return false;
        }
        // The cast assumes every event handed in is an InpatientEvent; any other type throws.
        InpatientEvent event = (InpatientEvent)item;
        // Every known type and the fallthrough return true, so any non-null event is clickable.
        switch (event.getType()) {
            case APPOINTMENT:
            case SURGERY:
            case HOV_APPOINTMENT: {
                return true;
            }
            case USER_EVENT: {
                return true;
            }
            case NURSING_TASK: {
                return true;
            }
            case MEDICATION_ADMINISTRATION: {
                return true;
            }
        }
        return true;
    }

    /**
     * Launches a context sensitive popup for the event.
     * @param item The element to create a popup for.
     * @param host The means by which the popup is displayed.
     */
    @Override
    public void attachTo(HappeningSoonEvent item, IComponentHost host) {
        // The cast happens before the null check; a null item casts without error and is then
        // skipped.
        InpatientEvent event = (InpatientEvent)item;
        if (event != null) {
            Fragment popupFragment = createDetailFragment(event);
            if (host != null) {
                // Detail views open as an information popover; with no host the fragment is built
                // and then dropped.
                host.launchComponentFragment(popupFragment, NavigationType.INFORMATION_POPOVER);
            }
        }
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable
     * instance's marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(encounterContext, flags);
        // Written after the encounter context to match the order the parcel constructor reads
        // them.
        dest.writeTypedList(groups);
    }

    private Fragment createDetailFragment(InpatientEvent event) {
        switch(event.getType()) {
            case APPOINTMENT:
            case SURGERY:
            case HOV_APPOINTMENT: {
                return AppointmentDetailsFragment.newInstance(encounterContext, event);
            }
            case USER_EVENT: {
                return UserEventDetailsFragment.newInstance(encounterContext, event);
            }
            case NURSING_TASK: {
                return TaskDetailsFragment.newInstance(encounterContext, event);
            }
            case MEDICATION_ADMINISTRATION: {
                return MedAdminDetailsFragment.newInstance(encounterContext, event);
            }
        }
        // Reached when the event type matches no case, so attachTo throws for such events.
        throw new IllegalStateException("Unable to create popup for schedule event with no type");
    }

    private void setGroups(ArrayList<HappeningSoonDetails> groups) {
        this.groups = groups;
    }
}

package epic.mychart.android.library.location;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.general.PatientAccess;

import java.util.Date;

/**
 * Builds the intent that starts checking in for an appointment on arrival.
 */
public final class CheckInHelper {

    private CheckInHelper() { }

    /**
     * The check-in intent for the appointment with the CSN, or null when the patient is not in
     * the patient list.
     */
    public static Intent makeIntent(Context context, String csn, Date startTime, PatientAccess patient,
                                    boolean isBeaconArrival, boolean isUserInitiated) {
        return AppointmentLocationManager.createCheckInIntent(context, csn, startTime, patient, isBeaconArrival, isUserInitiated);
    }
}

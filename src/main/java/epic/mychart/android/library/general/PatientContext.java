package epic.mychart.android.library.general;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.prelogin.WebServer;

/**
 * The organization and labels of the patient context the user is signed in to.
 */
public final class PatientContext {

    /**
     * The labels an organization can rename for its patients, each read from the organization's
     * custom strings.
     */
    public enum ContextType {
        ECheckIn(CustomStrings.StringType.ECHECKIN),
        ECheckInComplete(CustomStrings.StringType.ECHECKIN_COMPLETE),
        RescheduleInstructions(CustomStrings.StringType.RESCHEDULE_INSTRUCTIONS),
        AppointmentConfirmDetails(CustomStrings.StringType.APPOINTMENT_CONFIRM_DETAILS);

        private final CustomStrings.StringType stringType;

        ContextType(CustomStrings.StringType stringType) {
            this.stringType = stringType;
        }
    }

    private PatientContext() {
    }

    /**
     * @return The organization ID of the current server, or null when no server is current.
     */
    @Nullable
    public static String getCurrentOrgId() {
        WebServer currentServer = WebServer.currentServer;
        if (currentServer == null) {
            return null;
        }
        return currentServer.getOrgId();
    }

    /**
     * @return The organization's text for the label, or the default text.
     */
    public static String getLabel(Context context, ContextType type) {
        return CustomStrings.getStringValue(context, type.stringType);
    }
}

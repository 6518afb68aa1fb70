package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * Name helpers for patient refusal text.
 */
public final class RefusalNameHelper {

    private RefusalNameHelper() {}

    /**
     * Returns the patient's legal name if available, otherwise returns the patient's normal full name.
     */
    public static String getLegalOrFullName(WpPatient patient) {
        String firstName = patient.getLegalName();
        if (!StringUtils.isNullOrWhiteSpace(firstName)) {
            return firstName;
        }
        return patient.getFullname();
    }


    /**
     * Builds the patient refusal name text, or returns an empty string when the patient has no allowed service areas.
     */
    public static String getRefusalName(Context context, WpPatient patient, boolean useNickname) {
        String refusalName;
        // Patients with no allowed service areas get no refusal text at all.
        if (!patient.hasAllowedServiceAreas()) {
            return "";
        }

        if (useNickname) {
            refusalName = patient.getNickname();
        } else {
            // The legal name is preferred, but will fall back to the full name.
            String legalName = patient.getLegalName();
            refusalName = !StringUtils.isNullOrWhiteSpace(legalName) ? legalName : patient.getFullname();
        }

        // The name is inserted together with the patient's service area names.
        return context.getString(R.string.wp_patient_refusal_name, refusalName, TextViewUtil.getPatientServiceAreaNames(context, patient));
    }
}

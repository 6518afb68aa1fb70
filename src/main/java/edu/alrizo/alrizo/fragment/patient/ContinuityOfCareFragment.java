/*
 * Configures a data-tile screen with mode "healthsummary", a title from string resources, an error
 * image, and a tag made from the current patient's id.
 */
package edu.alrizo.alrizo.fragment.patient;

import com.alrizo.patient.R;

/**
 * The continuity of care documents (the portal's "healthsummary" data tile).
 */
public class ContinuityOfCareFragment extends DataTileFragment {

    @Override
    public String getDataTileMode() {
        return "healthsummary";
    }

    @Override
    public String getTitle() {
        return getStringResource(R.string.fragment_patient_continuity_of_care_documents_title);
    }

    @Override
    public String getTypeTag() {
        // Needs a current patient; id 7 yields "ContinuityOfCare,7".
        return String.format("ContinuityOfCare,%s", getCurrentPatient().getId());
    }

    @Override
    public int getErrorInformationImage() {
        return R.drawable.alrizo_universal_patient_icon_requestappt;
    }
}

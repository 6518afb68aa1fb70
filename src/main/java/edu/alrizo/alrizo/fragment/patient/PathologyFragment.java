/*
 * Sets up the shared data-tile screen for pathology reports: tile mode "testresults", title, type
 * tag and error image.
 */
package edu.alrizo.alrizo.fragment.patient;

import com.alrizo.patient.R;

/**
 * The patient's pathology reports, among the portal's "testresults" data tile.
 */
public class PathologyFragment extends DataTileFragment {

    @Override
    public String getDataTileMode() {
        return "testresults";
    }

    @Override
    public String getTitle() {
        return getStringResource(R.string.fragment_patient_pathology_reports_title);
    }

    @Override
    public String getTypeTag() {
        // Fixed prefix plus the current patient's id; patient id 42 gives "Pathology,42".
        return String.format("Pathology,%s", getCurrentPatient().getId());
    }

    @Override
    public int getErrorInformationImage() {
        return R.drawable.alrizo_universal_patient_icon_requestappt;
    }
}

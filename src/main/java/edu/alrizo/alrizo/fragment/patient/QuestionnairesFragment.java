/*
 * Sets up the shared data-tile screen for the patient's questionnaire list: tile mode
 * "questionnaires", title, type tag and error image.
 */
package edu.alrizo.alrizo.fragment.patient;

import com.alrizo.patient.R;

/**
 * The patient's questionnaires, shown in the portal's "questionnaires" data tile.
 */
public class QuestionnairesFragment extends DataTileFragment {

    @Override
    public String getDataTileMode() {
        return "questionnaires";
    }

    @Override
    public String getTitle() {
        return getStringResource(R.string.title_activity_questionnaires);
    }

    @Override
    public String getTypeTag() {
        // Fixed prefix plus the current patient's id; patient id 42 gives "Questionnaires,42".
        return String.format("Questionnaires,%s", getCurrentPatient().getId());
    }

    @Override
    public int getErrorInformationImage() {
        return R.drawable.alrizo_universal_patient_icon_requestappt;
    }
}

/*
 * Configures a data-tile screen with mode "medications", a title from string resources, an error
 * image, and a tag such as "Medications,42" for a patient with id 42.
 */
package edu.alrizo.alrizo.fragment.patient;

import com.alrizo.patient.R;

/**
 * The patient's medications, shown in the portal's "medications" data tile.
 */
public class MedicationsFragment extends DataTileFragment {

    @Override
    public String getDataTileMode() {
        return "medications";
    }

    @Override
    public String getTitle() {
        return getStringResource(R.string.fragment_patient_medications_title);
    }

    @Override
    public String getTypeTag() {
        return String.format("Medications,%s", getCurrentPatient().getId());
    }

    @Override
    public int getErrorInformationImage() {
        return R.drawable.alrizo_universal_patient_icon_requestappt;
    }
}

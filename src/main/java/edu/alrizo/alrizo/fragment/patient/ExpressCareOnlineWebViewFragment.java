/*
 * Configures a data-tile screen with mode "evisit", the E-Visit title string, an error image, a
 * tag from the current patient's id, and a back press that shows the close dialog rather than
 * leaving.
 */
package edu.alrizo.alrizo.fragment.patient;

import com.alrizo.patient.R;

/**
 * Opens Express Care Online (the portal's "evisit" data tile); back asks before closing.
 */
public class ExpressCareOnlineWebViewFragment extends DataTileFragment {

    @Override
    public String getDataTileMode() {
        return "evisit";
    }

    @Override
    public String getTitle() {
        return getStringResource(R.string.fragment_patient_home_evisit_title);
    }

    @Override
    public String getTypeTag() {
        return String.format("ExpressCareOnline,%s", getCurrentPatient().getId());
    }

    @Override
    public int getErrorInformationImage() {
        return R.drawable.alrizo_universal_patient_icon_requestappt;
    }

    @Override
    public void onBackPressed() {
        showCloseDialog();
    }
}

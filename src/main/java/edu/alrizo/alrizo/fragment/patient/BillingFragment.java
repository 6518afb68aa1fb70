/*
 * Configures a data-tile screen for billing: mode "billing", a title from string resources, an
 * error image, a tag from the current patient's id, and a back press that shows the close dialog
 * instead of leaving.
 */
package edu.alrizo.alrizo.fragment.patient;

import com.alrizo.patient.R;

/**
 * The patient's billing, shown in the portal's "billing" data tile; back asks before closing.
 */
public class BillingFragment extends DataTileFragment {

    @Override
    public String getDataTileMode() {
        return "billing";
    }

    @Override
    public String getTitle() {
        return getStringResource(R.string.fragment_patient_billing_title);
    }

    @Override
    public String getTypeTag() {
        // Requires a current patient, since getId() is called on it; a patient with id 42 gives
        // the tag "Billing,42".
        return String.format("Billing,%s", getCurrentPatient().getId());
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

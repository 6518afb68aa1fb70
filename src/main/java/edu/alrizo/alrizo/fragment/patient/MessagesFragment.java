/*
 * Sets up the shared data-tile screen for the patient's messages: tile mode "messages", toolbar
 * title, type tag and error image.
 */
package edu.alrizo.alrizo.fragment.patient;

import com.alrizo.patient.R;

/**
 * The patient's messages, shown in the portal's "messages" data tile.
 */
public class MessagesFragment extends DataTileFragment {

    @Override
    public String getDataTileMode() {
        return "messages";
    }

    @Override
    public String getTitle() {
        return getStringResource(R.string.fragment_patient_messages_title);
    }

    @Override
    public String getTypeTag() {
        // Fixed prefix plus the current patient's id; for example, patient id 42 gives
        // "Messages,42".
        return String.format("Messages,%s", getCurrentPatient().getId());
    }

    @Override
    public int getErrorInformationImage() {
        return R.drawable.alrizo_universal_patient_icon_requestappt;
    }
}

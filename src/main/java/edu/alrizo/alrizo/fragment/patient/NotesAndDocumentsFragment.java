/*
 * Sets up the shared data-tile screen for the patient's notes and documents: tile mode
 * "mydocuments", title, type tag and error image.
 */
package edu.alrizo.alrizo.fragment.patient;

import com.alrizo.patient.R;

/**
 * The patient's notes and documents (the portal's "mydocuments" data tile).
 */
public class NotesAndDocumentsFragment extends DataTileFragment {

    @Override
    public String getDataTileMode() {
        return "mydocuments";
    }

    @Override
    public String getTitle() {
        return getStringResource(R.string.fragment_patient_notes_and_documents_title);
    }

    @Override
    public String getTypeTag() {
        // Fixed prefix plus the current patient's id; patient id 42 gives "NotesAndDocuments,42".
        return String.format("NotesAndDocuments,%s", getCurrentPatient().getId());
    }

    @Override
    public int getErrorInformationImage() {
        return R.drawable.alrizo_universal_patient_icon_requestappt;
    }
}

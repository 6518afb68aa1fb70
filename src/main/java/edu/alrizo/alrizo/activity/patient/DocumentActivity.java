/*
 * Shows one Document in a DocumentFragment, together with a data type string. onCreate reads both
 * from the intent extras and lets saved state replace them. It builds the fragment with these
 * arguments only when none is found under the tag fragment_patient_document. onSaveInstanceState
 * writes the same two keys back.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.DocumentFragment;
import edu.alrizo.alrizo.model.patient.Document;

public class DocumentActivity extends BaseActivity
{
    public Document document;
    public String dataType;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (DocumentFragment) fragmentManager.findFragmentByTag("fragment_patient_document");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            document = bundle.getParcelable("DOCUMENT");
            // dataType starts null, so a missing key leaves it null.
            dataType = bundle.getString("DATA_TYPE", dataType);
        }

        if (savedInstanceState != null)
        {
            document = savedInstanceState.getParcelable("DOCUMENT");
            dataType = savedInstanceState.getString("DATA_TYPE", dataType);
        }

        // A restored fragment keeps its earlier arguments, so new ones are built only for a fresh
        // fragment.
        if(fragment == null)
        {
            fragment = new DocumentFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable("DOCUMENT", document);
            arguments.putString("DATA_TYPE", dataType);
            fragment.setArguments(arguments);
            loadFragment(fragment, "fragment_patient_document", arguments);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("DOCUMENT", document);
        outState.putString("DATA_TYPE", dataType);
    }
}

/*
 * Builds a screen with a toolbar and a single button. A tap on the button sends an ACTION_VIEW
 * intent for the default site address that Urls resolves, so the user leaves the app for the web
 * site.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alrizo.patient.R;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.fragment.base.BaseFragment;

/**
 * Asks the user to connect a patient account; the button opens the web site, where the account
 * is connected.
 */
public class ConnectPatientAccountFragment extends BaseFragment<MobileResponse<?>> {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_patient_connect_patient_account, container, false);

        // The toolbar goes in the inherited field and becomes the activity's action bar with an up
        // arrow. The casts need the view's context to be an AppCompatActivity, or a
        // ClassCastException is thrown. setSupportActionBar must come first, or
        // getSupportActionBar would not return this toolbar's bar.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_profile_buttons_header);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The click listener is registered through InstrumentationCallbacks, which takes the
        // button and the listener. The intent itself is handed to the inherited
        // startExternalActivity.
        InstrumentationCallbacks.setOnClickListenerCalled(view.findViewById(R.id.fragment_patient_connect_patient_account_button),
                v -> startExternalActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Urls.WebsiteUrl.Companion.get(Urls.WebsiteUrl.DEFAULT_SITE)))));
        return view;
    }
}

/*
 * Shows a fixed informational layout under a toolbar with the e-check-in title and an up arrow. It
 * uses no arguments or data and has no click handling.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.fragment.base.BaseFragment;

/**
 * Tells the patient that e-check-in for the appointment is not open yet.
 */
public class ECheckInInfoFragment extends BaseFragment<MobileResponse<?>> {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_echeckin_info, container, false);

        // The casts below need the hosting context to be an AppCompatActivity. setSupportActionBar
        // must come before getSupportActionBar so that the up arrow is placed on this toolbar.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_echeckin);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return view;
    }
}

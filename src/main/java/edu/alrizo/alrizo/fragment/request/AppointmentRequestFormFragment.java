/*
 * Shows the appointment request form layout with a titled toolbar and an up arrow; it reads no
 * arguments or saved state.
 */
package edu.alrizo.alrizo.fragment.request;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.fragment.base.BaseFragment;

/**
 * The appointment request form screen; it takes no arguments.
 */
public class AppointmentRequestFormFragment extends BaseFragment<MobileResponse<?>>
{
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_appointment_request_form, container, false);

        // toolbar is inherited from BaseFragment; the casts below need an AppCompatActivity host.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_appointment_request_form_title);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }
}

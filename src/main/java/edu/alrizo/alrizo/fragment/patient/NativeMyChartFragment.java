package edu.alrizo.alrizo.fragment.patient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alrizo.patient.R;

/**
 * A screen that hands one feature off to the patient portal (MyChart): while the portal's screen
 * opens, it shows the feature's title over an empty page.
 */
public class NativeMyChartFragment extends EpicSingleSignOnFragment {

    /**
     * The feature's title, shown in the toolbar.
     */
    public String getTitle() {
        return "";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_native_my_chart, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getTitle());
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }
}

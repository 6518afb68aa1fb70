/*
 * The second screen of the scheduling chain takes the chosen location from the arguments and lists
 * that location's appointment reasons by name. A tap starts DirectSchedulingChooseTimeActivity
 * carrying both the location and the reason. The location field, set in onCreate, feeds the
 * toolbar title, the reason list and the click handler.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.activity.patient.DirectSchedulingChooseTimeActivity;
import edu.alrizo.alrizo.adapter.recycler.patient.TwoLineRowAdapter;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.patient.AppointmentReason;
import edu.alrizo.alrizo.model.patient.ScheduleLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Second direct-scheduling step: lists the reasons of the chosen location ("SCHEDULE_LOCATION");
 * a tap moves on to the times for that reason.
 */
public class DirectSchedulingChooseReasonFragment extends BaseFragment<MobileResponse<?>> {

    /**
     * Null when there are no arguments or no "SCHEDULE_LOCATION" entry. In that case the title and
     * the reason list fall back to empty.
     */
    public ScheduleLocation scheduleLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            scheduleLocation = arguments.getParcelable("SCHEDULE_LOCATION");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        // The title is the location's name, or empty text when no location arrived.
        toolbar.setTitle(scheduleLocation != null ? scheduleLocation.getName() : "");
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Falls back to an empty list when the location or its reasons are null, so the adapter
        // never receives null. For example, a location whose getReasons() returns null shows no
        // rows.
        List<AppointmentReason> reasons = scheduleLocation != null && scheduleLocation.getReasons() != null ? scheduleLocation.getReasons() : new ArrayList<>();
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new TwoLineRowAdapter<>(reasons, new TwoLineRowAdapter.RowText<AppointmentReason>() {
            @Override
            public String getTitle(AppointmentReason reason) {
                return reason.getName();
            }

            @Override
            public String getDetail(AppointmentReason reason) {
                return null;
            }
        }, this::onReasonClick));
        return view;
    }

    /**
     * Forwards the location along with the reason, so the later screens still have it. The keys
     * match those DirectSchedulingChooseTimeFragment reads from its arguments, and the position is
     * unused.
     */
    private void onReasonClick(AppointmentReason reason, int position) {
        Intent intent = new Intent(getActivity(), DirectSchedulingChooseTimeActivity.class);
        intent.putExtra("SCHEDULE_LOCATION", scheduleLocation);
        intent.putExtra("SELECTED_REASON", reason);
        startActivity(intent);
    }
}

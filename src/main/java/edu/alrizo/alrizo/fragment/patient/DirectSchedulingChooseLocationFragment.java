/*
 * Reads a list of schedule locations from the fragment arguments in onCreate and shows their names
 * in a RecyclerView. A tap starts DirectSchedulingChooseReasonActivity with the tapped location
 * under "SCHEDULE_LOCATION". onCreate runs before onCreateView, so the adapter is built from the
 * argument list rather than the empty default.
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
import edu.alrizo.alrizo.activity.patient.DirectSchedulingChooseReasonActivity;
import edu.alrizo.alrizo.adapter.recycler.patient.TwoLineRowAdapter;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.patient.ScheduleLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * First direct-scheduling step: lists the locations handed in as "SCHEDULE_LOCATIONS"; a tap
 * moves on to the reasons of that location.
 */
public class DirectSchedulingChooseLocationFragment extends BaseFragment<MobileResponse<?>> {

    /**
     * Starts empty, so the adapter gets a non-null list when there are no arguments or no
     * "SCHEDULE_LOCATIONS" entry. The list object is handed to the adapter as it is.
     */
    public List<ScheduleLocation> locations = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The entry is read once to test for null and again to assign it, so a missing entry keeps
        // the empty default instead of putting null in the field.
        if (arguments != null && arguments.getParcelableArrayList("SCHEDULE_LOCATIONS") != null) {
            locations = arguments.getParcelableArrayList("SCHEDULE_LOCATIONS");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_patient_direct_schedule_choose_location_title);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new TwoLineRowAdapter<>(locations, new TwoLineRowAdapter.RowText<ScheduleLocation>() {
            @Override
            public String getTitle(ScheduleLocation location) {
                return location.getName();
            }

            @Override
            public String getDetail(ScheduleLocation location) {
                // Location rows show only the name, with no detail line.
                return null;
            }
        }, this::onLocationClick));
        return view;
    }

    /**
     * The row position is unused. The location is sent as a Parcelable extra under the key that
     * DirectSchedulingChooseReasonFragment reads from its arguments.
     */
    private void onLocationClick(ScheduleLocation location, int position) {
        Intent intent = new Intent(getActivity(), DirectSchedulingChooseReasonActivity.class);
        intent.putExtra("SCHEDULE_LOCATION", location);
        startActivity(intent);
    }
}

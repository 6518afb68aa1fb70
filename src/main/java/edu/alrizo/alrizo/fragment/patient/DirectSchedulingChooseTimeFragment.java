/*
 * The third screen of the scheduling chain reads the location, the reason and a list of
 * appointment slots from the arguments. Each slot is listed with its long date as title and its
 * time as detail. A tap starts DirectSchedulingReviewAndScheduleActivity with all three values.
 * The fields filled in onCreate feed the toolbar, the list and the click handler.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.activity.patient.DirectSchedulingReviewAndScheduleActivity;
import edu.alrizo.alrizo.adapter.recycler.patient.TwoLineRowAdapter;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.patient.AppointmentReason;
import edu.alrizo.alrizo.model.patient.AppointmentSlot;
import edu.alrizo.alrizo.model.patient.ScheduleLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Third direct-scheduling step: lists the open slots ("APPOINTMENT_SLOTS") for the chosen location
 * and reason; a tap moves on to the review of that slot.
 */
public class DirectSchedulingChooseTimeFragment extends BaseFragment<MobileResponse<?>> {

    public ScheduleLocation scheduleLocation;
    public AppointmentReason selectedReason;
    /**
     * Empty by default, so the adapter still has a list when "APPOINTMENT_SLOTS" is absent.
     */
    public List<AppointmentSlot> slots = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            scheduleLocation = arguments.getParcelable("SCHEDULE_LOCATION");
            selectedReason = arguments.getParcelable("SELECTED_REASON");
            // The entry is read once to test and again to assign, so a missing entry keeps the
            // empty default instead of null.
            if (arguments.getParcelableArrayList("APPOINTMENT_SLOTS") != null) {
                slots = arguments.getParcelableArrayList("APPOINTMENT_SLOTS");
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        // The toolbar shows the chosen reason's name, or empty text when no reason arrived.
        toolbar.setTitle(selectedReason != null ? selectedReason.getName() : "");
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new TwoLineRowAdapter<>(slots, new TwoLineRowAdapter.RowText<AppointmentSlot>() {
            @Override
            public String getTitle(AppointmentSlot slot) {
                // The title is the start date in the device's long date format for its locale. A
                // slot without a start time gets an empty title.
                return slot.getStartDateTime() != null ? DateFormat.getLongDateFormat(getActivity()).format(slot.getStartDateTime()) : "";
            }

            @Override
            public String getDetail(AppointmentSlot slot) {
                // The detail is the start time in the device's 12- or 24-hour setting. A slot
                // without a start time gets null here, unlike the empty-string title.
                return slot.getStartDateTime() != null ? DateFormat.getTimeFormat(getActivity()).format(slot.getStartDateTime()) : null;
            }
        }, this::onSlotClick));
        return view;
    }

    /**
     * The row position is unused. Location and reason are forwarded unchanged under the keys
     * DirectSchedulingReviewAndScheduleFragment reads, and the slot is added under
     * "APPOINTMENT_SLOT".
     */
    private void onSlotClick(AppointmentSlot slot, int position) {
        Intent intent = new Intent(getActivity(), DirectSchedulingReviewAndScheduleActivity.class);
        intent.putExtra("SCHEDULE_LOCATION", scheduleLocation);
        intent.putExtra("SELECTED_REASON", selectedReason);
        intent.putExtra("APPOINTMENT_SLOT", slot);
        startActivity(intent);
    }
}

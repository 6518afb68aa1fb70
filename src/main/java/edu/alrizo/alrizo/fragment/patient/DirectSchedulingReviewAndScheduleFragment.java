/*
 * The last screen of the scheduling chain reads the location, the reason and the slot from the
 * arguments. It writes the location name, the reason name and the slot's date and time into three
 * text views so the user can check the choice.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.patient.AppointmentReason;
import edu.alrizo.alrizo.model.patient.AppointmentSlot;
import edu.alrizo.alrizo.model.patient.ScheduleLocation;

/**
 * Last direct-scheduling step: shows the chosen location, reason and slot for review.
 */
public class DirectSchedulingReviewAndScheduleFragment extends BaseFragment<MobileResponse<?>> {

    /**
     * Each field may be null when the arguments lack its key, and onCreateView checks each one
     * before use.
     */
    public ScheduleLocation scheduleLocation;
    public AppointmentReason selectedReason;
    public AppointmentSlot appointmentSlot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            scheduleLocation = arguments.getParcelable("SCHEDULE_LOCATION");
            selectedReason = arguments.getParcelable("SELECTED_REASON");
            appointmentSlot = arguments.getParcelable("APPOINTMENT_SLOT");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_direct_schedule_review_and_schedule, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_patient_direct_schedule_review_and_schedule_title);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView locationTextView = view.findViewById(R.id.fragment_patient_direct_schedule_review_location_text_view);
        TextView reasonTextView = view.findViewById(R.id.fragment_patient_direct_schedule_review_reason_text_view);
        TextView timeTextView = view.findViewById(R.id.fragment_patient_direct_schedule_review_time_text_view);
        // A missing location or reason leaves its text view empty.
        locationTextView.setText(scheduleLocation != null ? scheduleLocation.getName() : "");
        reasonTextView.setText(selectedReason != null ? selectedReason.getName() : "");
        // Without a slot, or without a start time, the time view keeps whatever text the layout
        // gives it.
        if (appointmentSlot != null && appointmentSlot.getStartDateTime() != null) {
            // Joins the long date and the time with one space, each formatted for the device's
            // locale and time setting. These are the same two parts the slot list showed as title
            // and detail.
            timeTextView.setText(String.format("%s %s",
                    DateFormat.getLongDateFormat(getActivity()).format(appointmentSlot.getStartDateTime()),
                    DateFormat.getTimeFormat(getActivity()).format(appointmentSlot.getStartDateTime())));
        }
        return view;
    }
}

/*
 * Shows a DirectSchedulingReviewAndScheduleFragment for a ScheduleLocation, a selected
 * AppointmentReason and an AppointmentSlot. All three come from the intent extras, then saved
 * state, which takes precedence, and are passed together as the fragment's arguments. Each is
 * written back on save only when non-null, so the same set is rebuilt after recreation.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.model.patient.AppointmentReason;
import edu.alrizo.alrizo.model.patient.AppointmentSlot;
import edu.alrizo.alrizo.model.patient.ScheduleLocation;

import edu.alrizo.alrizo.fragment.patient.DirectSchedulingReviewAndScheduleFragment;
import androidx.core.content.ContextCompat;

public class DirectSchedulingReviewAndScheduleActivity extends BaseActivity {

	private ScheduleLocation scheduleLocation;
	private AppointmentReason selectedReason;
	private AppointmentSlot appointmentSlot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only applied when fragContainer exists.
		if (fragContainer != null) {
			fragContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		}
		// The tag lookup finds a fragment restored after recreation so that only one is ever
		// added.
		fragment = (DirectSchedulingReviewAndScheduleFragment)getSupportFragmentManager().findFragmentByTag("fragment_patient_direct_schedule_review_and_schedule");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			scheduleLocation = extras.getParcelable("SCHEDULE_LOCATION");
			selectedReason = extras.getParcelable("SELECTED_REASON");
			appointmentSlot = extras.getParcelable("APPOINTMENT_SLOT");
		}
		// Saved values replace the extras; any key missing from the saved bundle sets that field
		// to null even if the intent held it.
		if (savedInstanceState != null) {
			scheduleLocation = savedInstanceState.getParcelable("SCHEDULE_LOCATION");
			selectedReason = savedInstanceState.getParcelable("SELECTED_REASON");
			appointmentSlot = savedInstanceState.getParcelable("APPOINTMENT_SLOT");
		}

		// Only a fresh fragment receives the three values; a restored one keeps the arguments it
		// was created with.
		if ( fragment == null ) {
			fragment = new DirectSchedulingReviewAndScheduleFragment();
			Bundle locationBundle = new Bundle();
			locationBundle.putParcelable("SCHEDULE_LOCATION", scheduleLocation);
			locationBundle.putParcelable("SELECTED_REASON", selectedReason);
			locationBundle.putParcelable("APPOINTMENT_SLOT", appointmentSlot);
			addFragmentWithArguments(fragment , "fragment_patient_direct_schedule_review_and_schedule", locationBundle);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Null values are skipped, and reading a skipped key on restore gives null again.
		if (scheduleLocation != null) {
			outState.putParcelable("SCHEDULE_LOCATION", scheduleLocation);
		}
		if (selectedReason != null) {
			outState.putParcelable("SELECTED_REASON", selectedReason);
		}
		if (appointmentSlot != null) {
			outState.putParcelable("APPOINTMENT_SLOT", appointmentSlot);
		}
	}

}

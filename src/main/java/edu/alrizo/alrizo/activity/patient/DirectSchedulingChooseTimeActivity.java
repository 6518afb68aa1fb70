/*
 * Shows a DirectSchedulingChooseTimeFragment for a ScheduleLocation and a selected
 * AppointmentReason, both taken from the intent extras or saved state, with saved state taking
 * precedence. Both values become the fragment's arguments when it is first created and are written
 * back on save, each only when non-null.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.model.patient.AppointmentReason;
import edu.alrizo.alrizo.model.patient.ScheduleLocation;

import edu.alrizo.alrizo.fragment.patient.DirectSchedulingChooseTimeFragment;
import androidx.core.content.ContextCompat;

public class DirectSchedulingChooseTimeActivity extends BaseActivity {

	private ScheduleLocation scheduleLocation;
	private AppointmentReason selectedReason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// White background is only applied when fragContainer is not null.
		if (fragContainer != null) {
			fragContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		}

		fragment = (DirectSchedulingChooseTimeFragment)getSupportFragmentManager().findFragmentByTag("fragment_patient_direct_schedule_choose_time");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			scheduleLocation = extras.getParcelable("SCHEDULE_LOCATION");
			selectedReason = extras.getParcelable("SELECTED_REASON");
		}
		// Read after the extras, so saved values win; a key missing from the saved bundle sets
		// that field to null even if the intent held it.
		if (savedInstanceState != null) {
			scheduleLocation = savedInstanceState.getParcelable("SCHEDULE_LOCATION");
			selectedReason = savedInstanceState.getParcelable("SELECTED_REASON");
		}

		// A restored fragment keeps its original arguments; both values are passed only to a fresh
		// fragment.
		if ( fragment == null ) {
			fragment = new DirectSchedulingChooseTimeFragment();
			Bundle locationBundle = new Bundle();
			locationBundle.putParcelable("SCHEDULE_LOCATION", scheduleLocation);
			locationBundle.putParcelable("SELECTED_REASON", selectedReason);
			addFragmentWithArguments(fragment, "fragment_patient_direct_schedule_choose_time", locationBundle);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each value is written only when set; a missing key reads back as null on restore.
		if (scheduleLocation != null) {
			outState.putParcelable("SCHEDULE_LOCATION", scheduleLocation);
		}
		if (selectedReason != null) {
			outState.putParcelable("SELECTED_REASON", selectedReason);
		}
	}

}

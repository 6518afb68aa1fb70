/*
 * Shows a DirectSchedulingChooseReasonFragment for a ScheduleLocation taken from the intent extras
 * or saved state, with saved state taking precedence. The location becomes the fragment's argument
 * when it is first created and is written back on save, so it survives recreation.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.model.patient.ScheduleLocation;

import edu.alrizo.alrizo.fragment.patient.DirectSchedulingChooseReasonFragment;
import androidx.core.content.ContextCompat;

public class DirectSchedulingChooseReasonActivity extends BaseActivity {

	private ScheduleLocation scheduleLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Only applied when fragContainer exists, so a null view does not stop the screen from
        // opening.
        if (fragContainer != null) {
            fragContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }

		fragment = (DirectSchedulingChooseReasonFragment)getSupportFragmentManager().findFragmentByTag("fragment_patient_direct_schedule_choose_reason");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			scheduleLocation = extras.getParcelable("SCHEDULE_LOCATION");
		}
		// Read after the extras, so the saved location wins; a saved bundle lacking it sets the
		// field to null.
		if (savedInstanceState != null) {
			scheduleLocation = savedInstanceState.getParcelable("SCHEDULE_LOCATION");
		}

        // A restored fragment keeps its original arguments; new ones are built only for a fresh
        // fragment.
        if ( fragment == null ) {
            fragment = new DirectSchedulingChooseReasonFragment();
			Bundle locationBundle = new Bundle();
			locationBundle.putParcelable("SCHEDULE_LOCATION", scheduleLocation);
			addFragmentWithArguments(fragment, "fragment_patient_direct_schedule_choose_reason", locationBundle);
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null location is not written; on restore the missing key gives null again.
		if (scheduleLocation != null) {
			outState.putParcelable("SCHEDULE_LOCATION", scheduleLocation);
		}
	}

}

/*
 * Shows one Appointment in an AppointmentFragment and reports it back when leaving. The e-check-in
 * listener callback launches ECheckInActivity with the appointment, onNewIntent accepts a
 * replacement appointment and change code, and back or up returns the current appointment with
 * that code as the result code before finishing.
 */
package edu.alrizo.alrizo.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import edu.alrizo.library.model.patient.Appointment;
import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.AppointmentFragment;


public class AppointmentActivity extends BaseActivity
		implements AppointmentListeners.ECheckInListener {

	private Appointment appointment;
	/**
	 * Used as the result code in onBackPressed; it starts at 300 and is replaced only by
	 * onNewIntent.
	 */
	private int appointmentChangeCode = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = (AppointmentFragment)getSupportFragmentManager().findFragmentByTag("fragment_patient_appointment");
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
        	appointment = extras.getParcelable("APPOINTMENT");
        }
        if (savedInstanceState != null) {
        	appointment = savedInstanceState.getParcelable("APPOINTMENT");
        }

        if ( fragment == null ) {
            fragment = new AppointmentFragment();
            Bundle appointmentBundle = new Bundle();
            appointmentBundle.putParcelable("APPOINTMENT", appointment);
            addFragmentWithArguments(fragment, "fragment_patient_appointment", appointmentBundle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("APPOINTMENT", appointment);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the toolbar up button through onBackPressed, so leaving that way also sets the
        // result.
        if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public Appointment getAppointment() {
		return appointment;
	}

	// Opens e-check-in for the given appointment
	@Override
	public void onECheckIn(Appointment appointment) {
		final Intent intent = new Intent(this, ECheckInActivity.class);
		// With CLEAR_TOP, an ECheckInActivity already in the task has the activities above it
		// cleared instead of gaining a second copy on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Bundle bundle = new Bundle();
		bundle.putParcelable("APPOINTMENT", appointment);

		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		Bundle extras = intent.getExtras();
		if (extras != null) {
			appointment = extras.getParcelable("APPOINTMENT");
			// The field is replaced even when the new value is null, but the change code only
			// changes when an appointment arrived.
			if (appointment != null) {
				// getInt without a default gives 0 when the key is missing, so the result code
				// becomes 0 in that case.
				appointmentChangeCode = extras
						.getInt("APPOINTMENT_CHANGE_CODE");
			}
		}
	}

	@Override
	public void onBackPressed() {
		final Intent intent = new Intent(this, AppointmentsActivity.class);
		// createBundle comes from the base activity; the appointment is added to what it returns.
		Bundle bundle = createBundle();
		bundle.putParcelable("APPOINTMENT", appointment);
		intent.putExtras(bundle);
		// The result is set before finish() so the caller receives it; super.onBackPressed is not
		// called.
		setResult(appointmentChangeCode, intent);
		finish();
	}

}

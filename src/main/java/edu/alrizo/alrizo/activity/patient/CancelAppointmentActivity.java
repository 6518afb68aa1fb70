/*
 * Shows a CancelAppointmentFragment for an Appointment and, on back, up or fragment finish, moves
 * to one of two screens depending on whether the appointment is now cancelled. onFragmentFinished
 * can mark the appointment cancelled before leaving, so a cancelled appointment goes to
 * AppointmentsActivity with a change code while any other goes back to ChangeAppointmentActivity.
 * The appointment is read from extras, then saved state, and saved again on each save.
 */
package edu.alrizo.alrizo.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import edu.alrizo.library.model.patient.Appointment;
import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.ui.patient.appointments.cancel.CancelAppointmentFragment;
import edu.alrizo.alrizo.ui.patient.appointments.change.ChangeAppointmentActivity;

public class CancelAppointmentActivity extends BaseActivity {

	private Appointment appointment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = (CancelAppointmentFragment)getSupportFragmentManager().findFragmentByTag("fragment_patient_cancel_appointment");
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
        	appointment = extras.getParcelable("APPOINTMENT");
        }
        if (savedInstanceState != null) {
        	appointment = savedInstanceState.getParcelable("APPOINTMENT");
        }

        if ( fragment == null ) {
            fragment = new CancelAppointmentFragment();
            Bundle appointmentBundle = new Bundle();
            appointmentBundle.putParcelable("APPOINTMENT", appointment);
            addFragmentWithArguments(fragment, "fragment_patient_cancel_appointment", appointmentBundle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("APPOINTMENT", appointment);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * isCancelled is called before any null check, so the appointment must be set when this runs.
	 */
	@Override
	public void onBackPressed() {
		//return to all appointments
		if (appointment.isCancelled()) {
			Intent intent = new Intent(this, AppointmentsActivity.class);
			// CLEAR_TOP removes activities above an existing AppointmentsActivity in the task, so
			// this screen does not stay under it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = createBundle();
			bundle.putParcelable("APPOINTMENT", appointment);
			if (appointment != null) {
				// This branch is only entered when isCancelled() was true, so the code written
				// here is 200.
				bundle.putInt(
						"APPOINTMENT_CHANGE_CODE",
						appointment.isCancelled() ? 200 : 300);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}
		//return to change appointment
		else {
			final Intent intent = new Intent(this, ChangeAppointmentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = createBundle();
			bundle.putParcelable("APPOINTMENT", appointment);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		// Finishes after starting the next screen so this one leaves the back stack.
		finish();
	}

	/**
	 * Passing true marks the appointment cancelled so onBackPressed chooses AppointmentsActivity;
	 * passing false leaves the flag as it was, so the route depends on the appointment's existing
	 * state.
	 */
	public void onFragmentFinished(boolean cancelled) {
		if (cancelled) {
			if (appointment != null) {
				appointment.setCancelled(true);
			}
		}
		onBackPressed();
	}

}

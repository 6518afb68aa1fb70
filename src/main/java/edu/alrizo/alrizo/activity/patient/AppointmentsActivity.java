/*
 * Hosts the AppointmentsFragment and holds an optional selected Appointment, which the fragment
 * gets as an argument and can read or clear through the public accessors. The appointment comes
 * from the extras, then saved state, then any later onNewIntent. Every assignment also recomputes
 * appointmentSet, so it always matches whether the appointment is non-null.
 */
package edu.alrizo.alrizo.activity.patient;

import android.content.Intent;
import android.os.Bundle;

import edu.alrizo.library.model.patient.Appointment;
import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.ui.patient.appointments.AppointmentsFragment;

public class AppointmentsActivity extends BaseActivity {
	private Appointment appointment;
	/**
	 * Recomputed from appointment != null at each assignment rather than tracked on its own.
	 */
	private boolean appointmentSet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	appointment = extras.getParcelable("APPOINTMENT");
        	appointmentSet = (appointment != null);
        }
        // Saved state replaces the extras; a bundle without the key sets the appointment to null.
        if ( savedInstanceState != null ) {
        	appointment = savedInstanceState.getParcelable("APPOINTMENT");
        	appointmentSet = (appointment != null);
        }

        fragment = (AppointmentsFragment)getSupportFragmentManager().findFragmentByTag("fragment_patient_appointments");

        if ( fragment == null ) {
            fragment = new AppointmentsFragment();

            Bundle appointmentBundle = new Bundle();
            appointmentBundle.putParcelable("APPOINTMENT", appointment);
            // Arguments are set directly and addFragment is used, rather than
            // addFragmentWithArguments.
            fragment.setArguments(appointmentBundle);

			addFragment(fragment, "fragment_patient_appointments");
        }
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("APPOINTMENT", appointment);
    }

	/**
	 * After this, isAppointmentSet returns false and a later save writes a null appointment.
	 */
	public void clearAppointment() {
		appointment = null;
		appointmentSet = (appointment != null);
    }

	public Appointment getAppointment() {
		return appointment;
	}
	public boolean isAppointmentSet() {
		return appointmentSet;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes getIntent return the new intent; the fragment's arguments are not
		// updated, so it sees the new value only through getAppointment.
		setIntent(intent);
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	appointment = extras.getParcelable("APPOINTMENT");
        	appointmentSet = (appointment != null);
        }
	}

}

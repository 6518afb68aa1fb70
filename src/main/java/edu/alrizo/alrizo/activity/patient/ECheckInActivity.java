/*
 * Shows the e-check-in step that fits an appointment's check-in status. It shows an info fragment
 * when check-in is not yet available, hands off to the web view activity when check-in is not
 * started or in progress, and shows a display fragment once it is completed; any other case closes
 * the activity. The appointment comes in as the "APPOINTMENT" intent extra and is saved under the
 * same key, and saved state wins on recreation. Back and the home button both return to
 * AppointmentActivity with a change code that says whether check-in completed.
 */
package edu.alrizo.alrizo.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import edu.alrizo.library.model.patient.Appointment;
import edu.alrizo.library.model.patient.CheckIn;
import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.fragment.patient.ECheckInDisplayFragment;
import edu.alrizo.alrizo.fragment.patient.ECheckInInfoFragment;
import edu.alrizo.alrizo.utility.logging.Logger;
import androidx.fragment.app.FragmentManager;

/**
 * Activity representing a E-Checkin.
 */
public class ECheckInActivity extends BaseActivity {
    private Appointment appointment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            appointment = intentExtras.getParcelable("APPOINTMENT");
        }

        if (savedInstanceState != null) {
            // Read after the intent extras, so the saved copy replaces the intent's copy when the
            // activity is recreated.
            appointment = savedInstanceState.getParcelable("APPOINTMENT");
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null appointment, a null check-in or a NOT_OFFERED status all reach the finish() at
        // the end without showing anything.
        if (appointment != null && appointment.getCheckIn() != null && appointment.getCheckIn().getStatus() != CheckIn.Status.NOT_OFFERED) {
            if (appointment.getCheckIn().getStatus() == CheckIn.Status.NOT_YET_AVAILABLE) {
                // Looking up by tag reuses the fragment the manager restored after recreation, so
                // a second copy is not stacked on top.
                fragment = (ECheckInInfoFragment) fragmentManager.findFragmentByTag("fragment_patient_echeckin_info");
                if (fragment == null) {
                    fragment = new ECheckInInfoFragment();
                    addFragment(fragment, "fragment_patient_echeckin_info");
                }
            } else if (appointment.getCheckIn().getStatus() == CheckIn.Status.IN_PROGRESS || appointment.getCheckIn().getStatus() == CheckIn.Status.NOT_STARTED) {
                // NOT_STARTED and IN_PROGRESS add no fragment here; the web view activity takes
                // over and this one finishes.
                openWebViewCheckIn(appointment);
            } else if (appointment.getCheckIn().getStatus() == CheckIn.Status.COMPLETED) {
                fragment = (ECheckInDisplayFragment) fragmentManager.findFragmentByTag("fragment_patient_echeckin_display");
                if (fragment == null) {
                    fragment = new ECheckInDisplayFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("APPOINTMENT", appointment);
                    // Unlike the info fragment, the display fragment gets the appointment in its
                    // arguments.
                    addFragment(fragment, "fragment_patient_echeckin_display", bundle);
                }
            } else {
                // Reached for any status not handled above; the activity logs it and closes.
                Logger.log(ECheckInActivity.class.getName(), "Invalid appointment Echeckin status. Unable to process.");
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("APPOINTMENT", appointment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            // The home button is routed through onBackPressed, which starts AppointmentActivity
            // and finishes; the item is then still passed to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Open a web view to handle the processing of the E-Checkin. Closes out the current activity.
     *
     * @param appointment The appointment to process E-Checkin for.
     */
    private void openWebViewCheckIn(Appointment appointment) {
        Intent webIntent = new Intent(this, ECheckInWebViewUrlActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("APPOINTMENT", appointment);
        webIntent.putExtras(extras);
        // Finishing here takes this activity out of the back stack, so backing out of the web view
        // does not land on it.
        finish();
        startActivity(webIntent);
    }

    @Override
    public void onBackPressed() {
        Intent appointmentActivityIntent = new Intent(this, AppointmentActivity.class);
        // CLEAR_TOP brings an AppointmentActivity already in the task forward and drops the
        // activities above it.
        appointmentActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putParcelable("APPOINTMENT", appointment);
        if (appointment != null && appointment.getCheckIn() != null) {
            // 200 means the check-in is COMPLETED and 300 covers every other status; the key is
            // left out when the appointment or check-in is null.
            bundle.putInt("APPOINTMENT_CHANGE_CODE", appointment.getCheckIn().getStatus() == CheckIn.Status.COMPLETED ? 200 : 300);
        }
        appointmentActivityIntent.putExtras(bundle);
        startActivity(appointmentActivityIntent);
        finish();
    }
}

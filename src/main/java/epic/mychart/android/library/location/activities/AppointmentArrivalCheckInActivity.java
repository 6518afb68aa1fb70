package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import org.jetbrains.annotations.NotNull;

import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.fragments.AppointmentArrivalCheckInFragment;
import epic.mychart.android.library.location.models.CheckInData;

/**
 * An activity for hosting the arrival check-in flows.
 */
public class AppointmentArrivalCheckInActivity extends AppointmentArrivalActivity {

    /**
     * Both fields are filled only from the launch intent; onCreate finishes the activity if either
     * is missing.
     */
    private PatientContext patientContext;
    private CheckInData checkInData;

    /**
     * Makes an intent for starting an {@link AppointmentArrivalCheckInActivity} with the given context
     * @param context The context to use to create the intent
     * @param patientContext The patient context in which to do the check-in workflow
     * @param checkInData The {@link CheckInData} to complete the check-in for
     * @return An intent that can be passed to {@link Context#startActivity}
     */
    public static Intent createIntent(Context context, PatientContext patientContext, CheckInData checkInData) {
        // The extra keys must match those read in readIntentExtras.
        Intent intent = new Intent(context, AppointmentArrivalCheckInActivity.class);
        intent.putExtra("patientContext", patientContext);
        intent.putExtra("checkInData", checkInData);
        return intent;
    }

    /**
     * Absent extras leave the fields null, which makes onCreate finish the activity.
     */
    @Override
    public void readIntentExtras(Intent intent) {
        if (intent.hasExtra("patientContext")) {
            patientContext = intent.getParcelableExtra("patientContext");
        }
        if (intent.hasExtra("checkInData")) {
            checkInData = intent.getParcelableExtra("checkInData");
        }
    }

    @NotNull
    @Override
    public Fragment createArrivalFragment() {
        return AppointmentArrivalCheckInFragment.newInstance(patientContext, checkInData);
    }

    /**
     * The patient context doubles as the user context, so the theme comes from the patient's
     * organization.
     */
    @Override
    public UserContext getUserContext() {
        return patientContext;
    }

    @Override
    public void onCheckInCancelled() {
        AppointmentLocationManager.CheckInListener checkInListener = AppointmentLocationManager.getCheckInListener();
        if (checkInListener != null) {
            checkInListener.didCancelCheckInWorkflow();
        }
    }

    @Override
    public boolean allowPopUpInterruptions() {
        return false;
    }

    /**
     * super.onCreate has already read the extras and created the check-in fragment before this
     * check. With missing data the activity is finished afterwards, and the fragment's own
     * bindContent also finishes on null data.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (patientContext == null || checkInData == null) {
            finish();
        }
    }

    /**
     * Runs however the flow ends: it clears the in-progress flag and marks monitoring as started.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppointmentLocationManager.setUpdateInProgress(false);
        AppointmentLocationManager.setMonitoringStarted(true);
    }
}

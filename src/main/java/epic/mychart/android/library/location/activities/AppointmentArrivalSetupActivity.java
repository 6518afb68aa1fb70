package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.location.AppointmentArrivalLauncher;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.fragments.AppointmentArrivalOnboardingFragment;
import epic.mychart.android.library.location.fragments.AppointmentArrivalPermissionsFragment;
import epic.mychart.android.library.location.interfaces.ArrivalSetupCallbacks;
import epic.mychart.android.library.utilities.LocationUtil;

/**
 * An Activity to manage the setup of the appointment arrival experience.
 */
public class AppointmentArrivalSetupActivity extends AppointmentArrivalActivity implements ArrivalSetupCallbacks {
    private UserContext userContext;

    /**
     * Returns null unless access is allowed or is blocked only by a setting or permission the
     * setup flow can still resolve.
     */
    public static Intent createIntent(Context context, UserContext userContext) {
        Intent intent = null;
        AccessResult accessResult = AppointmentLocationManager.checkArrivalAccess(context);
        if (accessResult == AccessResult.ACCESS_ALLOWED || accessResult == AccessResult.FEATURE_SETTING_DISABLED
                || accessResult == AccessResult.MISSING_APP_PERMISSION) {
            intent = new Intent(context, AppointmentArrivalSetupActivity.class);
            intent.putExtra("userContext", userContext);
        }
        return intent;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 3101 is the request code whose result can change the permission setting.
        if (requestCode == 3101) {
            // The permission setting may have changed; let listeners re-check it.
            BroadcastManager.sendLocalBroadcast(this,
                    "epic.mychart.android.library.broadcast.AppointmentArrivalSetupActivity#ACTION_PERMISSION_SETTING_CHANGED");
        }
        // The base class still handles every result, including this one.
        super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void readIntentExtras(Intent intent) {
        userContext = (UserContext) intent.getParcelableExtra("userContext");
    }

    @Override
    public void handleReminderChoice(boolean shouldRequestPermissions) {
        // Accepting starts the arrival updates; declining stops them and tells the user.
        AppointmentArrivalLauncher.applyArrivalSetting(this, shouldRequestPermissions);
    }

    @Override
    public Fragment createArrivalFragment() {
        // Shows the permissions step first when location permission is still required; otherwise
        // goes straight to the onboarding step.
        if (!LocationUtil.isBackgroundLocationAllowed()) {
            return AppointmentArrivalPermissionsFragment.newInstance(userContext);
        } else {
            return AppointmentArrivalOnboardingFragment.Companion.newInstance(userContext);
        }
    }

    @Override
    public UserContext getUserContext() {
        return userContext;
    }

    @Override
    public void onDecline() {
        handleReminderChoice(false);
    }

    /**
     * Backing out of the setup leaves the arrival settings as they were.
     */
    @Override
    public void onCheckInCancelled() {
    }
}

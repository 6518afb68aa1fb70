package epic.mychart.android.library.location.interfaces;

import com.brivitra.patientengagement.core.session.UserContext;

/**
 * What the appointment arrival setup steps ask of the screen that hosts them.
 */
public interface ArrivalSetupCallbacks {
    /**
     * The user chose whether to be reminded on arrival; true turns the feature on, false turns it
     * off.
     */
    void handleReminderChoice(boolean shouldRequestPermissions);

    /**
     * @return the user the setup is for
     */
    UserContext getUserContext();

    /**
     * The user declined the setup.
     */
    void onDecline();
}

package epic.mychart.android.library.appointments;

/**
 * Provide some sort of action upon confirmation alert that requires user acknowledgement.
 *
 * e.g. Going off the waitlist.
 */
public interface ActionCallback {
    /**
     * Runs once the user confirms the alert.
     */
    void onConfirmed();
}

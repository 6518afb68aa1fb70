package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;

/**
 * An interface responsible for receiving events such as a webview check-in workflow action being finished (such as a
 * panel closing) or the user canceling the check in workflow.
 */
public interface IWPAppointmentArrivalCheckInListener {
    /**
     * Triggered when the user canceled out of the check in workflow.
     */
    void didCancelCheckInWorkflow();

    /**
     * Triggered when the user finished the check in workflow action or if the webview
     * does not load or there is no action to entering the user to complete.
     *
     * @param appointmentArrivalStatus The appointmentArrivalStatus that the user completed
     */
    void didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus appointmentArrivalStatus);
}

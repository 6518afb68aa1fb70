/*
 * Checks that the wait-list callbacks of AppointmentActionsViewModel reach the listener given to
 * setTarget, and which listener method each one calls. RecordingListener appends a short tag per
 * call and keeps the last ServiceResponse, so a test can assert both the order of calls and that a
 * response is passed through as the same object. A later setTarget with an object that is not a
 * Listener leaves the earlier listener in place.
 */
package epic.mychart.android.library.appointments.ViewModels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.ServiceResponse;

public class AppointmentActionsViewModelTest {

    /**
     * Every method appends its tag, so any unexpected call shows up in the final list.
     */
    private static class RecordingListener implements AppointmentActionsViewModel.Listener {
        final List<String> calls = new ArrayList<>();
        /**
         * Holds the response from the latest action or secondary call only.
         */
        ServiceResponse response;

        @Override public void onOpenDetails(Appointment appointment) { calls.add("openDetails"); }
        @Override public void onActionSelected(ServiceResponse r) { calls.add("action"); response = r; }
        @Override public void onShareDetails(String earlyArrivalReason, String timeToArrive) { calls.add("share"); }
        @Override public void onBack() { calls.add("back"); }
        @Override public void onSecondaryActionSelected(ServiceResponse r) { calls.add("secondary"); response = r; }
        @Override public void onCancelDirect(Appointment appointment) { calls.add("cancelDirect"); }
        @Override public void onRequestCancellation(Appointment appointment) { calls.add("requestCancellation"); }
        @Override public void onCallToCancel(Appointment appointment) { calls.add("callToCancel"); }
        @Override public void onCancelOrReschedule(Appointment appointment) { calls.add("cancelOrReschedule"); }
        @Override public void onCancelUnavailable(Appointment appointment) { calls.add("cancelUnavailable"); }
        @Override public void onReschedule(Appointment appointment) { calls.add("reschedule"); }
        @Override public void onParticipantsClicked(Appointment appointment) { calls.add("participants"); }
    }

    @Test
    public void waitListCallbacksReachTheSectionListener() {
        AppointmentActionsViewModel viewModel = new AppointmentActionsViewModel();
        RecordingListener listener = new RecordingListener();
        viewModel.setTarget(listener);

        ServiceResponse addError = new ServiceResponse();
        // A failed wait-list change goes to onActionSelected with the same response object.
        viewModel.onWaitListFailed(addError);
        assertSame(addError, listener.response);

        ServiceResponse removeError = new ServiceResponse();
        // A wait-list error goes to onSecondaryActionSelected instead.
        viewModel.onWaitListError(removeError);
        assertSame(removeError, listener.response);

        // A successful change ends in onBack.
        viewModel.onWaitListChanged();

        // Exactly three calls in this order; any other callback would have added a tag.
        assertEquals("[action, secondary, back]", listener.calls.toString());
    }

    @Test
    public void targetOfAnotherTypeKeepsTheListener() {
        AppointmentActionsViewModel viewModel = new AppointmentActionsViewModel();
        RecordingListener listener = new RecordingListener();
        viewModel.setTarget(listener);
        // A String is not a Listener, so this must neither replace nor clear the target.
        viewModel.setTarget("not a listener");

        viewModel.onWaitListChanged();

        // Only back is recorded, by the listener set first.
        assertEquals("[back]", listener.calls.toString());
    }
}

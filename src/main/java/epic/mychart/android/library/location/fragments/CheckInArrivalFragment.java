/*
 * Shows the patient's arrival outcome after a check-in request and lets them either open eCheck-In
 * or dismiss the screen. newInstance stores the user context, check-in data and check-in response
 * in the arguments. bindContent, called by the base class during view creation, reads them back
 * and picks the images, texts and primary action from the response's arrival status. Pressing the
 * primary button marks the screen handled, then either runs an eCheck-In deep link or refreshes
 * location monitoring and broadcasts an arrival-status change, and finally finishes the activity.
 * If the fragment is destroyed without that press, onDestroy sends the same refresh and broadcast.
 */
package epic.mychart.android.library.location.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.appointments.Services.CheckInAppointmentResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WebPortalDeepLink;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.Optional;

/**
 * A fragment that tells a patient about their arrival status, and may offer a link to eCheck-In.
 * Use the {@link CheckInArrivalFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CheckInArrivalFragment extends BaseArrivalInfoFragment {

    /**
     * Set by handleAction; once it is true, onDestroy sends no refresh or broadcast.
     */
    private boolean isHandled;
    /**
     * True once the overlay swap animation has started. It is restored in onCreate from saved
     * state, so a recreated view sets the final image directly.
     */
    private boolean hasAnimated;


    public CheckInArrivalFragment() {
        // Required empty public constructor
    }



    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param checkInData     used to look up the patient and appointment.

     * @return A new instance of fragment CheckInArrivalFragment.
     */
    public static CheckInArrivalFragment newInstance(UserContext userContext, CheckInData checkInData, CheckInAppointmentResponse checkInResponse) {
        // The user context goes in through createArguments so the base class can read it under its
        // own key; both parcelables are stored next to it.
        CheckInArrivalFragment fragment = new CheckInArrivalFragment();
        Bundle args = BaseArrivalInfoFragment.createArguments(userContext);
        args.putParcelable(ARG_CHECK_IN_DATA_NAME, checkInData);
        args.putParcelable(ARG_CHECK_IN_RESPONSE_NAME, checkInResponse);

        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_CHECK_IN_DATA_NAME = "checkInData";
    private static final String ARG_CHECK_IN_RESPONSE_NAME = "checkInResponse";

    /**
     * The clicked view is not used; only the flag captured in bindContent decides the action.
     */
    private void onPrimaryClick(boolean doEcheckIn, View view) {
        handleAction(doEcheckIn);
    }

    /**
     * Refreshes appointment location monitoring and then sends a local broadcast with the
     * arrival-status-changed action. onDestroy uses it when the button was not pressed.
     */
    private static void notifyArrivalStatusChanged(Context context) {
        AppointmentLocationManager.refreshMonitoring(context);

        // Inform anyone who might be listening.
        BroadcastManager.sendLocalBroadcast(
                context,
                "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED"
        );
    }

    private void handleAction(boolean doEcheckIn) {
        // Set first, so the onDestroy that follows finishActivity does not notify a second time.
        isHandled = true;

        // eCheck-In runs only when it was requested and both check-in data and a context exist.
        // Otherwise the dismiss path runs, even if doEcheckIn was true.
        if (doEcheckIn && getCheckInData() != null && getContext() != null) {
            // The appointment CSN from the check-in data builds the eCheck-In deep link, and the
            // patient's index is added as the patientIndex query parameter; for example, index 2
            // gives patientIndex=2.
            String deepLinkUrl = new WPAPIActivityIdentifier.EcheckIn(getCheckInData().getCsn(), false).deepLinkUrl();
            WebPortalDeepLink deepLink = new WebPortalDeepLink(deepLinkUrl).addQueryParam("patientIndex",
                    String.valueOf(getCheckInData().getPatient().getPatientIndex()));
            DeepLinkManager.executeDeepLink(this.getContext(), deepLink);
        } else {
            // Performs the same refresh and broadcast as notifyArrivalStatusChanged; the broadcast
            // is skipped when the fragment has no context.
            AppointmentLocationManager.refreshMonitoring(getContext());

            // Inform anyone who might be listening.
            Optional.ofNullable(getContext()).ifPresent(CheckInArrivalFragment::broadcastArrivalStatus);
        }

        // Both paths end the hosting activity, if the fragment is still attached to one.
        finishActivity();
    }

    private static void broadcastArrivalStatus(Context context) {
        BroadcastManager.sendLocalBroadcast(context,
                "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED");
    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    // region Getters and Setters

    private CheckInData getCheckInData() {
        // Without arguments, the component host is asked to close this fragment and null is
        // returned; bindContent then finishes the activity.
        if (getArguments() == null) {
            componentHost.closeComponentFragment(getId());
            return null;
        }
        return (CheckInData) getArguments().getParcelable(ARG_CHECK_IN_DATA_NAME);
    }

    private CheckInAppointmentResponse getCheckInResponse() {
        if (getArguments() == null) {
            componentHost.closeComponentFragment(getId());
            return null;
        }
        return getArguments().getParcelable(ARG_CHECK_IN_RESPONSE_NAME);
    }

    @Override
    public void bindContent() {
        CheckInData checkInData = getCheckInData();
        CheckInAppointmentResponse responseData = getCheckInResponse();
        // If either piece is missing, the screen ends before any view is populated.
        if (checkInData == null || responseData == null) {
            finishActivity();
            return;
        }
        @DrawableRes int secondImageResId;
        String title;
        String description;
        String positive;
        String negative = null;
        String neutral = null;

        // eCheck-In is offered only when all four conditions hold: the response asks for it, the
        // patient has the ECHECKIN security point, the mobile-optimized web app is enabled, and
        // the status is not SIT_DOWN. In the SIT_DOWN case it is therefore always false.
        boolean isEcheckinEnabled = responseData.getPromptForCheckin() &&
                ProxyUser.hasSecurityPointForPatient("ECHECKIN", checkInData.getPatient())
                && WebAppHelper.isMobileOptimizedWebEnabled() && responseData.getArrivalStatus() != CheckInAppointmentResponse.ArrivalStatus.SIT_DOWN;
        // SIT_DOWN shows a green check with a checked-in message and an OK button. Any other
        // status shows a blue arrow under an extra-steps title, with the eCheck-In message and
        // button when eCheck-In is enabled, and a default message with OK otherwise.
        switch (responseData.getArrivalStatus()) {

            case SIT_DOWN:
                secondImageResId = R.drawable.greencheck_with_shadow;
                description = getString(R.string.wp_appointment_arrival_nextstep_checkedin_message);
                positive = getString(R.string.wp_generic_ok);
                title = getString(R.string.wp_appointment_arrival_nextstep_title);
                break;
            default:
                secondImageResId = R.drawable.bluearrow_with_shadow;
                title = getString(R.string.wp_appointment_arrival_next_step_extra_steps_title);
                if (isEcheckinEnabled) {
                    // The organization's custom name for eCheck-In is formatted into both the
                    // message and the button label.
                    description = getString(R.string.wp_appointment_arrival_next_step_echeckin_message,
                            CustomStrings.getStringValue(getContext(), CustomStrings.StringType.ECHECKIN));
                    positive = getString(R.string.wp_appointment_arrival_echeckin_yes,
                            CustomStrings.getStringValue(getContext(), CustomStrings.StringType.ECHECKIN));
                } else {
                    description = getString(R.string.wp_appointment_arrival_nextstep_default_message);
                    positive = getString(R.string.wp_generic_ok);
                }
                break;
        }

        // Non-blank next-step instructions from the response replace whatever description the
        // switch picked, for every status.
        description = !StringUtils.isNullOrWhiteSpace(responseData.getPatientNextStepInstructions()) ?
                responseData.getPatientNextStepInstructions() :
                description;

        // Negative and neutral stay null, so populateContent hides both buttons and only the
        // primary one shows.
        populateContent(title, description, positive, negative, neutral);

        setImageResource2(R.drawable.calendar_with_shadow);
        // After recreation with hasAnimated restored as true, the final image is set directly
        // instead of replaying the pin-to-status animation.
        if (hasAnimated) {
            setOverlayImageResource(secondImageResId);
        } else {
            animateOverlayImage(R.drawable.locationpin_with_shadow, secondImageResId);
            hasAnimated = true;
        }

        // The enable flag is copied into an effectively final local for the lambda, so a click
        // opens eCheck-In only when it was offered.
        final boolean usePrimaryButton = isEcheckinEnabled;
        setButtonListeners(view -> onPrimaryClick(usePrimaryButton, view), null, null);
    }
    // endregion

    // region Lifecycle Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the flag is restored before bindContent reads it.
        if (savedInstanceState != null && savedInstanceState.containsKey("hasAnimatedKey")) {
            hasAnimated = savedInstanceState.getBoolean("hasAnimatedKey");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nothing is sent when the fragment no longer has a context.
        if (!isHandled) {
            // Closed without pressing the button: still signal that the status is changing.
            Optional.ofNullable(getContext()).ifPresent(CheckInArrivalFragment::notifyArrivalStatusChanged);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putBoolean("hasAnimatedKey", hasAnimated);
    }


}

package com.brivitra.patientengagement.shareeverywhere;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A {@link Fragment} used to display a ShareEverywhere Token
 */
public class ShareEverywhereTokenFragment extends Fragment {

    /**
     * Interface to determine the callbacks that will be delivered.
     */
    public interface TokenFragmentListener {
        /**
         * The user dismissed the token fragment.
         * @param token The ShareEverywhere token
         */
        void onShareTokenDismissed(String token);
        /**
         * The token expired.
         * @param token The ShareEverywhere token
         */
        void onShareTokenExpired(String token);
    }

    /**
     * Argument keys; a recreated fragment reads its values back from these and not from the
     * fields.
     */
    private static final String ARG_SHARE_TOKEN = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_SHARE_TOKEN";
    private static final String ARG_EXPIRATION = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_EXPIRATION";
    private static final String ARG_ACCESSOR_NAME = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_ACCESSOR_NAME";
    private static final String ARG_PATIENT_CONTEXT = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_PATIENT_CONTEXT";

    private String mToken = null;
    private Date mExpiration = null;
    private String mAccessorName = null;
    private PatientContext mPatientContext = null;
    private TokenFragmentListener mListener;
    private CoreButton mDismissButton;
    private CountDownTimer mExpirationTimer;

    /**
     * Sets a {@link TokenFragmentListener} to receive callbacks for this fragment.
     * @param listener The listener to notify
     */
    public void setListener(TokenFragmentListener listener) {
        mListener = listener;
    }

    public static ShareEverywhereTokenFragment newInstance(String token, Date expiration, String accessorName, PatientContext patientContext) {
        ShareEverywhereTokenFragment fragment = new ShareEverywhereTokenFragment();
        // Bundle up our arguments
        Bundle arguments = new Bundle();
        arguments.putString(ARG_SHARE_TOKEN, token);
        arguments.putSerializable(ARG_EXPIRATION, expiration);
        arguments.putString(ARG_ACCESSOR_NAME, accessorName);
        arguments.putParcelable(ARG_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve our arguments only if the states are empty
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The null checks keep values already set on this instance; after recreation the
            // fields are null and are reloaded from the arguments.
            if (mToken == null) {
                mToken = arguments.getString(ARG_SHARE_TOKEN);
            }

            if (mExpiration == null) {
                mExpiration = (Date) arguments.getSerializable(ARG_EXPIRATION);
            }

            if (mAccessorName == null) {
                mAccessorName = arguments.getString(ARG_ACCESSOR_NAME);
            }

            if (mPatientContext == null) {
                mPatientContext = arguments.getParcelable(ARG_PATIENT_CONTEXT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_sew2_token_fragment, container, false);
        // Assumes a patient context was passed to newInstance; a null one throws here.
        if (mPatientContext.getOrganization() != null) {
            rootView.setBackgroundColor(mPatientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        MyChartTextView instructionsTextView = rootView.findViewById(R.id.wp_share_everywhere_token_instructions);
        instructionsTextView.setText(buildInstructionsText());

        MyChartTextView token = rootView.findViewById(R.id.wp_share_everywhere_share_token);
        token.setText(mToken);

        mDismissButton = rootView.findViewById(R.id.wp_share_everywhere_dismiss_token_button);
        mDismissButton.setType(CoreButton.ButtonType.STANDARD);
        mDismissButton.setTone(ButtonTone.NEGATIVE);
        InstrumentationCallbacks.setOnClickListenerCalled(mDismissButton, this::onDismissClicked);

        return rootView;
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();

        // The timer stops while paused and a fresh one is built on resume from the expiration
        // time, so time spent paused still counts down.
        cancelExpirationTimer();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();

        // Remaining time is measured again against the wall clock each resume, so the countdown
        // stays tied to mExpiration.
        startExpirationTimer();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();

        final MyChartTextView titleTextView = getView().findViewById(R.id.wp_share_everywhere_token_title);
        titleTextView.post(new Runnable() {
            @Override
            public void run() {
                // Move accessibility focus to the title once it has been laid out.
                titleTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        });

        ImageView [] icons = {
                getView().findViewById(R.id.wp_share_everywhere_token_icon)
        };
        for (ImageView icon : icons) {
            Drawable d = getContext().getResources().getDrawable(R.drawable.wp_icon_share);
            // Assumes a theme exists for the current organization; here it is not checked for
            // null.
            UiUtil.colorifyDrawable(d, ContextProvider.getThemeForCurrentOrganization().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            icon.setImageDrawable(d);
        }
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    /**
     * A static way to have full access to a ShareEverywhereTokenFragment.
     *
     * @param fragment The ShareEverywhereTokenFragment in question.
     * @return The {@link String} token from the fragment, or null.
     */
    public static String getTokenOf(ShareEverywhereTokenFragment fragment){
        return fragment.mToken;
    }

    /**
     * A static way to have full access to a ShareEverywhereTokenFragment.
     *
     * @param fragment The ShareEverywhereTokenFragment in question.
     * @return The {@link TokenFragmentListener} listener from the fragment, or null.
     */
    public static TokenFragmentListener getListenerOf(ShareEverywhereTokenFragment fragment){
        return fragment.mListener;
    }

    /**
     * A static way to have full access to a ShareEverywhereTokenFragment.
     * Will update the token expiration {@link MyChartTextView}.
     *
     * @param fragment The ShareEverywhereTokenFragment in question.
     * @param millisRemaining The time remaining until the expiration
     */
    public static void updateExpirationTextOf(ShareEverywhereTokenFragment fragment, long millisRemaining) {
        fragment.updateExpirationText(millisRemaining);
    }

    private void onDismissClicked(View view) {
        notifyDismissed();
    }

    /**
     * Convenience method to notify the listener that the fragment is dismissed.
     */
    public void notifyDismissed() {
        if (mListener != null) {
            mListener.onShareTokenDismissed(mToken);
        }
    }

    /**
     * Builds the instructions text for the share token by blending the accessor name and href.
     * @return The blended instructions text
     */
    private SpannableStringBuilder buildInstructionsText() {
        int SHARE_EVERYWHERE_HREF_LENGTH = 23;
        String instructionsText = "";
        // Without a context the text stays empty, indexOf returns -1, and the span range -1..22
        // makes setSpan throw.
        if (getContext() != null) {
            instructionsText = StringUtils.getBidiStringFromResources(getContext(), R.string.wp_share_everywhere_active_token_instructions, mAccessorName, "www.shareeverywhere.com");
        }

        SpannableStringBuilder instructionsSpannableString = new SpannableStringBuilder(instructionsText);
        // The span covers only the first place the host appears in the localized text.
        int startIndex = instructionsText.indexOf("www.shareeverywhere.com");
        int endIndex = startIndex + SHARE_EVERYWHERE_HREF_LENGTH;

        int textColor = getContext().getResources().getColor(R.color.wp_share_everywhere_token_card_color);
        instructionsSpannableString.setSpan(new ForegroundColorSpan(textColor), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        instructionsSpannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return instructionsSpannableString;
    }

    /**
     * Updates the expiration text based on the given remaining time, formatted as "minutes:seconds".
     * @param millisRemaining time (in ms) remaining for the token to be expired
     */
    private void updateExpirationText(long millisRemaining) {
        // Minutes are not capped, so 3,725,000 ms shows as "62:05".
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millisRemaining);
        // Only the seconds left over after whole minutes: 125,000 ms gives 2 minutes and 5
        // seconds, "2:05".
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millisRemaining) % TimeUnit.MINUTES.toSeconds(1));

        // Locale.US keeps the digits ASCII whatever the device language.
        String formattedTimeText = String.format(Locale.US, "%d:%02d", minutes, seconds);

        String expirationText = getContext().getString(R.string.wp_share_everywhere_token_expiration, formattedTimeText);
        MyChartTextView expirationTextView = getView().findViewById(R.id.wp_share_everywhere_share_token_expiration);
        expirationTextView.setText(expirationText);
    }

    /**
     * Sets / starts the expiration timer for the ShareEverywhere token that will make it expire when elapsed.
     */
    private void startExpirationTimer() {
        Date current = new Date();
        // Negative once the token has passed its expiry; the text then shows a negative time.
        long remainingTime = mExpiration.getTime() - current.getTime();

        updateExpirationText(remainingTime);

        // Ticks every second; CountDownTimer calls onFinish when the time runs out, including
        // right away if the time is already zero or negative.
        mExpirationTimer = new CountDownTimer(remainingTime, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onFinish() {
                // Reads the listener when the timer finishes, so a listener set after the timer
                // started still hears of the expiry.
                TokenFragmentListener listener = getListenerOf(ShareEverywhereTokenFragment.this);
                if (listener != null) {
                    listener.onShareTokenExpired(getTokenOf(ShareEverywhereTokenFragment.this));
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                updateExpirationTextOf(ShareEverywhereTokenFragment.this, millisUntilFinished);
            }
        };
        mExpirationTimer.start();
    }

    /**
     * Cancels the share token expiration timer.
     */
    private void cancelExpirationTimer() {
        if (mExpirationTimer != null) {
            mExpirationTimer.cancel();
            // Cleared so that a second cancel does nothing.
            mExpirationTimer = null;
        }
    }
}

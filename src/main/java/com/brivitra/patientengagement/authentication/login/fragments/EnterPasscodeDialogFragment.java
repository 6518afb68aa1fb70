/*
 * Shows a dialog with a ten-key pad for entering a passcode of PASSCODE_MAX_LENGTH digits, and
 * checks it against the hosting application's passcode login. Digit buttons append through
 * enterNumber and the clear button removes the last digit. Reaching the full length triggers
 * onPasscodeEntered, which calls tryPasscodeLogin and reports success or lockout to the listener
 * set by setOnPasscodeListener. The org ID travels in the argument bundle built by getInstance, so
 * instances should be created there. A listener must be set before a full passcode is entered,
 * because both the success path and the out-of-attempts path call it directly.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.ui.MyChartTextView;

/**
 * DialogFragment to enter four-digit passcode.
 */

public class EnterPasscodeDialogFragment extends DialogFragment {

    /**
     * Argument keys written by getInstance; getOrgId reads the org ID back with ORG_ID_KEY.
     */
    private static final String TINT_COLOR_KEY = "tintColorKey";
    private static final String ORG_ID_KEY = "orgIdKey";

    /**
     * Both enterNumber's guard and its submit check compare against this length, so entry stops at
     * the fourth digit and submits on it.
     */
    public static int PASSCODE_MAX_LENGTH = 4;
    /**
     * Covers only the two final outcomes; a wrong passcode with attempts remaining is handled
     * inside the dialog.
     */
    public interface IPasscodeListener {
        void onPasscodeSuccess(String username, String loginToken);
        void onPasscodeOutOfAttempts();
    }

    private MyChartTextView _promptTextView;
    private MyChartTextView _passcodeEntry;
    private IPasscodeListener _listener;

    /**
     * Each id is looked up in Passcode_Layout and wired to enterNumber, which maps the clicked id
     * back to its digit.
     */
    private static final int[] BUTTON_IDS = {
            R.id.Passcode_Button0,
            R.id.Passcode_Button1,
            R.id.Passcode_Button2,
            R.id.Passcode_Button3,
            R.id.Passcode_Button4,
            R.id.Passcode_Button5,
            R.id.Passcode_Button6,
            R.id.Passcode_Button7,
            R.id.Passcode_Button8,
            R.id.Passcode_Button9
    };

    /**
     * Called from onCreateDialog on the freshly inflated view, so all lookups run before the
     * dialog is shown.
     */
    private void bindView(View rootView)
    {
        RelativeLayout layout = rootView.findViewById(R.id.Passcode_Layout);
        _promptTextView = rootView.findViewById(R.id.Passcode_Prompt);
        _promptTextView.setText(R.string.wp_login_passcode_prompt);
        _passcodeEntry = rootView.findViewById(R.id.Passcode_Text);
        ImageButton clearButton = rootView.findViewById(R.id.Passcode_Button_Clear);

        InstrumentationCallbacks.setOnClickListenerCalled(clearButton, v -> clearNumber());
        // The password variation masks the entered digits.
        _passcodeEntry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        for (int id : BUTTON_IDS) {
            View button = layout.findViewById(id);
            InstrumentationCallbacks.setOnClickListenerCalled(button, v -> enterNumber(v));
        }
    }

    private void clearNumber()
    {
        String oldNumberEntry = _passcodeEntry.getText().toString();
        // An empty entry returns early, because substring(0, -1) would throw.
        if (oldNumberEntry.length() == 0) {
            return;
        }

        String newPasscodeEntry = oldNumberEntry.substring(0, oldNumberEntry.length() - 1);
        _passcodeEntry.setText(newPasscodeEntry);
    }

    private void clearPasscode()
    {
        // new Handler() binds to the calling thread's looper, the main thread here, so the full
        // entry stays visible for 300 ms before it is emptied.
        Handler handler = new Handler();
        handler.postDelayed(() -> _passcodeEntry.setText(""), 300);
    }

    private void enterNumber(View buttonView)
    {
        String oldNumberEntry = _passcodeEntry.getText().toString();
        // Presses made while the field is full are ignored, for example during the 300 ms before
        // clearPasscode empties it after a wrong entry.
        if (oldNumberEntry.length() >= PASSCODE_MAX_LENGTH) {
            return;
        }

        int id = buttonView.getId();
        // An id outside the chain leaves the empty string, so nothing is appended.
        String numberToAdd = "";
        if(id == R.id.Passcode_Button0) {
            numberToAdd = "0";
        } else if(id == R.id.Passcode_Button1) {
            numberToAdd = "1";
        } else if(id == R.id.Passcode_Button2){
            numberToAdd = "2";
        } else if(id == R.id.Passcode_Button3){
            numberToAdd = "3";
        } else if(id == R.id.Passcode_Button4){
            numberToAdd = "4";
        } else if(id == R.id.Passcode_Button5){
            numberToAdd = "5";
        } else if(id == R.id.Passcode_Button6){
            numberToAdd =  "6";
        } else if(id == R.id.Passcode_Button7){
            numberToAdd = "7";
        } else if(id == R.id.Passcode_Button8){
            numberToAdd = "8";
        } else if(id == R.id.Passcode_Button9){
            numberToAdd = "9";
        }

        _passcodeEntry.append(numberToAdd);

        String passcodeEnterNum = _passcodeEntry.getText().toString();
        // The guard blocks presses at full length, so each complete entry is submitted exactly
        // once.
        if (passcodeEnterNum.length() == PASSCODE_MAX_LENGTH) {
            onPasscodeEntered(passcodeEnterNum);
        }
    }

    /**
     * The caller must still call setOnPasscodeListener before the user can finish an entry.
     */
    public static EnterPasscodeDialogFragment getInstance(@ColorInt int tint, String orgId) {
        EnterPasscodeDialogFragment passcodeDialog = new EnterPasscodeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TINT_COLOR_KEY, tint);
        bundle.putString(ORG_ID_KEY, orgId);
        passcodeDialog.setArguments(bundle);
        return passcodeDialog;
    }

    private String getOrgId()
    {
        // Relies on arguments set by getInstance; getArguments returns null on an instance built
        // any other way.
        return getArguments().getString(ORG_ID_KEY);
    }

    private void onPasscodeEntered(String passcode) {
        IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();

        // With no hosting application, the dialog closes without notifying the listener.
        if (app == null)
        {
            dismiss();
            return;
        }

        // Returns the attempts left, or -1 when the passcode is accepted.
        int remainingAttempts = app.tryPasscodeLogin(getContext(), passcode, getOrgId());

        // remainingAttempts == -1 means success
        if (remainingAttempts == -1)
        {
            // Reads the org's device-token username and login token only after a successful try,
            // then closes.
            _listener.onPasscodeSuccess(app.getDeviceTokenLoginUsername(getOrgId()), app.getDeviceLoginToken(getOrgId()));
            dismiss();
            return;
        }

        // Every failure schedules the field to be cleared.
        clearPasscode();
        if (remainingAttempts == 0)
        {
            // With zero attempts left, the dialog is dismissed before the listener hears of the
            // lockout.
            dismiss();
            _listener.onPasscodeOutOfAttempts();
        } else {
            // For example, with remainingAttempts 2 this picks the plural form for 2 and passes
            // "2" as the format argument.
            String message = getResources().getQuantityString(R.plurals.wp_login_wrong_passcode_attempts, remainingAttempts, String.valueOf(remainingAttempts));
            // The prompt is replaced and then announced, so screen-reader users hear how many
            // tries remain.
            _promptTextView.setText(message);
            _promptTextView.sendAccessibilityEvent(8);
                _promptTextView.announceForAccessibility(message);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.wp_login_enter_passcode, null);
        bindView(view);


        // Only a cancel button is offered; a successful entry closes the dialog through dismiss in
        // onPasscodeEntered.
        builder.setView(view)
                .setNegativeButton(R.string.wp_generic_cancel, (dialog, id) -> {
                        getDialog().cancel();
                });
        return builder.create();
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    public void setOnPasscodeListener(IPasscodeListener listener) {
        this._listener = listener;
    }

    /**
     * Each lifecycle override reports the callback to the instrumentation agent before calling
     * super.
     */
    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}

/*
 * Lets the user pick a four-digit passcode by typing it twice on an on-screen number pad, then
 * stores it. onCreate copies the setting type, password and onboarding flag from the intent.
 * initViews wires the digit and clear buttons to handleKeyPress and deleteLastDigit through the
 * static accessors, and applies the colors. handleKeyPress keeps the first full entry in
 * firstPasscode and checks the second against it. completeSetting then either saves the passcode
 * on the device and finishes (UPDATE), or shows a loading view and calls AddDevice (NEW). The
 * AddDevice callback either saves the username, passcode and token and finishes, or brings back
 * the pad with an alert and restarts entry.
 */
package epic.mychart.android.library.passcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.accountsettings.AddDeviceResponse;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.ThisDevice;

/**
 * An activity to set or reset passcode.
 */

public class PasscodeSettingActivity extends TitledMyChartActivity {
    /**
     * Links each setting mode to an integer code; the activity itself passes the enum constant as
     * a serializable extra, and getValue turns a stored code back into a mode.
     */
    public enum PasscodeSettingType {
        UNKNOWN(0),
        UPDATE(1),    //In setting
        NEW(2);       //In Onboarding

        /**
         * Fixed per constant: 0 for UNKNOWN, 1 for UPDATE, 2 for NEW.
         */
        private int _type;

        PasscodeSettingType(int type) {
            _type = type;
        }

        /**
         * Linear search over values(); a code with no match, for example 5, returns UNKNOWN rather
         * than null or an exception.
         */
        public static PasscodeSettingType getValue(int value) {
            PasscodeSettingType[] enumList = values();
            for (PasscodeSettingType enumValue : enumList) {
                if (enumValue.getType() == value) {
                    return enumValue;
                }
            }

            return UNKNOWN;
        }

        public int getType() {
            return _type;
        }
    }

    private EditText passcodeText;
    private TextView promptText;
    private ImageButton clearButton;
    /**
     * Null while the user is on the first entry; once four digits are typed it holds them, and the
     * next four digits are checked against it as the confirmation.
     */
    private String firstPasscode;
    /**
     * Null when the intent lacks the extra; completeSetting then takes its last branch and just
     * finishes.
     */
    private PasscodeSettingType settingType;
    private RelativeLayout passcodeLayout; // Used to hide/show the passcode screen when calling AddDevice
    private View loadingContainer; // Used to show a loading screen when calling AddDevice.
    /**
     * Read from the PASSWORD extra, which only createIntent writes; it is sent to AddDevice in the
     * NEW flow.
     */
    private String password; // From onboarding, for AddDevice
    /**
     * Only createNewPasscodeIntent writes this extra, so it defaults to false otherwise; it turns
     * off theming, hides the home and back buttons, and triggers the broadcast after a successful
     * AddDevice.
     */
    private boolean onboarding;

    /**
     * Intent for setting a new passcode
     */
    public static Intent createNewPasscodeIntent(Context context, boolean isOnboarding) {
        // Always requests the NEW flow and carries no password extra.
        Intent intent = new Intent(context, PasscodeSettingActivity.class);
        intent.putExtra(".passcode.PasscodeSettingActivity#PASSCODE_SETTING_TYPE", PasscodeSettingType.NEW);
        intent.putExtra("PostLoginMyChartActivity#isOnboarding", isOnboarding);
        return intent;
    }

    /**
     * Intent for resetting existing passcode
     */
    public static Intent createIntent(Context context, PasscodeSettingType intentType, String password) {
        // The caller chooses the mode; no onboarding extra is written, so onboarding reads as
        // false.
        Intent intent = new Intent(context, PasscodeSettingActivity.class);
        intent.putExtra(".passcode.PasscodeSettingActivity#PASSCODE_SETTING_TYPE", intentType);
        intent.putExtra(".passcode.PasscodeSettingActivity#PASSWORD", password);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are copied into fields before the base class's onCreate runs.
        Intent intent = getIntent();

        if (intent != null) {
            password = getIntent().getStringExtra(".passcode.PasscodeSettingActivity#PASSWORD");
            settingType = (PasscodeSettingType) intent.getSerializableExtra(".passcode.PasscodeSettingActivity#PASSCODE_SETTING_TYPE");
            onboarding = intent.getBooleanExtra("PostLoginMyChartActivity#isOnboarding", false);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        // The loading layout is inflated into the root and hidden at once; completeSetting swaps
        // it in for passcodeLayout while AddDevice is pending, and showAddDeviceFailure swaps it
        // back.
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.Passcode_Setting_Root);
        LayoutInflater inflater = getLayoutInflater();
        View parent = inflater.inflate(R.layout.wp_loading_dialog, viewGroup);
        loadingContainer = parent.findViewById(R.id.Loading_Container);
        loadingContainer.setVisibility(View.GONE);
        passcodeLayout = findViewById(R.id.Passcode_Layout);
        promptText = (TextView) findViewById(R.id.Passcode_Prompt);
        promptText.setText(R.string.wp_passcode_set_description);

        setTitle(getString(R.string.wp_set_passcode_title));
        passcodeText = (EditText) findViewById(R.id.Passcode_Text);
        clearButton = (ImageButton) findViewById(R.id.Passcode_Button_Clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearPressed(PasscodeSettingActivity.this);
            }
        });

        // Apply the current theme.
        int backgroundColor = Color.WHITE;
        // The defaults are white and black; during onboarding the organization theme is skipped,
        // and if no theme is returned the defaults stay.
        int textColor = Color.BLACK;
        if (!onboarding) {
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                backgroundColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);
                textColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
            }
        }

        // Apply the style.
        CoordinatorLayout root = findViewById(R.id.Passcode_Setting_Root);
        root.setBackgroundColor(backgroundColor);
        applyTextColor(textColor);

        passcodeText.setTextColor(textColor);
        // The password variation masks each digit in the entry field.
        passcodeText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // hook up the number pad buttons.
        final int childCount = passcodeLayout.getChildCount();
        // Only direct children of passcodeLayout that are Buttons with one of the ten digit IDs
        // get key listeners; the clear button is wired separately above.
        for (int i = 0; i < childCount; i++) {
            final View child = passcodeLayout.getChildAt(i);
            if ((child instanceof Button) &&
                    (child.getId() == R.id.Passcode_Button0 || child.getId() == R.id.Passcode_Button1
                            || child.getId() == R.id.Passcode_Button2 || child.getId() == R.id.Passcode_Button3
                            || child.getId() == R.id.Passcode_Button4 || child.getId() == R.id.Passcode_Button5
                            || child.getId() == R.id.Passcode_Button6 || child.getId() == R.id.Passcode_Button7
                            || child.getId() == R.id.Passcode_Button8 || child.getId() == R.id.Passcode_Button9)) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKeyPressed(PasscodeSettingActivity.this, v);
                    }
                });
            }
        }
    }

    public void onPauseContent() {
        //Do nothing
    }

    public void onResumeContent() {
        //Do nothing
    }

    @Override
    public void loadState(Bundle savedInstanceState) {
        //No need to restore info
    }

    public void onAfterCreate(Bundle savedInstanceState) {
        //No need for post create info
    }

    /**
     * Puts one color on the prompt, the entry field, the divider, all ten digit buttons and the
     * clear, fingerprint and keyboard icons; each of these views is looked up by ID in the layout.
     */
    private void applyTextColor(int color) {
        promptText.setTextColor(color);
        passcodeText.setTextColor(color);
        clearButton.setColorFilter(color);

        View divider = findViewById(R.id.passcode_divider);
        divider.setBackgroundColor(color);

        Button button0 = (Button) findViewById(R.id.Passcode_Button0);
        button0.setTextColor(color);
        Button button1 = (Button) findViewById(R.id.Passcode_Button1);
        button1.setTextColor(color);
        Button button2 = (Button) findViewById(R.id.Passcode_Button2);
        button2.setTextColor(color);
        Button button3 = (Button) findViewById(R.id.Passcode_Button3);
        button3.setTextColor(color);
        Button button4 = (Button) findViewById(R.id.Passcode_Button4);
        button4.setTextColor(color);
        Button button5 = (Button) findViewById(R.id.Passcode_Button5);
        button5.setTextColor(color);
        Button button6 = (Button) findViewById(R.id.Passcode_Button6);
        button6.setTextColor(color);
        Button button7 = (Button) findViewById(R.id.Passcode_Button7);
        button7.setTextColor(color);
        Button button8 = (Button) findViewById(R.id.Passcode_Button8);
        button8.setTextColor(color);
        Button button9 = (Button) findViewById(R.id.Passcode_Button9);
        button9.setTextColor(color);

        ImageButton fingerPrintButton = (ImageButton) findViewById(R.id.Passcode_Button_FingerPrint);
        fingerPrintButton.setColorFilter(color);
        ImageButton keyboardButton = (ImageButton) findViewById(R.id.Passcode_Button_Keyboard);
        keyboardButton.setColorFilter(color);
    }

    @Override
    public void initialize() {
        //Views are set up in initViews
    }

    @Override
    public void saveState(Bundle outState) {
        //No need to save info
    }

    @Override
    public boolean handleRetainedObject(Object state) {
        return false;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public void onContentReady() { }

    @Override
    public void onContentUnavailable() { }

    @Override
    public boolean isContentLoaded() { return false; }

    @Override
    public boolean isContentAvailable() { return false; }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_act_passcode_set;
    }

    public boolean isTitleEnabled() {
        return true;
    }

    @Override
    public boolean isIdleTimeoutEnabled() {
        return false;
    }

    public boolean isSecureScreen() {
        return false;
    }

    public boolean isSearchEnabled(Object sender) {
        return false;
    }

    public Object getContentView() {
        return null;
    }

    public boolean shouldShowHomeButton() {
        // Don't show the home button when onboarding.
        return !onboarding;
    }

    public boolean shouldShowBackButton() {
        // Don't show the back button when onboarding.
        return !onboarding;
    }

    /**
     * Drops the last character, so "123" becomes "12"; an empty field is left as it is.
     */
    private void deleteLastDigit() {
        String original = passcodeText.getText().toString();
        if (original.length() != 0) {
            passcodeText.setText(original.substring(0, original.length() - 1));
        }
    }

    /**
     * Remove digits for both first and second inputs after an interval periods. The delay is for better UE.
     */
    private void clearInputDelayed() {
        // The 300 ms delay lets the fourth masked digit show briefly before the field empties.
        final int clearPasscodeIntervalMillis = 300;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                passcodeText.setText("");
            }
        }, clearPasscodeIntervalMillis);
    }

    /**
     * Handles a failed AddDevice call.
     */
    private void showAddDeviceFailure() {
        // Display the passcode screen instead of the loading page.
        passcodeLayout.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);

        // Show an error message. Prompts the user to redo their passcode.
        showAlert(R.string.wp_addpasscode_failed, 0, false);
        // Because firstPasscode is cleared here, the user has to type both the passcode and its
        // confirmation again.
        resetPasscodeEntry();
    }

    /**
     * Resets the passcode entry. Prompts the user to enter their passcode again.
     */
    private void resetPasscodeEntry() {
        // Going back to a null firstPasscode puts handleKeyPress back into first-entry mode.
        firstPasscode = null;
        clearInputDelayed();
    }

    private void submitPasscode() {
        // Sends the session username, the password from the intent and this device to AddDevice;
        // the outcome arrives on one of the two callback methods.
        AccountSettingsManager.addDevice(SessionUtil.getCurrentSession().getUsername(), password, ThisDevice.getCurrentDevice(), new AccountSettingsManager.AddDeviceCallback() {
            @Override
            public void onSuccess(String response) {
                // An empty response is treated as a failed add.
                if (!TextUtil.isEmpty(response)) { // There was a successful call.
                    // Reads the AddDeviceResponse element from the returned XML; only its status
                    // and authentication token are used below.
                    AddDeviceResponse addDeviceResponse = (AddDeviceResponse) XmlUtils.parseElement(response, "AddDeviceResponse", AddDeviceResponse.class);

                    if (addDeviceResponse.getStatus() == AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                        // Successful case. Complete this activity.
                        try {
                            // This preference is set to false before the username, passcode and
                            // token are saved.
                            AppPreferences.putBoolean("MyChart_TokenKey", false);

                            ThisDevice.saveUsername(SessionUtil.getCurrentSession().getUsername());

                            // firstPasscode is the confirmed entry here, since completeSetting
                            // only runs after the two entries matched.
                            ThisDevice.savePasscode(PasscodeSettingActivity.this, getFirstPasscode(PasscodeSettingActivity.this));
                            
                            ThisDevice.saveToken(addDeviceResponse.getAuthenticationToken());

                            if (isOnboarding(PasscodeSettingActivity.this)) {
                                // Notify listeners that the onboarding passcode has changed.
                                BroadcastManager.sendLocalBroadcast(PasscodeSettingActivity.this,
                                        "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_ONBOARDING_PASSCODE_CHANGED");
                            }

                            // Hands the starting intent back with RESULT_OK so the caller knows
                            // the passcode was set.
                            setResult(RESULT_OK, getIntent());
                            finish();
                        } catch (Exception ex) {
                            // An exception from any save step is rethrown unchecked and does not
                            // go through onAddDeviceFailed.
                            throw new RuntimeException(ex);
                        }
                    } else { // Unsuccessful CWE
                        // Any status other than ADD_DEVICE_SUCCEEDED brings back the pad with an
                        // alert and restarts entry.
                        onAddDeviceFailed(PasscodeSettingActivity.this);
                    }
                } else {
                    onAddDeviceFailed(PasscodeSettingActivity.this);
                }

            }

            // Service errors are handed to the base class's showError with true.
            @Override
            public void onError(ServiceResponse errors) {
                // This will handle showing the popup for when AddDevice fails.
                PasscodeSettingActivity.this.showError(errors, true);
            }
        });
    }

    /**
     * Handles a press on one of the number pad buttons.
     */
    private void handleKeyPress(final View button) {
        // The entry is capped at four characters; presses after that, including during the 300 ms
        // clear delay, are ignored.
        int length = passcodeText.getText().toString().length();

        // This is entering all the input for a passcode, stop right here
        if (length >= 4) {
            return;
        }

        // Turns the button ID into its digit; an ID outside the ten digit buttons appends an empty
        // string.
        String inputText = "";
        if (button.getId() == R.id.Passcode_Button0) {
            inputText = "0";
        } else if (button.getId() == R.id.Passcode_Button1) {
            inputText = "1";
        } else if (button.getId() == R.id.Passcode_Button2) {
            inputText = "2";
        } else if (button.getId() == R.id.Passcode_Button3) {
            inputText = "3";
        } else if (button.getId() == R.id.Passcode_Button4) {
            inputText = "4";
        } else if (button.getId() == R.id.Passcode_Button5) {
            inputText = "5";
        } else if (button.getId() == R.id.Passcode_Button6) {
            inputText = "6";
        } else if (button.getId() == R.id.Passcode_Button7) {
            inputText = "7";
        } else if (button.getId() == R.id.Passcode_Button8) {
            inputText = "8";
        } else if (button.getId() == R.id.Passcode_Button9) {
            inputText = "9";
        }

        passcodeText.append(inputText);
        // Measured again because the append changed the length.
        length = passcodeText.getText().toString().length(); // Have to update this, this is current character post-append
        String input = passcodeText.getText().toString();
        // Example: typing 1234 stores "1234", clears the field after the delay and asks for
        // re-entry; typing 1234 again calls completeSetting; typing 1243 instead clears
        // firstPasscode and shows the mismatch prompt.
        if (length == 4) { // First or second input
            if (firstPasscode == null) {
                // First Input
                firstPasscode = input;
                clearInputDelayed();
                promptText.setText(R.string.wp_passcode_reenter);
                AccessibilityUtil.announceWithTalkBack(this, R.string.wp_passcode_reenter);
            } else if (firstPasscode.equals(input)) {
                // Second input matches the first
                completeSetting();
            } else {
                // Second does not match previous. Have user retry
                resetPasscodeEntry();
                promptText.setText(R.string.wp_passcode_unmatch);
                AccessibilityUtil.announceWithTalkBack(this, R.string.wp_passcode_unmatch);
            }
        } else if (firstPasscode == null && length == 1) {
            promptText.setText(R.string.wp_passcode_set_description);
        }
    }

    private void completeSetting() {
        // UPDATE saves the passcode on the device and finishes without a server call.
        if (settingType == PasscodeSettingType.UPDATE) {
            ThisDevice.savePasscode(this, firstPasscode);

            setResult(RESULT_OK, getIntent());
            finish();
        } else if (settingType == PasscodeSettingType.NEW) {
            // First hide the passcode screen and show the loading screen.
            // Next, call AddDevice. Then, handle any response.
            // If successful, finish this activity.
            // If unsuccessful, display a message and return to the passcode screen, and clear the input.
            passcodeLayout.setVisibility(View.GONE);
            // The pad is hidden while AddDevice runs, so no key presses arrive until the callback
            // answers.
            loadingContainer.setVisibility(View.VISIBLE);
            submitPasscode();
        } else { //Should never get here, but put in case

            // UNKNOWN or a null type finishes without setting a result, so nothing is saved.
            finish();
        }

    }

    /**
     * Static accessor used by the anonymous listeners.
     */
    public static void onClearPressed(PasscodeSettingActivity activity) {
        // Lets the anonymous click listener in initViews reach the private deleteLastDigit.
        activity.deleteLastDigit();
    }

    /**
     * Static accessor used by the anonymous callbacks.
     */
    public static void onAddDeviceFailed(PasscodeSettingActivity activity) {
        // Called by the AddDevice callback for a failed status or an empty response.
        activity.showAddDeviceFailure();
    }

    /**
     * Static accessor used by the anonymous callbacks.
     */
    public static EditText getPasscodeText(PasscodeSettingActivity activity) {
        // Exposes the private entry field to code that holds only the activity reference.
        return activity.passcodeText;
    }

    /**
     * Static accessor used by the anonymous listeners.
     */
    public static void onKeyPressed(PasscodeSettingActivity activity, View v) {
        // Lets each digit button's listener reach the private handleKeyPress.
        activity.handleKeyPress(v);
    }

    /**
     * Static accessor used by the anonymous callbacks.
     */
    public static boolean isOnboarding(PasscodeSettingActivity activity) {
        // Read by the AddDevice callback to decide whether to send the onboarding broadcast.
        return activity.onboarding;
    }

    /**
     * Static accessor used by the anonymous callbacks.
     */
    public static String getFirstPasscode(PasscodeSettingActivity activity) {
        // Read by the AddDevice callback when saving the passcode; it is non-null only after a
        // first full entry.
        return activity.firstPasscode;
    }
}

/*
 * Lets the patient sign up for paperless statements, or cancel an existing signup, through one
 * screen. onContentUnavailable loads the signup settings, sets cancelMode when the loaded status
 * is SignedUp, marks them fetched and calls onContentReady. onContentReady shows the allowed
 * sections, binds listeners and sets the button state. While the user edits, listeners call
 * canSignUp(false) to toggle the button quietly. A click runs canSignUp(true), which can show
 * messages, then sendPaperlessUpdate, which builds the XML request through fillStatusRequest,
 * posts it and, on success, returns status extras and finishes.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.EmailValidator;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

/**
 * Activity that handles a user signing up for paperless statements.
 */
public class PaperlessSignupActivity extends TitledMyChartActivity {
    /**
     * Security point strings of the paperless feature; createIntent only builds an intent when the
     * patient holds at least one of them.
     */
    private static final Set paperlessSecurityPoints = Collections.unmodifiableSet(BaseFeatureType.PAPERLESS_STATEMENTS.getSecurityPointStrings());

    private EditText emailField;
    private EditText phoneField;
    private CheckBox emailNotifyCheckBox;
    private CheckBox textNotifyCheckBox;
    private CheckBox termsCheckBox;
    private View termsView;
    private TextView termsText;
    private CustomButton signupButton;
    private LinearLayout emailNotifyLayout;
    private LinearLayout textNotifyLayout;
    private View loadingContainer;

    /**
     * True when the loaded status is SignedUp. The screen then becomes a cancel confirmation, and
     * the request sends NewStatus 2 with no contact fields.
     */
    private boolean cancelMode;

    /**
     * Set only in the branch of onContentReady that shows settings, so it stays false in cancel
     * mode or when settings are null; isContentLoaded returns it.
     */
    private boolean settingsDisplayed;
    /**
     * Set once the load callback returns, even when it delivers null settings; isContentAvailable
     * returns it.
     */
    private boolean settingsFetched;
    /**
     * May stay null after a load; every reader in this class checks for null first.
     */
    private PaperlessBillingSignupSettings settings;

    @Override
    public void initialize() {
        LayoutInflater inflater = getLayoutInflater();
        int loadingDialog = R.layout.wp_loading_dialog;
        int paperlessSignupRoot = R.id.PaperlessSignUp_Root;
        // Inflating with a root attaches the loading layout to the screen root and returns that
        // root, so the loading container is found inside it and hidden later in onContentReady.
        View dialogView = inflater.inflate(loadingDialog, (ViewGroup) findViewById(paperlessSignupRoot));
        loadingContainer = dialogView.findViewById(R.id.Loading_Container);

        setTitle(getString(R.string.wp_paperlessbilling_title));

        termsView = findViewById(R.id.PaperlessBilling_Terms);
        emailField = findViewById(R.id.PaperlessSignup_Email);
        phoneField = findViewById(R.id.PaperlessSignup_PhoneNumber);
        emailNotifyLayout = findViewById(R.id.PaperlessBilling_EmailNotifyLayout);
        emailNotifyCheckBox = findViewById(R.id.PaperlessSignup_EmailNotify);
        textNotifyLayout = findViewById(R.id.PaperlessBilling_TextNotifyLayout);
        textNotifyCheckBox = findViewById(R.id.PaperlessSignup_TextNotify);
        termsCheckBox = findViewById(R.id.PaperlessBilling_TermsAndConditions);
        termsText = findViewById(R.id.PaperlessBilling_TermsAndConditionsText);
        signupButton = findViewById(R.id.PaperlessSignup_SignupButton);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no organization theme, the layout's default background and checkbox colors stay.
        if (theme != null) {
            findViewById(paperlessSignupRoot).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            @ColorInt int tintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
            UiUtil.applyColorToCheckbox(emailNotifyCheckBox, tintColor);
            UiUtil.applyColorToCheckbox(textNotifyCheckBox, tintColor);
            UiUtil.applyColorToCheckbox(termsCheckBox, tintColor);
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_bil_paperless_signup;
    }

    @Override
    public void onContentReady() {
        loadingContainer.setVisibility(View.GONE);
        // Listeners are bound only after content is ready, because bindListeners branches on
        // cancelMode and settings, which are known only after the load.
        bindListeners();

        signupButton.getBackground().clearColorFilter();
        // Three cases follow. In cancel mode the terms checkbox is hidden and the button is
        // restyled as a cancel button and enabled. With null settings outside cancel mode, no
        // input section is shown. Otherwise the allowed email and phone sections are filled from
        // the settings.
        if (settings == null || cancelMode) {
            if (cancelMode) {
                termsText.setText(R.string.wp_paperlessbilling_confirmcancelmessage);
                termsCheckBox.setVisibility(View.GONE);
                signupButton.applyStyle(this, CustomButton.ButtonStyle.NEGATIVE);
                signupButton.setText(R.string.wp_paperlessbilling_cancel_button);
                setSignupEnabled(true);
            }
        }
        else {

            if (settings.isEmailAllowed()) {
                findViewById(R.id.PaperlessSignup_EmailSection).setVisibility(View.VISIBLE);
                emailField.setText(settings.getPatientEmail());
            }
            if (settings.isPhoneAllowed()) {
                findViewById(R.id.PaperlessSignup_PhoneSection).setVisibility(View.VISIBLE);
                SpannableStringBuilder value = new SpannableStringBuilder(settings.getPatientPhone());
                // The stored phone number is shown through the locale formatter rather than as raw
                // digits.
                phoneField.setText(LocaleUtil.formatNumber(value));
                phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            // The notification choice rows appear only when both channels are allowed, the same
            // case in which canSignUp and fillStatusRequest read those checkboxes.
            if (settings.isEmailAllowed() && settings.isPhoneAllowed()) {
                emailNotifyLayout.setVisibility(View.VISIBLE);
                textNotifyLayout.setVisibility(View.VISIBLE);
            }

            settingsDisplayed = true;
            // showErrors is false so the first check shows no dialogs or messages; with prefilled
            // contacts the button may start enabled.
            setSignupEnabled(canSignUp(false));
        }
        // Terms area and button are shown in all three cases.
        termsView.setVisibility(View.VISIBLE);
        signupButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only the button's look is changed here; its click handler still re-checks with
     * canSignUp(true), so messages can tell the user what is missing.
     */
    private void setSignupEnabled(boolean signupEnabled) {
        signupButton.setPseudoEnabled(signupEnabled);
    }

    @Override
    public void onContentUnavailable() {
        // On success the settings are stored, cancelMode is derived, the content is marked fetched
        // and the screen is built directly; a failed request goes to showError instead.
        BillingRequests.loadPaperlessSignupSettings(new BillingRequests.PaperlessSettingsCallback() {
            @Override
            public void onSettingsLoaded(PaperlessBillingSignupSettings settingsResponse) {
                settings = settingsResponse;
                if (settingsResponse != null) {
                    cancelMode = settingsResponse.getPaperlessStatus() == PaperlessStatus.SignedUp;
                }
                settingsFetched = true;

                onContentReady();
            }

            @Override
            public void onError(ServiceResponse servError) {
                showError(servError, true);
            }
        });
    }

    @Override
    public boolean isContentLoaded() {
        return this.settingsDisplayed;
    }

    @Override
    public boolean handleRetainedObject(Object retainedObject) {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        return settingsFetched;
    }

    @Override
    public void loadState(Bundle savedInstanceState) {
        //Requires no action on load
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public void saveState(Bundle outState) {
        // Not supported
    }

    private void bindListeners() {
        // In cancel mode only the button is bound, and it sends the cancel request without any
        // validation.
        if (!cancelMode) {
            // A tap anywhere on the row flips the checkbox, which in turn fires its change
            // listener below.
            InstrumentationCallbacks.setOnClickListenerCalled(emailNotifyLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emailNotifyCheckBox.setChecked(!emailNotifyCheckBox.isChecked());
                }
            });

            InstrumentationCallbacks.setOnClickListenerCalled(textNotifyLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textNotifyCheckBox.setChecked(!textNotifyCheckBox.isChecked());
                }
            });

            emailNotifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Without settings the box is forced back to unchecked; that second change
                    // re-enters this listener, finds the box already unchecked and stops.
                    if (settings != null) {
                        PaperlessSignupActivity.this.setSignupEnabled(canSignUp(false));
                    } else {
                        emailNotifyCheckBox.setChecked(false);
                        PaperlessSignupActivity.this.setSignupEnabled(false);
                    }
                }
            });

            textNotifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (settings != null) {
                        PaperlessSignupActivity.this.setSignupEnabled(canSignUp(false));
                    } else {
                        textNotifyCheckBox.setChecked(false);
                        PaperlessSignupActivity.this.setSignupEnabled(false);
                    }
                }
            });

            InstrumentationCallbacks.setOnClickListenerCalled(termsView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    termsCheckBox.setChecked(!termsCheckBox.isChecked());
                }
            });

            termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (settings != null) {
                        PaperlessSignupActivity.this.setSignupEnabled(canSignUp(false));
                    } else {
                        termsCheckBox.setChecked(false);
                        PaperlessSignupActivity.this.setSignupEnabled(false);
                    }
                }
            });

            InstrumentationCallbacks.setOnClickListenerCalled(signupButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the check fails because terms are unchecked, canSignUp(true) has already
                    // shown the terms dialog, whose positive button sends the update anyway.
                    if (canSignUp(true)) {
                        sendPaperlessUpdate();
                    } else {
                        setSignupEnabled(false);
                    }
                }
            });

                // Phone listeners are added only when phone is allowed. The watcher clears an
                // inline error once text exists, and losing focus re-evaluates the button.
                if (settings != null && settings.isPhoneAllowed()) {
                    phoneField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (s.length() > 0) {
                                phoneField.setError(null);
                            }
                        }
                    });

                    InstrumentationCallbacks.setOnFocusChangeListenerCalled(phoneField, new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (!hasFocus) {
                                setSignupEnabled(canSignUp(false));
                            }
                        }
                    });
                }

                if (settings != null && settings.isEmailAllowed()) {
                    emailField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (s.length() > 0) {
                                emailField.setError(null);
                            }
                        }
                    });

                    InstrumentationCallbacks.setOnFocusChangeListenerCalled(emailField, new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            // On losing focus with text present, a malformed address gets an
                            // inline error, then the button state is recomputed; an empty field
                            // only recomputes.
                            if (!hasFocus && emailField.getText().length() > 0) {
                                validateEmail(false, false);
                                setSignupEnabled(canSignUp(false));
                            } else if (!hasFocus) {
                                setSignupEnabled(canSignUp(false));
                            }
                        }
                    });

                    // This second email watcher re-evaluates the button on every keystroke, not
                    // just on focus loss.
                    emailField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            setSignupEnabled(canSignUp(false));
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    // Registered inside the email-allowed block, so the phone field re-evaluates
                    // on each keystroke only when email is also allowed.
                    phoneField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            setSignupEnabled(canSignUp(false));
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                }
        }
        else {
            InstrumentationCallbacks.setOnClickListenerCalled(signupButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendPaperlessUpdate();
                }
            });
        }
    }

    private boolean canSignUp(boolean showErrors) {
        if (settings == null) {
            return false;
        }
        if (settings.isTicklerSignupRequired()) {
            if (settings.isEmailAllowed() && settings.isPhoneAllowed()) {
                int emailLength = emailField.getText().length();
                int phoneLength = phoneField.getText().length();
                if (emailLength <= 0 && phoneLength <= 0) {
                    if (showErrors) {
                        showMessageWithoutTitle(R.string.wp_paperlessbilling_alert_noemailorphone);
                    }
                    return false;
                } else if (!emailNotifyCheckBox.isChecked() && !textNotifyCheckBox.isChecked()) {
                    if (showErrors) {
                        showMessageWithoutTitle(R.string.wp_paperlessbilling_notificationpreference);
                    }
                    return false;
                } else if ((emailNotifyCheckBox.isChecked() || emailLength > 0) && !validateEmail(true, showErrors)) {
                    return false;
                } else if(textNotifyCheckBox.isChecked()) {
                    if (phoneLength <= 0) {
                        return false;
                    }
                }
            } else if (settings.isEmailAllowed() && !validateEmail(true, showErrors)) {
                return false;
            }
        } else {
            return termsCheckBox.isChecked();
        }
        // Quiet checks stop here when terms are unchecked, so the dialog below appears only on a
        // button click.
        if (!termsCheckBox.isChecked() && !showErrors) {
            return false;
        }
        if (!termsCheckBox.isChecked()) {
            if (showErrors) {
                // The non-cancelable dialog restates the terms; confirming sends the update
                // directly, and this method still returns false.
                AlertDialog.Builder paperlessTermsAlert = new AlertDialog.Builder(this);
                paperlessTermsAlert.setTitle(getString(R.string.wp_paperlessbilling_signup_button));
                paperlessTermsAlert.setMessage(getString(R.string.wp_paperlessbilling_signupterms));
                paperlessTermsAlert.setCancelable(false);
                paperlessTermsAlert.setPositiveButton(getString(R.string.wp_paperlessbilling_signupbuttontitle),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendPaperlessUpdate();
                    }
                });

                paperlessTermsAlert.setNegativeButton(getString(R.string.wp_paperlessbilling_cancelbuttontitle),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                paperlessTermsAlert.show();
            }
            return false;
        }
        return true;
    }

    /**
     * A non-empty field must pass EmailValidator, otherwise an inline error is set whatever
     * showErrors is. An empty field fails only when required, with a message only if showErrors is
     * true. An empty, optional field passes.
     */
    private boolean validateEmail(boolean required, boolean showErrors) {
        String email = emailField.getText().toString();
        if (email.length() > 0) {
            if (!EmailValidator.isValidEmail(email)) {
                emailField.setError(getString(R.string.wp_paperlessbilling_alert_invalidemail));
                return false;
            }
        }
        else if (required) {
            if (showErrors) {
                showMessageWithoutTitle(R.string.wp_paperlessbilling_alert_invalidemail);
            }
            return false;
        }
        return true;

    }

    private void sendPaperlessUpdate() {
        try {
            // The request is one UpdatePaperlessStatusRequest element in the MyChart 2012 service
            // namespace, and fillStatusRequest writes its children.
            XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2012_Service);
            writer.startDocumentUtf8();
            writer.startTag("UpdatePaperlessStatusRequest");
            fillStatusRequest(writer);
            writer.endTag("UpdatePaperlessStatusRequest");
            writer.endDocument();
            BillingRequests.updatePaperlessStatus(writer.toString(), new BillingRequests.PaperlessStatusCallback() {
                @Override
                public void onStatusUpdated(UpdatePaperlessStatusResponse response) {
                    // Result codes 2 and 3 show their messages and keep the screen open; any other
                    // code is handled as success.
                    if (response.getResultCode() == 2) {
                        showMessageWithoutTitle(R.string.wp_paperlessbilling_alert_invalidphonenumber);
                    } else if (response.getResultCode() == 3) {
                        showMessageWithoutTitle(R.string.wp_paperlessbilling_alert_nocontacts_onfile);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("PaperlessUpdateSuccess", true);
                        // Stores the string ID of the new status, for example "1" for SignedUp,
                        // next to the success flag.
                        intent.putExtra("PaperlessStatus", response.getNewStatus().getID());
                        setResult(100, intent);

                        // Since we just made a change, refresh the patient's alerts and reload web views
                        AlertManager.getInstance().refreshPatient(PaperlessSignupActivity.this, ProxyUser.getActivePatient());
                        WebViewUtil.reloadWebViews(PaperlessSignupActivity.this);

                        showStatusToast(response.getNewStatus());
                        finish();
                    }
                }

                @Override
                public void onError(ServiceResponse servError) {
                    showError(servError, true);
                }
            });
        } catch (Exception ex) {
            ServiceResponse response = new ServiceResponse();
            response.setException(ex);
            showError(response, false);
        }
    }

    private void fillStatusRequest(XmlWriter writer) throws IOException {
        if (!cancelMode) {
            String email = ((settings != null) && settings.isEmailAllowed()) ? emailField.getText().toString() : "";
            String phone = ((settings != null) && settings.isPhoneAllowed()) ? phoneField.getText().toString() : "";
            boolean emailTickler = false;
            boolean smsTickler = false;
            if (settings != null && settings.isTicklerSignupRequired()) {
                if (settings.isEmailAllowed() && settings.isPhoneAllowed()) {
                    emailTickler = emailNotifyCheckBox.isChecked();
                    smsTickler = textNotifyCheckBox.isChecked();
                } else if (settings.isEmailAllowed()) {
                    emailTickler = true;
                } else if (settings.isPhoneAllowed()) {
                    smsTickler = true;
                }
            } else if (settings != null && settings.isEmailAllowed() && settings.isPhoneAllowed()) {
                emailTickler = emailNotifyCheckBox.isChecked();
                smsTickler = textNotifyCheckBox.isChecked();
            } else if (email.length() > 0) {
                emailTickler = true;
            } else if (phone.length() > 0) {
                smsTickler = true;
            }

            // "1" and "2" are the IDs of PaperlessStatus SignedUp and Declined.
            writer.writeElement("NewStatus", "1");
            writer.writeElement("PatientEmail", email);
            writer.writeElement("PatientPhone", phone);
            writer.writeElement("SignUpForEmailTickler", Boolean.toString(emailTickler));
            writer.writeElement("SignUpForSmsTickler", Boolean.toString(smsTickler));
        } else {
            writer.writeElement("NewStatus", "2");
        }
    }

    private void showStatusToast(PaperlessStatus newStatus) {
        // Only SignedUp and Declined produce a toast; any other returned status finishes silently.
        if (newStatus == PaperlessStatus.SignedUp) {
            Toast toast = Toast.makeText(this, getString(R.string.wp_billing_paperlesssignupsuccessmessage), Toast.LENGTH_LONG);
            toast.show();
        } else if (newStatus == PaperlessStatus.Declined) {
            Toast toast = Toast.makeText(this, getString(R.string.wp_billing_paperlesssignupcancelmessage), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Creates an Intent for the paperless billing signup page.
     * @param packageContext The activity that will be launching this intent.
     * @param activeAlert The Alert that the user might be displaying paperless signup for.
     * @return an Intent for the paperless billing signup page, or null if the user does not have billing security points.
     */
    public static Intent createIntent(Context packageContext, AbstractAlert activeAlert) {
        // Returns null when no user is signed in, or when the patient at the alert's index lacks
        // every paperless security point, so callers must handle null. activeAlert is dereferenced
        // whenever a user exists.
        ProxyUser proxy = ProxyUser.getCurrentUserOrNull();
        if (proxy != null && MyChartPerson.hasAtLeastOneOf(paperlessSecurityPoints, proxy.getPatientAt(activeAlert.getPatientIndex()))) {
            return new Intent(packageContext, PaperlessSignupActivity.class);
        }
        return null;
    }
}

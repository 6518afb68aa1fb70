/*
 * Lets the user edit the email address and mobile number used for notifications, submit them for
 * server review, and, when the server asks, choose whether to verify the new contact details.
 * onCreate reads the starting values from a "queryparameters" list of Parameter objects or from
 * the plain "email" and "phone" extras set by the two factory methods. initialize fills the fields
 * from those values and wires the save button to AccountSettingsManager.savePreferencesReview,
 * whose callback either returns a result intent to the caller or re-enables saving. Back presses
 * compare the fields with the starting values and, if they differ, raise an unsaved-changes dialog
 * whose callbacks either replay the save tap or close the screen.
 */
package epic.mychart.android.library.accountsettings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.UpdateNotificationPreferencesAlert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.EmailValidator;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

public class NotificationPreferencesActivity extends TitledMyChartActivity {
    /**
     * Starting email and phone, set once in onCreate and later used both to prefill the fields and
     * as the baseline for the unsaved-changes check; either may stay null when no source supplies
     * it.
     */
    private String                             email;
    private String                             phone;
    private EditText                           phoneEditText;
    private EditText                           emailEditText;
    private Button                             saveButton;

    /**
     * Create an intent from an UpdateNotificationPreferencesAlert
     * @param context: The context making the intent
     * @param alert: The UpdateNotificationPreferencesAlert we are creating the intent from
     */
    public static Intent createIntentFromContact(Context context, UpdateNotificationPreferencesAlert alert) {
        // Blank or whitespace-only values from the alert are left out of the intent entirely, so
        // getStringExtra in onCreate returns null and the field shows its hint instead of text.
        Intent contactsIntent = new Intent(context, NotificationPreferencesActivity.class);

        if (!StringUtils.isNullOrWhiteSpace(alert.getEmail())) {
            contactsIntent.putExtra("email", alert.getEmail());
        }
        if (!StringUtils.isNullOrWhiteSpace(alert.getPhoneNumber())) {
            contactsIntent.putExtra("phone", alert.getPhoneNumber());
        }

        return contactsIntent;
    }

    /**
     * Create an intent to launch the NotificationPreferencesActivity
     * @param context: The context making the intent
     * @param email: The given email address (intent extra) for activity
     * @param mobile: The given mobile number (intent extra) for activity
     */
    public static Intent createIntent(Context context, String email,
                                      String mobile) {
        Intent intent = new Intent(context, NotificationPreferencesActivity.class);
        // Unlike createIntentFromContact, both extras are always put, even when null or blank, and
        // onCreate handles them the same way.
        intent.putExtra("email", email);
        intent.putExtra("phone", mobile);
        return intent;
    }

    public boolean shouldShowRefusalTitle() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_act_notification_preferences_update;
    }

    @Override
    public void initialize() {
        setTitle(getString(R.string.wp_notification_preferences_title));

        final View containerView = findViewById(R.id.wp_notification_update_root);
        emailEditText = (EditText) findViewById(R.id.wp_email_edittext);
        phoneEditText = (EditText) findViewById(R.id.wp_phone_edittext);
        saveButton = (Button) findViewById(R.id.wp_notification_savebutton);
        // With no theme for the current organization the root view keeps the background from the
        // layout.
        final IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (containerView != null && theme != null) {
            containerView.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        final TextView emailHeader = (TextView) findViewById(R.id.wp_email_header);
        // The header's spoken description is built each time the node info is requested, so a
        // screen reader announces the header followed by whatever is in the field at that moment,
        // for example the header text, a line break, then the typed address; an empty or
        // whitespace-only field is announced with the shared empty-field text instead.
        emailHeader.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                String emailText = getEmailEditText(NotificationPreferencesActivity.this).getText().toString();
                if (StringUtils.isNullOrWhiteSpace(emailText)) {
                    emailText = getString(R.string.wp_account_settings_empty_field_accessibility_text);
                }

                info.setContentDescription(emailHeader.getText() + "\n" + emailText);
            }
        });

        final TextView phoneHeader = (TextView) findViewById(R.id.wp_phone_header);
        // Same announcement scheme as the email header, reading the phone field.
        phoneHeader.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                String phoneText = getPhoneEditText(NotificationPreferencesActivity.this).getText().toString();
                if (StringUtils.isNullOrWhiteSpace(phoneText)) {
                    phoneText = getString(R.string.wp_account_settings_empty_field_accessibility_text);
                }

                info.setContentDescription(phoneHeader.getText() + "\n" + phoneText);
            }
        });

        // A missing starting value shows a hint rather than empty text, so the field stays empty
        // and the unsaved-changes check still sees no edit.
        if (TextUtil.isEmpty(email)) {
            emailEditText.setHint(R.string.wp_notificationpreferences_email);
        }
        else {
            emailEditText.setText(email);
        }

        if (TextUtil.isEmpty(phone)) {
            phoneEditText.setHint(R.string.wp_notificationpreferences_phone);
        }
        else {
            phoneEditText.setText(phone);
        }

        InstrumentationCallbacks.setOnClickListenerCalled(saveButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps cannot start a second save while one is in
                // flight. Every path that leaves the screen open re-enables it: invalid email,
                // onFailure, onError and a cancelled verification popup.
                getSaveButton(NotificationPreferencesActivity.this).setEnabled(false);

                // The email is trimmed before checking; an empty email is accepted, so clearing
                // the address is allowed, while any other value must pass EmailValidator. The
                // phone is never checked here and is only judged by the server, with problems
                // arriving through onFailure.
                final String email = TextUtil.trimOrEmpty(getEmailEditText(NotificationPreferencesActivity.this).getText().toString());
                if (TextUtil.isEmpty(email) || EmailValidator.isValidEmail(email)) {

                    final String phone = TextUtil.trimOrEmpty(getPhoneEditText(NotificationPreferencesActivity.this).getText().toString());
                    // The trimmed values, not the raw field text, are what get submitted and later
                    // returned in the result intent.
                    AccountSettingsManager.savePreferencesReview(email, phone,
                            new AccountSettingsManager.SavePreferencesReviewCallback() {
                                @Override
                                public void onSuccess(boolean emailVerificationNeeded, boolean phoneVerificationNeeded, boolean skipVerification) {

                                    // Refresh alert list before opening next activity
                                    AlertManager.getInstance().refreshPatient(NotificationPreferencesActivity.this, ProxyUser.getCurrentUserOrDefault().getPatientAt(0));

                                    // Created before the verification branch so the launch flag
                                    // chosen below and the final email and phone extras go into
                                    // the same intent object.
                                    final Intent resultIntent = new Intent();

                                    // The verification popup is offered only when the server
                                    // supports contact verification and did not ask to skip it;
                                    // otherwise control falls through to the plain result below.
                                    if (BaseFeatureType.CONTACT_VERIFICATION.isServerSupported() && !skipVerification) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder((NotificationPreferencesActivity.this));
                                        String verificationNeededPopupMessage = null;

                                        // Both flags set gives one combined message and the single
                                        // "launch_contact_verification" key; a single flag gives
                                        // its own message and key. If neither flag is set the
                                        // message stays null, no popup is shown, and the plain
                                        // result path runs.
                                        if (emailVerificationNeeded && phoneVerificationNeeded) {
                                            verificationNeededPopupMessage = NotificationPreferencesActivity.this.getString(
                                                    R.string.wp_contact_verification_popup_both);
                                            resultIntent.putExtra("launch_contact_verification", true);
                                        } else if (emailVerificationNeeded) {
                                            verificationNeededPopupMessage = NotificationPreferencesActivity.this.getString(R.string.wp_contact_verification_popup_email);
                                            resultIntent.putExtra("launch_email_verification", true);
                                        } else if (phoneVerificationNeeded) {
                                            verificationNeededPopupMessage = NotificationPreferencesActivity.this.getString(R.string.wp_contact_verification_popup_mobile);
                                            resultIntent.putExtra("launch_mobile_verification", true);
                                        }

                                        if (!TextUtil.isEmpty(verificationNeededPopupMessage)) {
                                            builder.setMessage(verificationNeededPopupMessage)
                                                    .setPositiveButton(NotificationPreferencesActivity.this.getString(
                                                            R.string.wp_contact_verification_verify_button),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.dismiss();
                                                                    WebSessionManager.getSessionPatientContext();

                                                                    // The verify choice returns RESULT_OK carrying only
                                                                    // the launch flag, without the email and phone
                                                                    // extras the plain path adds.
                                                                    setResult(Activity.RESULT_OK, resultIntent);
                                                                    finish();
                                                                }
                                                            })
                                                    .setNegativeButton(NotificationPreferencesActivity.this.getString(R.string.wp_contact_verification_later_button),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.dismiss();

                                                                    // Choosing later finishes without calling setResult,
                                                                    // so the caller sees no launch flag and none of the
                                                                    // saved values.
                                                                    finish();
                                                                }
                                                            })
                                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            // Cancelling the popup, for example with back or a
                                                            // tap outside, keeps the screen open, so saving must
                                                            // be possible again.
                                                            getSaveButton(NotificationPreferencesActivity.this).setEnabled(true);
                                                        }
                                                    });
                                            builder.create().show();
                                            // Returning here stops the plain result below from
                                            // also running; the screen closes later, from a popup
                                            // button.
                                            return;
                                        }
                                    }

                                    // Reached when no popup was needed: the caller gets RESULT_OK
                                    // with the values that were submitted.
                                    resultIntent.putExtra("email", email);
                                    resultIntent.putExtra("phone", phone);
                                    NotificationPreferencesActivity.this.setResult(Activity.RESULT_OK, resultIntent);
                                    finish();
                                }

                                @Override
                                public void onFailure(boolean areBothFailures) {
                                    // When both items failed the general save-failed message is
                                    // shown; otherwise only the phone part is reported, with the
                                    // valid-phone alert.
                                    if (areBothFailures) {
                                        DialogUtil.showMessageDialog(NotificationPreferencesActivity.this,
                                                getString(R.string.wp_notificationpreferences_failed_to_save));
                                    } else {
                                        DialogUtil.showMessageDialog(NotificationPreferencesActivity.this,
                                                getString(R.string.wp_generic_alert_title),
                                                getString(R.string.wp_notificationpreferences_alert_validphone));
                                    }
                                    getSaveButton(NotificationPreferencesActivity.this).setEnabled(true);
                                }

                                @Override
                                public void onError(ServiceResponse error) {
                                    DialogUtil.showMessageDialog(NotificationPreferencesActivity.this,
                                            getString(R.string.wp_notificationpreferences_failed_to_save));
                                    getSaveButton(NotificationPreferencesActivity.this).setEnabled(true);
                                }
                            });
                } else {
                    // Reached when the trimmed email is non-empty and fails validation; nothing is
                    // sent to the server.
                    DialogUtil.showMessageDialog(
                            NotificationPreferencesActivity.this,
                            NotificationPreferencesActivity.this.getString(R.string.wp_generic_alert_title),
                            NotificationPreferencesActivity.this.getString(R.string.wp_notificationpreferences_alert_validemail));

                    getSaveButton(NotificationPreferencesActivity.this).setEnabled(true);
                }
            }
        });

    }

    @Override
    public void loadState(Bundle savedInstanceState) {

    }

    @Override
    public void saveState(Bundle outState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        if (i != null) {
            // Query parameters are read first and matched by name case-insensitively; if the list
            // repeats a name, the last match wins.
            ArrayList<Parameter> queryParameters = i.getParcelableArrayListExtra("queryparameters");
            if (queryParameters != null) {
                for (Parameter p : queryParameters) {
                    if ("email".equalsIgnoreCase(p.getName())) {
                        email = p.getValue();
                    }
                    if ("phone".equalsIgnoreCase(p.getName())) {
                        phone = p.getValue();
                    }
                }
            }

            // Plain extras are used only for a value the query parameters did not supply, so query
            // parameters take precedence.
            if (TextUtil.isEmpty(email)) {
                email = i.getStringExtra("email");
            }

            if (TextUtil.isEmpty(phone)) {
                phone = i.getStringExtra("phone");
            }
        }
    }

    @Override
    public void onContentReady() {

    }

    @Override
    public void onContentUnavailable() {

    }

    @Override
    public boolean shouldInterceptBackPress() {
        // The raw field text is compared, not trimmed, so a trailing space counts as an edit.
        final String currentEmail = emailEditText.getText().toString();
        final String currentPhone = phoneEditText.getText().toString();
        boolean isEmailSame;
        // A null starting value matches only an empty field; otherwise the match is
        // case-insensitive, so changing only letter case, such as an address typed with capitals,
        // counts as unchanged and lets back proceed.
        if (email == null) {
            isEmailSame = currentEmail.isEmpty();
        } else {
            isEmailSame = TextUtil.equalsIgnoreCase(email, currentEmail);
        }

        boolean isPhoneSame;
        if (phone == null) {
            isPhoneSame = currentPhone.isEmpty();
        } else {
            isPhoneSame = TextUtil.equalsIgnoreCase(phone, currentPhone);
        }

        // Returning true consumes the back press; the screen stays open until the user answers the
        // unsaved-changes dialog.
        if (isEmailSame && isPhoneSame) {
            return false;
        } else {
            showConfirmationDialog(R.string.wp_personalize_unsaved_updates_message, R.string.wp_activity_preferences_alert_title_unsaved_changes, R.string.wp_personalize_unsaved_updates_save_button, R.string.wp_personalize_unsaved_updates_discard_button);
            return true;
        }
    }

    @Override
    public void onDialogDismissed() {
        // Replays the save tap through the same listener, so validation and the server call run
        // exactly as for a real tap; a disabled button means a save is already in flight and
        // nothing is started.
        if (saveButton.isEnabled()) {
            saveButton.callOnClick();
        }
    }

    @Override
    public void onDialogRetry() {
        // Closes without saving and without setting a result.
        finish();
    }

    @Override
    public void onDialogCancel() {
    }

    /**
     * No state is retained across recreation, and loadState and saveState are empty, so a
     * recreated screen starts again from the intent values.
     */
    @Override
    public boolean handleRetainedObject(Object retainedObject) {
        return false;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }



    @Override
    public boolean isPatientHeaderMode() {
        return true;
    }

    /**
     * Both content flags report false since this screen loads no content of its own; its fields
     * come from the intent.
     */
    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        return false;
    }

    /**
     * Static accessors through which the anonymous listeners and accessibility delegates reach the
     * views of the given activity.
     */
    public static Button getSaveButton(NotificationPreferencesActivity activity) {
        return activity.saveButton;
    }

    public static EditText getEmailEditText(NotificationPreferencesActivity activity) {
        return activity.emailEditText;
    }

    public static EditText getPhoneEditText(NotificationPreferencesActivity activity) {
        return activity.phoneEditText;
    }

}

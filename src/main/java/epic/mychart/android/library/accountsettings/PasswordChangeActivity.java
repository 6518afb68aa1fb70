package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.MyChartEditTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.ActivityEdgeToEdgeKt;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.PreLoginHelper;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * Activity for handling password changing/resetting.
 */

public class PasswordChangeActivity extends MyChartActivity implements AccountSecurityHelper.SetPasswordCallback, AccountSecurityHelper.ResetPasswordCallback{

    /**
     * Numeric codes for the kind of password change. They are separate from the ordinal, so the
     * gap at 1 is allowed, and getEnum never relies on position.
     */
    public enum PasswordChangeType {
        Unknown(0),
        PasswordReset(2),
        PasswordExpiryRef(3);

        private final int _value;
        PasswordChangeType(int value){
            this._value = value;
        }

        /**
         * Looks up a value with a linear scan. Any int that matches no constant, including 1, maps
         * to Unknown rather than throwing.
         */
        public static PasswordChangeType getEnum(int value){
            for( PasswordChangeType type : PasswordChangeType.values()){
                if(type.getValue() == value){
                    return type;
                }
            }
            return Unknown;
        }

        public int getValue(){
            return this._value;
        }
    }

    /**
     * These are the inner EditTexts of the MyChartEditTextView wrappers and are bound in
     * initialize(). Any method that reads them before initialize runs would throw a
     * NullPointerException.
     */
    private EditText oldPasswordEditText, newPasswordEditText, confirmPasswordEditText;
    private PasswordChangeType passwordChangeType;
    /**
     * Set once a result has been broadcast and returned. onDestroy checks it so a cancel result is
     * not sent a second time after finishWithResult.
     */
    private boolean resultSent;
    private View loadingView;
    private NestedScrollView rootView;
    private TextView subtitleView;
    private CoreButton submitButton;
    private MyChartEditTextView oldPasswordEditTextView;

    @Override
    public boolean handleRetainedObject(Object retainedObject) {
        return false;
    }

    @Override
    public void loadState(Bundle savedState) {

    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public void onPasswordResetResponse(PasswordResetResponse passwordResetResponse) {
        loadingView.setVisibility(View.GONE);
        showPasswordResetResult(passwordResetResponse);
    }

    @Override
    public void onPasswordResetError(ServiceResponse serviceResponse) {
        loadingView.setVisibility(View.GONE);
        showError(serviceResponse, true);
    }

    /**
     * Creates an intent to open up the password change activity with the given password change type.
     *
     * @param context context to open activity in.
     * @param passwordChangeType type of password change
     * @return reset and expiry password intent
     */
    public static Intent createIntent(Context context, PasswordChangeType passwordChangeType) {
        Intent intent = new Intent(context, PasswordChangeActivity.class);
        // The enum travels as a Serializable under this key. onCreate reads it back with
        // getSerializableExtra, so the key and the type must stay in step.
        intent.putExtra("PASSWORDCHANGETYPE", passwordChangeType);
        return intent;
    }

    /**
     * Puts the password change type into the current intent
     * @param intent Intent that contains the extra for the password change type
     * @param passwordChangeType type of password change
     */
    public static void putPasswordChangeType(Intent intent, PasswordChangeType passwordChangeType){
        intent.putExtra("PASSWORDCHANGETYPE", passwordChangeType);
    }

    /**
     * Called when the user uses the keyboard Done button to finish entering from the password change activity
     *
     * @param textView Text view
     * @param actionId id
     * @param event KeyEvent
     * @return whether the action was handled
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent event){
        // A null event is accepted, so any editor action (for example the soft keyboard's action
        // button) submits. A non-null event is rejected when its action code differs from
        // KEYCODE_ENTER.
        if (event != null && event.getAction() != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        // When we press enter, we submit the password change
        submitPasswordChange();
        return true;
    }

    /**
     * Called when the submit button is clicked
     *
     * @param view View submit button belongs to
     */
    private void onSubmitClicked(View view){
        // Only the confirm field is checked here. Mismatch and blank checks for the other fields
        // happen in validateInputs.
        if(!StringUtils.isNullOrWhiteSpace(confirmPasswordEditText.getText())){
            submitPasswordChange();
        } else {
            Toast.makeText(this, getString(R.string.wp_verifypassword_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when the error dialog is dismissed
     *
     * @param passwordResetResponse PasswordResetResponse from the service
     * @param dialogInterface Dialog
     */
    private void onErrorDialogDismissed(PasswordResetResponse passwordResetResponse, DialogInterface dialogInterface){
        // Too many attempts ends the session once the user closes the dialog, so the user leaves
        // only through the OK button or a dismiss, not silently.
        if (passwordResetResponse.getPasswordStatus() == PasswordResetResponse.PasswordStatus.PasswordStatusTooManyAttempts) {
            logout();
        }
    }

    /**
     * Sets the result based on the workflowComplete status and completes the activity.
     *
     * @param workflowComplete whether or not the workflow was completed or not
     * @param result code to send back about what happened in the workflow
     */
    private void finishWithResult(boolean workflowComplete, LoginResultCode result) {
        Intent resultIntent;
        // Successful outcome
        if (workflowComplete) {
            resultIntent = new Intent();
        } else {
            resultIntent = PreLoginHelper.createLoginResultIntent(result);
        }
        resultIntent.setAction(
                "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PASSWORD_CHANGE_COMPLETE");
        resultIntent.putExtra("IAuthenticationComponentAPI#EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE",
                workflowComplete);
        // The broadcast goes out before setResult and finish, so listeners hear the outcome even
        // when nothing is waiting for an activity result.
        BroadcastManager.sendLocalBroadcast(this, resultIntent);

        // Dismiss the loading screen
        dismissProgressDialog();

        if (workflowComplete) {
            // 10000 is the result code used for completion. Callers compare against this exact
            // value, not RESULT_OK.
            setResult(10000, resultIntent);
        } else {
            setResult(RESULT_CANCELED, resultIntent);
        }
        // Must be set before finish(). Otherwise onDestroy would report a second, failing result.
        resultSent = true;
        finish();
    }

    @Override
    public void onResetPasswordResponse(PasswordResetResponse passwordResetResponse) {
        loadingView.setVisibility(View.GONE);
        showPasswordResetResult(passwordResetResponse);
    }

    @Override
    public void onResetPasswordError(ServiceResponse serviceResponse) {
        loadingView.setVisibility(View.GONE);
        showError(serviceResponse, true);
    }

    /**
     * Shows the result of a password change. On success the device is updated with the new password and the
     * activity finishes with a toast; otherwise an error dialog is shown. If the user entered the wrong password
     * too many times in a row, the user is logged out when the dialog is dismissed.
     *
     * @param passwordResetResponse PasswordResetResponse from the service
     */
    private void showPasswordResetResult(final PasswordResetResponse passwordResetResponse) {
        String errorMessage;
        //Build an error message depending on the error
        switch (passwordResetResponse.getPasswordStatus()) {
            // On success the device is re-registered with the new password before the activity
            // closes. Both the success and the error callbacks still finish, just with different
            // messages.
            case PasswordStatusSuccess:
                AccountSecurityHelper.addDevice(this, ProxyUser.getCurrentUserOrNull().getUsername(), newPasswordEditText.getText().toString(), new AccountSecurityHelper.RestrictedAccessCallback() {
                    @Override
                    public void onSuccess() {
                        finishWithMessage(PasswordChangeActivity.this, getString(R.string.wp_settings_password_change_success_message));
                    }

                    @Override
                    public void onError() {
                        finishWithMessage(PasswordChangeActivity.this, getString(R.string.wp_password_update_issue_updating_auth_tokens));
                    }
                });
                // Return rather than break, so the error dialog below is never shown for success.
                return;
            case PasswordStatusErrorIncorrectOld:
                errorMessage = getString(R.string.wp_settings_password_error_incorrect_old);
                break;
            case PasswordStatusErrorIncorrectLength:
                // The min and max lengths come from the response. They are 0 when the server
                // omitted them, so the message may then read as 0 to 0.
                errorMessage = getString(R.string.wp_settings_password_error_length, String.valueOf(passwordResetResponse.getMinPasswordLength()), String.valueOf(passwordResetResponse.getMaxPasswordLength()));
                break;
            case PasswordStatusErrorAlphanumeric:
                errorMessage = getString(R.string.wp_settings_password_error_alphanumeric);
                break;
            case PasswordStatusErrorCase:
                errorMessage = getString(R.string.wp_settings_password_error_upperandlowercase);
                break;
            case PasswordStatusErrorSpecialCharacters:
                errorMessage = getString(R.string.wp_settings_password_error_special_character);
                break;
            case PasswordStatusErrorID:
                errorMessage = getString(R.string.wp_settings_password_error_id);
                break;
            case PasswordStatusTooManyAttempts:
                errorMessage = getString(R.string.wp_account_settings_password_error_too_many_attempts);
                break;
            case PasswordStatusExpired:
                errorMessage = getString(R.string.wp_settings_password_expired);
                break;
            case PasswordStatusErrorReusedTooSoon:
                errorMessage = getString(R.string.wp_settings_password_reused_too_soon);
                break;
            case PasswordStatusUnknown:
            // A null status is not covered here: switching on a null enum throws
            // NullPointerException. That happens when the response had no passwordstatus tag.
            default:
                errorMessage = getString(R.string.wp_settings_password_error_unknown);
                break;
        }

        // Error case.
        AlertDialog errorDialog = new AlertDialog.Builder(this).create();
        // Outside taps cannot cancel the dialog, but the back key still can. Either path runs the
        // dismiss listener and its logout check.
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setTitle(getString(R.string.wp_settings_password_error_title));
        errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.wp_generic_ok), (DialogInterface.OnClickListener) null);
        errorDialog.setOnDismissListener(dialogInterface -> onErrorDialogDismissed(passwordResetResponse, dialogInterface));
        errorDialog.setMessage(errorMessage);
        errorDialog.show();
    }

    /**
     * Displays a toast message and finishes the activity.
     *
     * @param message message to display
     */
    public static void finishWithMessage(PasswordChangeActivity activity, String message) {
        activity.showMessageAndFinish(message);
    }

    public void logout(){
        TextViewUtil.logout(this);
    }

    /**
     * Submit the password change
     */
    private void submitPasswordChange(){
        // Validate all the user inputs
        if (validateInputs()) {
            // If they are password expiring, let's not check the old password
            if( isPasswordExpiryFlow() ){
                loadingView.setVisibility(View.VISIBLE);
                AccountSecurityHelper.setNewPassword(newPasswordEditText.getText().toString(), this);
            } else if(isPasswordResetFlow()){
                loadingView.setVisibility(View.VISIBLE);
                // The reset flow sends the old password too. The expiry flow hides that field and
                // omits it.
                AccountSecurityHelper.resetPassword(oldPasswordEditText.getText().toString(), newPasswordEditText.getText().toString(), this);
            }
        }
    }

    /**
     * Check whether the new password and confirmation password match,
     * and also validate all the user inputs
     */
    private boolean validateInputs(){
        // Check if the password and confirm password are the same
        if(!newPasswordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
            Toast.makeText(this, getString(R.string.wp_settings_password_confirm_not_same), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(isPasswordExpiryFlow()){
            boolean isPasswordBlank = StringUtils.isNullOrWhiteSpace(newPasswordEditText.getText().toString());
            boolean isConfirmPasswordBlank = StringUtils.isNullOrWhiteSpace(confirmPasswordEditText.getText().toString());

            if (isPasswordBlank || isConfirmPasswordBlank) {
                Toast.makeText(this, getString(R.string.wp_settings_password_fields_blank), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if(isPasswordResetFlow()){
            boolean isOldPasswordBlank = StringUtils.isNullOrWhiteSpace(oldPasswordEditText.getText().toString());
            boolean isNewPasswordBlank = StringUtils.isNullOrWhiteSpace(newPasswordEditText.getText().toString());
            boolean isConfirmPasswordBlank = StringUtils.isNullOrWhiteSpace(confirmPasswordEditText.getText().toString());

            // Verify neither password/confirm password are blank and that old and new passwords are not the same
            if(isOldPasswordBlank || isNewPasswordBlank || isConfirmPasswordBlank){
                Toast.makeText(this, getString(R.string.wp_settings_password_fields_blank), Toast.LENGTH_SHORT).show();
                return false;
            } else if(oldPasswordEditText.getText().toString().equals(newPasswordEditText.getText().toString())){
                Toast.makeText(this, getString(R.string.wp_settings_password_fields_same), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Utility method for password change workflow
     *
     * @param message message to display
     */
    private void showMessageAndFinish(String message){
        //show message and close the activity
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();

        // The expiry flow reports back through finishWithResult. Other flows just refresh alerts
        // and finish, leaving resultSent false, so onDestroy still sends a GENERIC_ERROR result.
        if( isPasswordExpiryFlow() ) {
            finishWithResult(true, null);
        } else {
            AlertManager.getInstance().refreshAll(this);
            finish();
        }
    }

    @Override
    public void initialize() {
        loadingView = findViewById(R.id.password_loading);
        rootView = findViewById(R.id.wp_password_change_root_view);
        subtitleView = findViewById(R.id.wp_password_change_password_subtitle);
        oldPasswordEditTextView = findViewById(R.id.wp_old_password_edittext);
        oldPasswordEditText = oldPasswordEditTextView.getEditText();
        newPasswordEditText = ((MyChartEditTextView)findViewById(R.id.wp_new_password_edittext)).getEditText();
        confirmPasswordEditText = ((MyChartEditTextView)findViewById(R.id.wp_confirm_password_edittext)).getEditText();
        submitButton = findViewById(R.id.wp_password_change_submit_button);

        if(!isPasswordExpiryFlow()) {
            IPETheme theme =  ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                rootView.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        } else {
            rootView.setBackgroundColor(Color.WHITE);
        }

        // A null passwordChangeType throws here. This happens when the intent lacked the
        // PASSWORDCHANGETYPE extra.
        switch(passwordChangeType) {
            case PasswordExpiryRef:
                setTitle(CustomStrings.getStringValue(this, CustomStrings.StringType.EXPIRED_PASSWORD_TITLE));
                oldPasswordEditTextView.setVisibility(View.GONE);
                setIconVisibility(View.GONE);
                break;
            case PasswordReset:
                updateActionBarIcon(null, ProxyUser.getCurrentUserOrNull());
                setTitle(CustomStrings.getStringValue(this, CustomStrings.StringType.PASSWORD_RESET_TITLE));
                break;
            default:
                break;
        }

        WebServer currentServer = WebServer.currentServer;
        if (currentServer != null && currentServer.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL)) {
            subtitleView.setText(getString(R.string.wp_settings_create_password_subtitle_mcc));
        } else {
            subtitleView.setText(CustomStrings.getStringValue(this, CustomStrings.StringType.PASSWORD_REQUIREMENTS));
        }

        // Add action listener to the confirm password field
        confirmPasswordEditText.setImeActionLabel(getString(R.string.wp_settings_password_change_submit_button), KeyEvent.KEYCODE_ENTER);
        confirmPasswordEditText.setOnEditorActionListener((textView, actionId, event) -> onEditorAction(textView, actionId, event));

        // Add on click listener for the submit button
        submitButton.setOnClickListener((view) -> onSubmitClicked(view));
        IdleTimer.startTimer();
    }

    @Override
    public boolean useCustomActionBar() {
        return true;
    }

    public boolean isPasswordExpiryFlow(){
        return this.passwordChangeType == PasswordChangeType.PasswordExpiryRef;
    }

    public boolean isPasswordResetFlow() {
        return this.passwordChangeType == PasswordChangeType.PasswordReset;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent callingIntent = getIntent();
        
        if(callingIntent != null) {
            // The result stays null when the extra is missing. The isPassword*Flow checks then
            // return false.
            this.passwordChangeType = (PasswordChangeType) callingIntent.getSerializableExtra("PASSWORDCHANGETYPE");
        }

        // Set up the UI
        setContentView(R.layout.wp_act_password_change_activity);
        // The expiry flow never gets the action bar, and it uses a plain white background in
        // initialize().
        if(!isPasswordExpiryFlow() && !MyChartManager.shouldHideToolBar()) {
            configureActionBar();
        }
        ActivityEdgeToEdgeKt.configureEdgeToEdge(this, this.findViewById(R.id.wp_sudo_status_bar),
                this.findViewById(R.id.wp_sudo_action_bar), this.findViewById(R.id.wp_root_component_view),
                this.findViewById(R.id.wp_main_layout_view),
                this.findViewById(R.id.wp_password_change_root_view));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Resources resources = getResources();
        // This avoids inflating the logout item twice when the menu is rebuilt. It is added only
        // when branding enables it.
        if (menu.findItem(R.id.myc_postloginmenu_logout) == null &&
                resources.getBoolean(R.bool.Branding_Enable_Logout_Button)) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.wp_post_login, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Make sure result is sent even if the activity is killed for whatever reason, but not when
        // it is only being recreated for a configuration change: the workflow goes on in the new one.
        if (!resultSent && !isChangingConfigurations()) {
            finishWithResult(false, LoginResultCode.GENERIC_ERROR);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Get the menu item as specified in the layout xml - if it is "Log Out", log out
        if (item.getItemId() == R.id.myc_postloginmenu_logout) {
            logout();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading is skipped when the activity is already finishing, for example right after
        // finishWithResult.
        if (!isFinishing()) {
            loadContent();
        }
    }

    @Override
    public void onContentReady() { }

    @Override
    public void onContentUnavailable() { }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        return false;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

}

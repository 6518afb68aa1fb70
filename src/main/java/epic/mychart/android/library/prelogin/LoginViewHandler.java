package epic.mychart.android.library.prelogin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import com.brivitra.patientengagement.core.session.PEThemeProvider;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.ServerColors;
import epic.mychart.android.library.utilities.AccessChecker;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.BannerLoadCallback;
import epic.mychart.android.library.utilities.ColorUtils;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.PermissionUtil;

public class LoginViewHandler {
    public final LoginActivity activity;

    // Whether the screen is extra large; set each time a login view is bound.
    public boolean isLargeScreen;

    public class LoginViewHolder {
        public ScrollView scrollBackground;
        public LinearLayout usernameRoot;
        public TextView usernameField;
        public TextView passwordField;
        public TextView nameLabel;
        public Button loginButton;
        public ImageView bannerImage;
        public View loadingContainer;
        public ProgressBar imageLoading;
        public CheckBox rememberCheckbox;
        public String brandKey;
        public ScrollView scrollView;
        public WebView webView;
        public LoginWebViewClient webViewClient;
        public ViewGroup container;
        public ViewGroup root;
        public ProgressBar urlLoading;
        public LinearLayout loginControlsLayout;
        public ViewGroup loginControls;
        public Button passcodeButton;
        public LinearLayout passcodeContainer;
        public LinearLayout passcodeRoot;
        public RelativeLayout passcodeLayout;
        public EditText passcodeText;
        public Button fingerprintButton;
        public ImageButton fingerprintImage;
        public ImageButton passcodeClearButton;
        public TextView passcodePrompt;
        public String orgId;
        public String savedPasscode;
        public String passcodeToken;
        public ViewGroup covidWidgetHolder;
        public View passcodeDivider;
        public LinearLayout secondaryButtons;
        public Button signUpButton;
        public Button forgotButton;
        public TextView signUpLabel;
        public LinearLayout signUpRoot;
        public View acctDivider;

        public LoginViewHandler getLoginViewHandler() {
            return LoginViewHandler.this;
        }
    }

    public enum LoginViewType {
        PASSWORD,
        PASSCODE
    }

    public enum WebViewAnimationState {
        DONE,
        BECOMING_VISIBLE,
        BECOMING_INVISIBLE
    }

    public LoginViewHandler(LoginActivity activity) {
        this.activity = activity;
    }

    public void bindLoginView(View v, WebServer server, int showNewAcctNotification) {
        // Only XLARGE or bigger screens count as large. The result is used by the orientation and
        // weight code below, so it must be set before those run.
        isLargeScreen = (v.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;

        // On the first bind, the holder is built and stored as the view's tag. Every helper below
        // that reads v.getTag() depends on that.
        LoginViewHolder viewHolder = getOrCreateViewHolder(v, server);
        ServerColors colorHolder = new ServerColors(activity, server);
        IPETheme theme = PEThemeProvider.getCurrentPETheme();

        // This decides whether the WebView or the native scroll view is visible. It runs before
        // updateLoginMode, which checks the scroll view's visibility.
        loadLoginWebView(server, viewHolder, showNewAcctNotification);

        bindClickListeners(server, viewHolder);

        showLoginControls(viewHolder);
        bindServerInfo(server, viewHolder);

        loadBannerImage(server, viewHolder, v);

        // The IDs are generated per bind, so several login items can coexist without focus links
        // pointing into another item.
        assignViewIds(viewHolder);

        addCovidWidget(server, viewHolder);

        viewHolder.scrollBackground.setEnabled(false);

        // Auto focus if there is no username.
        if (StringUtils.isNullOrWhiteSpace(viewHolder.usernameField.getText().toString())) {
            viewHolder.usernameField.requestFocus();
        } else {
            viewHolder.passwordField.requestFocus();
        }

        //login button themes
        int loginButtonColor = theme.getBrandedColor(v.getContext(), IPETheme.BrandedColor.LOGIN_BUTTON_COLOR);
        int loginButtonTextColor = theme.getBrandedColor(v.getContext(), IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR);
        UiUtil.colorifyDrawable(viewHolder.loginButton.getBackground(), loginButtonColor);
        viewHolder.loginButton.setTextColor(loginButtonTextColor);

        //remember username checkbox theme
        int[][] checkboxStates = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // Disabled.
                new int[]{android.R.attr.state_checked}, // Checked.
                new int[0] // No states.
        };
        int[] checkboxColors = new int[]{
                v.getResources().getColor(R.color.wp_DisabledButtonColor),
                loginButtonColor,
                v.getResources().getColor(R.color.wp_DisabledButtonColor)
        };
        ColorStateList checkboxColorState = new ColorStateList(checkboxStates, checkboxColors);
        viewHolder.rememberCheckbox.setBackgroundTintList(checkboxColorState);
        UiUtil.applyColorToCheckbox(viewHolder.rememberCheckbox, loginButtonTextColor);
        viewHolder.rememberCheckbox.setTextColor(loginButtonTextColor);

        // sign-up button
        if (StringUtils.isNullOrWhiteSpace(server.getSignupUrl())) {  // Hide the Sign up button if url is not present
            viewHolder.signUpButton.setVisibility(View.GONE);
            viewHolder.signUpLabel.setVisibility(View.GONE);
            // Remove divider
            viewHolder.acctDivider.setVisibility(View.GONE);
        } else {
            // Style the sign-up button
            int signupButtonColor = theme.getBrandedColor(v.getContext(), IPETheme.BrandedColor.SIGNUP_BUTTON_COLOR);
            int signupButtonTextColor = theme.getBrandedColor(v.getContext(), IPETheme.BrandedColor.SIGNUP_BUTTON_TEXT_COLOR);
            UiUtil.colorifyDrawable(viewHolder.signUpButton.getBackground(), signupButtonColor);
            viewHolder.signUpButton.setTextColor(signupButtonTextColor);
            viewHolder.signUpLabel.setTextColor(ColorUtils.getColorInt(colorHolder.getBrandColor()));
        }

        //forgot password button
        Drawable icon = v.getContext().getDrawable(R.drawable.wp_password_forgot_icon);
        UiUtil.colorifyDrawable(icon, ColorUtils.getColorInt(colorHolder.getBrandColor()));
        int iconSizePx = (int) v.getContext().getResources().getDimension(R.dimen.wp_card_button);
        icon.setBounds(0, 0, iconSizePx, iconSizePx);
        viewHolder.forgotButton.setCompoundDrawables(icon, null, null, null);
        viewHolder.forgotButton.setTextColor(ColorUtils.getColorInt(colorHolder.getBrandColor()));

        // forgot button divider
        viewHolder.acctDivider.setBackgroundColor(ColorUtils.getColorInt(colorHolder.getBrandColor()));
        // Passcode Divider
        viewHolder.passcodeDivider.setBackgroundColor(ColorUtils.getColorInt(colorHolder.getBrandColor()));

        // Show the Forgot User or Password button if URLs are present
        if (!StringUtils.isNullOrWhiteSpace(server.getPasswordRecoveryUrl()) && !StringUtils.isNullOrWhiteSpace(server.getUsernameRecoveryUrl())) {
            viewHolder.forgotButton.setText(activity.getString(R.string.wp_login_recover_usernamepassword_button_title, server.getPasswordHint(activity), server.getUsernameHint(activity)));
        } else if (!StringUtils.isNullOrWhiteSpace(server.getPasswordRecoveryUrl())) {
            viewHolder.forgotButton.setText(activity.getString(R.string.wp_prelogin_recover_username_or_password, server.getPasswordHint(activity)));
        } else if (!StringUtils.isNullOrWhiteSpace(server.getUsernameRecoveryUrl())) {
            viewHolder.forgotButton.setText(activity.getString(R.string.wp_prelogin_recover_username_or_password, server.getUsernameHint(activity)));
        } else {
            viewHolder.forgotButton.setVisibility(View.GONE);
            viewHolder.acctDivider.setVisibility(View.GONE); // Remove divider
            viewHolder.passcodeDivider.setVisibility(View.GONE);
        }

        // Update the value of remember username checkbox based on the user's preferences.
        viewHolder.rememberCheckbox.setChecked(server.getRememberUsernameSetting());

        // The activity is registered as the username watcher. removeUsernameWatcher undoes this.
        viewHolder.usernameField.removeTextChangedListener(activity);
        viewHolder.usernameField.addTextChangedListener(activity);

        //passcode button
        Drawable keypadIcon = v.getContext().getDrawable(R.drawable.wp_icon_keypad);
        UiUtil.colorifyDrawable(keypadIcon, ColorUtils.getColorInt(colorHolder.getBrandColor()));
        int keypadSizePx = (int) v.getContext().getResources().getDimension(R.dimen.wp_general_mintouchable);
        keypadIcon.setBounds(0, 0, keypadSizePx, keypadSizePx);
        viewHolder.passcodeButton.setCompoundDrawables(null, keypadIcon, null, null);
        viewHolder.passcodeButton.setTextColor(ColorUtils.getColorInt(colorHolder.getBrandColor()));

        //fingerprint button
        Drawable biometricIcon = v.getContext().getDrawable(R.drawable.wp_icon_biometric);
        UiUtil.colorifyDrawable(biometricIcon, ColorUtils.getColorInt(colorHolder.getBrandColor()));
        biometricIcon.setBounds(0, 0, keypadSizePx, keypadSizePx);
        viewHolder.fingerprintButton.setCompoundDrawables(null, biometricIcon, null, null);
        viewHolder.fingerprintButton.setTextColor(ColorUtils.getColorInt(colorHolder.getBrandColor()));
        viewHolder.fingerprintImage.setColorFilter(ColorUtils.getColorInt(colorHolder.getBrandColor()));

        // Orientation and mode are applied after all styling, because they toggle the visibility
        // of the controls styled above.
        updateLayoutForOrientation(v);
        updateLoginMode(viewHolder, server);

        // The automatic biometric prompt is one-shot. The activity flag is cleared before
        // prompting, so rebinding this view does not prompt again.
        if (activity.isBiometricLoginEnabled() && AccountSettingsManager.isBiometricSettingAvailable(v.getContext(), server) && viewHolder.scrollView.getVisibility() == View.VISIBLE) {
            activity.setBiometricLoginEnabled(false);
            promptBiometricLogin(viewHolder, server);
        }

    }

    /**
     * Sets the state of the visibility associated with the remember checkbox.
     *
     * @param v The root view of the loginItem.
     */
    public void setRememberVisibility(View v, boolean isVisible) {
        if (v != null) {
            LoginViewHolder holder = (LoginViewHolder) v.getTag();
            setRememberCheckboxVisible(holder, isVisible);
        }
    }

    /**
     * Sets the mode for whether a passcode is set, or if biometric logins are in use.
     */
    public void updateLoginMode(final LoginViewHolder loginViewHolder, final WebServer server) {
        // SAML servers never use passcode or biometric login, whatever is stored for the
        // organization.
        boolean passcodeEnabled = !server.isSaml() && ThisDevice.hasPasscode(server.getOrgId());
        boolean biometricAvailable = BiometricUtils.isBiometricAvailable(activity);
        boolean biometricEnabled = ThisDevice.isFingerprintEnabled(server.getOrgId());

        boolean showBiometricPrompt = !server.isSaml() && biometricAvailable && biometricEnabled;

        // Disable biometric login if it is enabled but no longer available
        if (biometricEnabled && !biometricAvailable) {
            ThisDevice.removeOrgCredentials(activity, server.getOrgId());
        }

        //passcode flow
        if (passcodeEnabled) {
            loginViewHolder.passcodeToken = ThisDevice.getToken(server.getOrgId());
            loginViewHolder.savedPasscode = ThisDevice.getPasscode(server.getOrgId());

            //set text
            loginViewHolder.passcodePrompt.setText(R.string.wp_login_passcode_label_text);

            // Set biometric / passcode listeners
            loginViewHolder.passcodeClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trimPasscode(loginViewHolder);
                }
            });
            loginViewHolder.passcodeButton.setVisibility(View.VISIBLE);
            loginViewHolder.passcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchLoginView(loginViewHolder, LoginViewType.PASSCODE);
                }
            });

            styleKeypad(loginViewHolder, loginViewHolder.passcodeLayout, server);

            // The keypad is shown first unless the activity asked to skip it, for example after
            // the user chose password entry. switchLoginView updates that flag.
            if (!activity.isSkipKeypad()) {
                switchLoginView(loginViewHolder, LoginViewType.PASSCODE);
            } else {
                // skip keypad
                switchLoginView(loginViewHolder, LoginViewType.PASSWORD);
            }
        }
        else {
            loginViewHolder.passcodeButton.setVisibility(View.GONE);
            loginViewHolder.passcodeRoot.setVisibility(View.GONE);
            // Without a passcode, web-login organizations get a fresh load of the login page.
            // Native-login organizations get the standard controls.
            if(WebServer.isWebLogin(server.getOrgId())) {
                // Reload the web login page.
                String url = server.getLoginUrl(activity);
                String idpName = SamlSessionManager.getIdpNameForSAMLSession();
                if (!StringUtils.isNullOrWhiteSpace(idpName)) {
                    url = WebUtil.addQueryParamToUrl(url, "samlloggedin", idpName);
                }
                loginViewHolder.webView.loadUrl(url);
                activity.hasWebViewBackHistory();
            }
            else {
                loginViewHolder.loginControlsLayout.setVisibility(View.VISIBLE);
            }
        }

        if (showBiometricPrompt) {

            // The biometric login needs the passcode token even when passcode entry itself is
            // disabled, so the token is loaded here if the passcode branch did not load it.
            if (loginViewHolder.passcodeToken == null) {
                loginViewHolder.passcodeToken = ThisDevice.getToken(server.getOrgId());
            }
            loginViewHolder.fingerprintButton.setVisibility(View.VISIBLE);
            loginViewHolder.fingerprintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promptBiometricLogin(loginViewHolder, server);
                }
            });
            // The small fingerprint icon inside the keypad appears only when the keypad itself can
            // be shown.
            if (passcodeEnabled) {
                loginViewHolder.fingerprintImage.setVisibility(View.VISIBLE);
                loginViewHolder.fingerprintImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptBiometricLogin(loginViewHolder, server);
                    }
                });
            }
        } else {
            //fingerprint not active
            loginViewHolder.fingerprintButton.setVisibility(View.GONE);
            loginViewHolder.fingerprintImage.setVisibility(View.GONE);
            // With neither passcode nor biometric login available, the secondary-login row and its
            // divider are hidden entirely.
            if (!passcodeEnabled) {
                loginViewHolder.passcodeDivider.setVisibility(View.GONE);
                loginViewHolder.secondaryButtons.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On success this continues with a secondary login using the stored tokens. On failure or too
     * many attempts, biometric login is disabled for the organization, the mode is rebuilt, and
     * the web login page is reloaded.
     */
    public void promptBiometricLogin(final LoginViewHolder loginViewHolder, final WebServer server) {
        BiometricUtils.showBiometricPrompt(activity, activity.getString(R.string.app_name), new BiometricUtils.IOnBiometricLogin() {
            @Override
            public void onSuccess(@NonNull BiometricPrompt.AuthenticationResult result) {
                activity.attemptSecondaryLogin(server, loginViewHolder.passcodeToken, SecondaryLoginMethod.BIOMETRIC, ThisDevice.getToken(server.getOrgId()), LoginViewHandler.this, loginViewHolder);
            }

            @Override
            public void onFailure() {
                // Disable biometric login
                ThisDevice.removeOrgCredentials(activity, server.getOrgId());
                // This is called again after disabling so the fingerprint controls are hidden
                // right away.
                updateLoginMode(loginViewHolder, server);
                loginViewHolder.webView.loadUrl(server.getLoginUrl(activity));
                DialogUtil.showMessageDialog(activity, R.string.wp_login_alert_disabled_error);
            }

            @Override
            public void onMaxAttempts() {
                // Disable biometric login
                ThisDevice.removeOrgCredentials(activity, server.getOrgId());
                updateLoginMode(loginViewHolder, server);
                loginViewHolder.webView.loadUrl(server.getLoginUrl(activity));
                DialogUtil.showMessageDialog(activity, R.string.wp_login_new_alert_biometric_changed_error);
            }

            @Override
            public void onPermanentLockout() {
                onMaxAttempts();
            }

            @Override
            public void onBiometricsChanged() {
                onMaxAttempts();
            }
        }, server.getOrgId());
    }

    /**
     * Update this view for the current screen rotation/orientation.
     *
     * @param v The root view of the loginItem.
     */
    public void updateLayoutForOrientation(View v) {
        if (v == null) {
            return;
        }

        LoginViewHolder viewHolder = (LoginViewHolder) v.getTag();
        if (viewHolder == null) {
            return;
        }

        int orientation = activity.getResources().getConfiguration().orientation;

        setLayoutWeights(viewHolder, orientation);
        updateOrientationLayout(viewHolder, orientation);
    }

    /**
     * Sets the passcode container to be vertical in portrait and horizontal otherwise.
     *
     * @param viewHolder  The place to save/retrieve current state values, such as new views, animation objects, etc.
     * @param orientation The screen orientation (Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE)
     */
    private void updateOrientationLayout(LoginViewHolder viewHolder, int orientation) {
        // The container is rearranged only for a visible keypad on screens that are not large.
        // Large screens keep their layout in both orientations.
        if (viewHolder.passcodeRoot.getVisibility() == View.VISIBLE && !isLargeScreen) {
            boolean setHorizontalLayout = true;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setHorizontalLayout = false;
            }

            int newOrientation = LinearLayout.VERTICAL;
            if (setHorizontalLayout) {
                newOrientation = LinearLayout.HORIZONTAL;
            }

            viewHolder.passcodeContainer.setOrientation(newOrientation);
            viewHolder.passcodeContainer.invalidate();
        }
    }

    /**
     * Restores the selection state of the remember username checkbox.
     *
     * @param v The root view of the loginItem.
     */
    public void restoreRememberUsername(View v, WebServer server) {
        if (v != null) {
            LoginViewHolder holder = (LoginViewHolder) v.getTag();
            if (holder != null) {
                holder.rememberCheckbox.setChecked(server.getRememberUsernameSetting());
            }
        }
    }

    /**
     * Appends the digit of the pushed passcode keypad button and checks the passcode once it has four digits.
     *
     * @param loginViewHolder holder The place to save/retrieve current state values, such as new views, animation objects, etc.
     * @param view            The keypad button that was clicked
     */
    private void appendPasscode(LoginViewHolder loginViewHolder, View view, WebServer server) {
        String currentText = loginViewHolder.passcodeText.getText().toString();
        // At most four digits are accepted. Extra taps while the field is full, or during the
        // short delay before it is cleared, are ignored.
        if (currentText.length() >= 4) {
            return;
        }

        int id = view.getId();
        // A view that is not one of the ten digit buttons appends an empty string, which leaves
        // the text unchanged.
        String valueToAppend = "";
        if (id == R.id.Passcode_Button0) {
            valueToAppend = "0";
        } else if (id == R.id.Passcode_Button1) {
            valueToAppend = "1";
        } else if (id == R.id.Passcode_Button2) {
            valueToAppend = "2";
        } else if (id == R.id.Passcode_Button3) {
            valueToAppend = "3";
        } else if (id == R.id.Passcode_Button4) {
            valueToAppend = "4";
        } else if (id == R.id.Passcode_Button5) {
            valueToAppend = "5";
        } else if (id == R.id.Passcode_Button6) {
            valueToAppend = "6";
        } else if (id == R.id.Passcode_Button7) {
            valueToAppend = "7";
        } else if (id == R.id.Passcode_Button8) {
            valueToAppend = "8";
        } else if (id == R.id.Passcode_Button9) {
            valueToAppend = "9";
        }

        loginViewHolder.passcodeText.append(valueToAppend);

        currentText = loginViewHolder.passcodeText.getText().toString();
        // The check runs only when the fourth digit arrives. Shorter entries are neither accepted
        // nor counted as failures.
        if (currentText.length() == 4) {
            if (currentText.equals(loginViewHolder.savedPasscode)) {
                // A correct passcode resets the stored failure count to zero, so earlier misses do
                // not carry over to later sessions.
                ThisDevice.setPasscodeAttempts(0, server.getOrgId());
                startPasscodeLogin(loginViewHolder, server);
            } else {
                // The failure count is stored per organization and survives restarts. It is
                // incremented and written back before any UI reacts.
                int newFailedAttempts = ThisDevice.getPasscodeAttempts(server.getOrgId()) + 1;
                ThisDevice.setPasscodeAttempts(newFailedAttempts, server.getOrgId());
                // The fifth consecutive failure, and only the fifth, locks the passcode. The saved
                // passcode is cleared, so no sixth check can happen.
                if (newFailedAttempts == 5) {
                    activity.showAlert(R.string.wp_login_alert_passcode_wrong_no_try);
                    lockPasscodeAndUsePassword(loginViewHolder, server);
                } else {
                    // The remaining attempts are 5 minus the failures so far. For example, after 3
                    // failures the prompt reports 2 left.
                    int attemptsLeft = 5 - newFailedAttempts;
                    String attemptsRemainingMsg = String.format(activity.getString(R.string.wp_login_wrongpasscode_attempts_remaining), String.valueOf(attemptsLeft));
                    loginViewHolder.passcodePrompt.setText(attemptsRemainingMsg);
                    // The prompt text is focused and announced so that screen-reader users hear
                    // how many attempts remain.
                    loginViewHolder.passcodePrompt.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    loginViewHolder.passcodePrompt.announceForAccessibility(attemptsRemainingMsg);
                    // When one attempt remains (four failures), a dialog also offers to switch to
                    // password entry.
                    if (attemptsLeft == 1) {
                        showPasscodeWrongDialog(loginViewHolder);
                    }
                }
            }
            // This runs after every four-digit attempt, right or wrong, so the entered digits stay
            // visible briefly before being cleared.
            clearPasscodeDelayed(loginViewHolder);
        }
    }

    /**
     * Removes the last digit from the passcode as it is being entered
     *
     * @param loginViewHolder The place to save/retrieve current state values, such as new views, animation objects, etc.
     */
    private void trimPasscode(LoginViewHolder loginViewHolder) {
        String currentText = loginViewHolder.passcodeText.getText().toString();
        // Empty input is left alone, so pressing clear on an empty passcode does nothing.
        if (currentText.length() != 0) {
            currentText = currentText.substring(0, currentText.length() - 1);
            loginViewHolder.passcodeText.setText(currentText);
        }
    }

    /**
     * Clears the passcode after a short delay.
     *
     * @param loginViewHolder The place to save/retrieve current state values, such as new views, animation objects, etc.
     */
    private void clearPasscodeDelayed(final LoginViewHolder loginViewHolder) {
        Handler clearHandler = new Handler();
        clearHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs on the handler's thread 300 ms after posting. If the views have
                // changed by then, it still clears this holder's field.
                loginViewHolder.passcodeText.setText("");
            }
        }, 300);
    }

    /**
     * Launches the Account Management activity for the Forgot Username Recovery
     */
    private void launchUsernameRecovery(WebServer server) {
        Intent acctManagementIntent = AccountManagementWebViewActivity.createIntent(activity, server, AccountManagementWebViewActivity.AcctManagementType.UsernameRecovery);
        activity.startActivity(acctManagementIntent);
    }

    /**
     * Launches the Account Management activity for the Forgot Password Recovery
     */
    private void launchPasswordRecovery(WebServer server) {
        Intent acctManagementIntent = AccountManagementWebViewActivity.createIntent(activity, server, AccountManagementWebViewActivity.AcctManagementType.PasswordRecovery);
        activity.startActivity(acctManagementIntent);
    }

    /**
     * Sets the password fields to blank.
     *
     * @param v The parent view of the loginItem.
     */
    public void clearUsername(View v) {
        if (v != null) {
            LoginViewHolder holder = (LoginViewHolder) v.getTag();
            if (holder != null) {
                holder.passwordField.setText("");
            }
        }
    }

    /**
     * Sets whether the root view of the loginItem and its descendants are exposed to accessibility services.
     *
     * @param v        The parent view of the loginItem.
     * @param isActive If true, the root view is important for accessibility; if false, it is hidden along with its descendants.
     */
    public void setImportantForAccessibility(View v, boolean isActive) {
        if (v != null) {
            LoginViewHolder holder = (LoginViewHolder) v.getTag();
            if (holder != null) {
                if (isActive) {
                    holder.root.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
                else {
                    holder.root.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
            }
        }
    }

    private void bindClickListeners(final WebServer server, final LoginViewHolder holder) {
        holder.rememberCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                server.setRememberUsernameSetting(checkBox.isChecked());
            }
        });

        // Attempt login when clicking done on keyboard
        holder.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if ((keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == EditorInfo.IME_ACTION_DONE
                        || i == EditorInfo.IME_ACTION_NEXT
                        || i == EditorInfo.IME_NULL)) {
                    LoginActivity activity = getActivity();
                    activity.attemptLogin(server, holder.usernameField, holder.passwordField);
                    return true;
                }

                return false;
            }
        });

        holder.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity activity = getActivity();
                activity.attemptLogin(server, holder.usernameField, holder.passwordField);
            }
        });

        holder.signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = AccountManagementWebViewActivity.createIntent(getActivity(), server, AccountManagementWebViewActivity.AcctManagementType.SignUp);
                getActivity().startActivity(intent);
            }
        });

        holder.forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isNullOrWhiteSpace(server.getPasswordRecoveryUrl()) && !StringUtils.isNullOrWhiteSpace(server.getUsernameRecoveryUrl())) {
                    showRecoverySelector(server);
                } else if (!StringUtils.isNullOrWhiteSpace(server.getPasswordRecoveryUrl())) {
                    launchPasswordRecovery(server);
                } else if (!StringUtils.isNullOrWhiteSpace(server.getUsernameRecoveryUrl())) {
                    launchUsernameRecovery(server);
                }
            }
        });
    }

    /**
     * Shows a selector asking the user to choose between forgot password and forgot username,
     * creating a dialog for the user to select and then starting the chosen recovery method
     *
     * @param server The selected server.
     */
    private void showRecoverySelector(final WebServer server) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String[] options = new String[2];

        // ForgotPassword option
        options[0] = activity.getString(R.string.wp_prelogin_recover_username_or_password, server.getPasswordHint(activity));

        // ForgotUsername option
        options[1] = activity.getString(R.string.wp_prelogin_recover_username_or_password, server.getUsernameHint(activity));

        builder.setTitle(activity.getString(R.string.wp_login_recover_usernamepassword_selector_title));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                switch (index) {
                    case 0:
                        launchPasswordRecovery(server);
                        break;
                    case 1:
                        launchUsernameRecovery(server);
                        break;
                }

                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Loads a banner image for the server from the server object, the web, or the default resource (depending on availability).
     *
     * @param v          The root view.
     * @param server     The WebServer instance.
     * @param holder     This view's holder containing the subviews.
     */
    private void loadBannerImage(WebServer server, LoginViewHolder holder, View v) {
        if (server.getOrgLoginImage() != null) {
            setBannerBitmap(holder.bannerImage, holder.loadingContainer, server.getOrgLoginImage());
        } else if (server.getDefaultBanner() != null && (StringUtils.isNullOrWhiteSpace(server.getLoginImageUrl()) || server.getLoginImageUrl().equalsIgnoreCase(server.getImageHandle()))) {
            setBannerBitmap(holder.bannerImage, holder.loadingContainer, server.getDefaultBanner());
        } else {
            // If there is no banner key, use the default banner resource
            if (StringUtils.isNullOrWhiteSpace(server.getImageHandle())) {
                showBannerResource(holder.bannerImage, holder.loadingContainer, R.drawable.branding_login_banner);
            } else {
                loadBannerAsync(v, server, holder.bannerImage, holder.loadingContainer);
            }
        }

        // set the contentDescription
        holder.bannerImage.setContentDescription(activity.getString(R.string.wp_login_orglogo_accessibility_text, server.getMyChartBrandName(), server.getOrganizationName()));
    }

    private void showBannerResource(ImageView bannerImage, View loadingContainer, int resId) {
        bannerImage.setImageResource(resId);
        loadingContainer.setVisibility(View.GONE);
        bannerImage.setVisibility(View.VISIBLE);
    }

    private void showBannerBitmap(View v, final Bitmap bitmap) {
        LoginViewHolder holder = getOrCreateViewHolder(v, null);
        setBannerBitmap(holder.bannerImage, holder.loadingContainer, bitmap);
    }

    private void setBannerBitmap(ImageView bannerImage, View loadingContainer, Bitmap bitmap) {
        if (bitmap != null) {
            //Use the bitmap that's on the server object.
            bannerImage.setImageBitmap(bitmap);
            loadingContainer.setVisibility(View.GONE);
            bannerImage.setVisibility(View.VISIBLE);
        } else {
            //The bitmap is null, so we need to display the loading image while we load the real one.
            loadingContainer.setVisibility(View.VISIBLE);
            bannerImage.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a banner image for servers that supports showing the banner
     */
    private void loadBannerAsync(final View v, final WebServer server, final ImageView bannerImage, final View loadingContainer) {
        loadingContainer.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.GONE);


        CustomAsyncTask<Bitmap> task = new CustomAsyncTask<>(activity, new BannerLoadCallback<Bitmap>(v, server) {
            @Override
            public void onSuccess(Bitmap result) {
                boolean displayedBitmap = false;
                LoginViewHolder holder = (LoginViewHolder) v.getTag();

                // The bitmap is stored on the server even when it is not displayed, so later binds
                // use it without another fetch.
                if (result != null) {
                    //We got the image from the server successfully, so show it to the user and save it on the server object.
                    server.setLoginBanner(result);

                    //If this holder is now being used for some other organization, don't do anything here to avoid messing it up.
                    if (holder != null && !StringUtils.isNullOrWhiteSpace(holder.brandKey) && holder.brandKey.equals(server.getLoginImageUrl())) {
                        showBannerBitmap(v, result);
                        displayedBitmap = true;
                    }
                }

                // A failed or mismatched load hides the banner and centers the name instead of
                // leaving a spinner.
                if (!displayedBitmap) {
                    resetLoginLayout(holder);
                }
            }

            @Override
            public void onError(ServiceResponse error) {
                LoginViewHolder holder = (LoginViewHolder) v.getTag();
                resetLoginLayout(holder);
            }
        });

        task.setShowDialog(false);
        // -1 is passed for the width, and the height comes from the banner dimension.
        task.fetchImageDefault(server.getLoginImageUrl(), -1, v.getContext().getResources().getDimensionPixelSize(R.dimen.wp_server_banner_image_height));
    }

    /**
     * Hides the banner and its loading indicator and centers the name label vertically.
     */
    private void resetLoginLayout(LoginViewHolder holder) {
        holder.bannerImage.setVisibility(View.GONE);
        holder.imageLoading.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.nameLabel.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        holder.nameLabel.setLayoutParams(layoutParams);
    }

    private void showLoginControls(LoginViewHolder holder) {
        holder.loginControls.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the username field, password field and login button generated IDs and links their focus order.
     */
    private void assignViewIds(LoginViewHolder holder) {
        int usernameId = View.generateViewId();
        int passwordId = View.generateViewId();
        int loginButtonId = View.generateViewId();
        holder.usernameField.setId(usernameId);
        holder.passwordField.setId(passwordId);
        holder.loginButton.setId(loginButtonId);
        holder.usernameField.setNextFocusDownId(passwordId);
        holder.usernameField.setNextFocusRightId(passwordId);
        holder.passwordField.setNextFocusUpId(usernameId);
        holder.passwordField.setNextFocusLeftId(usernameId);
        holder.passwordField.setNextFocusDownId(loginButtonId);
        holder.passwordField.setNextFocusRightId(loginButtonId);
        holder.loginButton.setNextFocusUpId(passwordId);
        holder.loginButton.setNextFocusLeftId(passwordId);
    }

    private LoginViewHolder getOrCreateViewHolder(View v, WebServer server) {
        LoginViewHolder viewHolder = (LoginViewHolder) v.getTag();

        if (viewHolder == null) {
            viewHolder = new LoginViewHolder();
            viewHolder.scrollBackground = (ScrollView) v.findViewById(R.id.wp_Loginitem_Background_Scrollview);
            viewHolder.usernameRoot = (LinearLayout) v.findViewById(R.id.wp_LoginItem_UsernameRoot);
            viewHolder.usernameField = v.findViewById(R.id.wp_LoginItem_txtUserName);
            viewHolder.usernameField.setFilters(new InputFilter[]{new CharacterSetInputFilter(activity)});
            viewHolder.passwordField = v.findViewById(R.id.wp_LoginItem_txtPassword);
            viewHolder.nameLabel = v.findViewById(R.id.wp_LoginItem_Name);
            viewHolder.loginButton = v.findViewById(R.id.wp_LoginItem_btnLogin);
            viewHolder.bannerImage = (ImageView) v.findViewById(R.id.wp_LoginItem_BannerImg);
            viewHolder.loadingContainer = v.findViewById(R.id.wp_LoginItem_LoadingContainer);
            viewHolder.imageLoading = (ProgressBar) v.findViewById(R.id.wp_LoginItem_ImageLoading);
            viewHolder.rememberCheckbox = (CheckBox) v.findViewById(R.id.wp_loginitem_rememberuser);
            viewHolder.scrollView = (ScrollView) v.findViewById(R.id.wp_LoginItem_ScrollView);
            viewHolder.webView = (WebView) v.findViewById(R.id.wp_LoginItem_WebView);
            viewHolder.container = v.findViewById(R.id.wp_LoginItem_Container);
            viewHolder.root = v.findViewById(R.id.wp_LoginItem_Root);
            viewHolder.loginControls = v.findViewById(R.id.wp_loginitem_logincontrols);
            viewHolder.urlLoading = (ProgressBar) v.findViewById(R.id.wp_LoginItem_UrlLoading);
            viewHolder.loginControlsLayout = (LinearLayout) viewHolder.loginControls;
            viewHolder.passcodeButton = (Button) v.findViewById(R.id.wp_LoginItem_btnPasscode);
            viewHolder.fingerprintButton = (Button) v.findViewById(R.id.wp_LoginItem_btnFingerprint);
            viewHolder.fingerprintImage = (ImageButton) v.findViewById(R.id.Passcode_Button_FingerPrint);
            viewHolder.passcodeContainer = (LinearLayout) v.findViewById(R.id.wp_LoginItem_PasscodeContainer);
            viewHolder.passcodeRoot = (LinearLayout) v.findViewById(R.id.wp_LoginItem_PasscodeRoot);
            viewHolder.passcodeLayout = (RelativeLayout) v.findViewById(R.id.Passcode_Layout);
            viewHolder.passcodeText = (EditText) v.findViewById(R.id.Passcode_Text);
            viewHolder.passcodeClearButton = (ImageButton) v.findViewById(R.id.Passcode_Button_Clear);
            viewHolder.passcodePrompt = (TextView) v.findViewById(R.id.Passcode_Prompt);
            viewHolder.passcodeDivider = v.findViewById(R.id.wp_sec_login_divider);
            viewHolder.secondaryButtons = v.findViewById(R.id.wp_secondarylogin_btn_group);
            // On first creation the server must not be null here. Only later calls, such as
            // showBannerBitmap, pass null, and they expect an existing tag.
            viewHolder.orgId = server.getOrgId();
            server.getMyChartBrandName();
            v.setTag(viewHolder);

            viewHolder.covidWidgetHolder = v.findViewById(R.id.wp_LoginItem_prelogin_covid_widget_holder);
            //sign up
            viewHolder.signUpButton = v.findViewById(R.id.wp_LoginItem_btnSignUp);
            //forgot password
            viewHolder.forgotButton = v.findViewById(R.id.wp_LoginItem_btnForgotUsernamePassword);
            viewHolder.signUpLabel = v.findViewById(R.id.wp_LoginItem_signUpLabel);
            viewHolder.signUpRoot = v.findViewById(R.id.wp_LoginItem_SignUpRoot);
            viewHolder.acctDivider = v.findViewById(R.id.acct_mgmgt_divider);
        }

        // The brand key is refreshed on each bind so that async banner callbacks can tell whether
        // the holder has been rebound.
        if (server != null) {
            viewHolder.brandKey = server.getLoginImageUrl();
        }

        return viewHolder;
    }

    /**
     * Changes the style and scaling of the layout of the parent LinearLayout for the loginItem.
     *
     * @param viewHolder  The place to save/retrieve current state values, such as new views, animation objects, etc.
     * @param orientation The screen orientation (Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE)
     */
    private void setLayoutWeights(LoginViewHolder viewHolder, int orientation) {
        // Both children use width 0 with weights, so the space is split in proportion. A portrait
        // container with weight 100 takes most of the row, while landscape with 3 and 3 splits it
        // evenly with the covid widget.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams covidParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            containerParams.weight = 100.0f;
            covidParams.weight = 3.0f;
            viewHolder.scrollView.setScrollbarFadingEnabled(true);
        } else {
            // In landscape, a visible keypad on a normal screen gets the wide share (100 vs 3).
            // Otherwise the login shares the row equally with the widget.
            if (viewHolder.passcodeRoot.getVisibility() != View.VISIBLE || isLargeScreen) {
                containerParams.weight = 3.0f;
            } else {
                containerParams.weight = 100.0f;
            }
            covidParams.weight = 3.0f;
            viewHolder.scrollView.setScrollbarFadingEnabled(false);
        }

        viewHolder.container.setLayoutParams(containerParams);
        viewHolder.covidWidgetHolder.setLayoutParams(covidParams);
    }

    /**
     * Switches between passcode and password entry. Resets the text box and updates the visibility
     * of elements which are specific to each keypad view.
     *
     * @param loginViewHolder The place to save/retrieve current state values, such as new views, animation objects, etc.
     * @param desiredView     The desired view type (LoginViewType.PASSCODE or LoginViewType.PASSWORD)
     */
    public void switchLoginView(LoginViewHolder loginViewHolder, LoginViewType desiredView) {
        if (desiredView == LoginViewType.PASSWORD) {
            loginViewHolder.passcodeRoot.setVisibility(View.GONE);
            loginViewHolder.loginControlsLayout.setVisibility(View.VISIBLE);
            loginViewHolder.signUpRoot.setVisibility(View.VISIBLE);
            loginViewHolder.secondaryButtons.setVisibility(View.VISIBLE);
            loginViewHolder.passwordField.setText("");
            activity.setSkipKeypad(true);
        } else if (desiredView == LoginViewType.PASSCODE) {
            // Any failure to hide the keyboard is ignored, for example when nothing has focus and
            // getCurrentFocus returns null.
            try {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            } catch (Exception ignored) {
                // Do nothing
            }
            loginViewHolder.loginControlsLayout.setVisibility(View.GONE);
            loginViewHolder.passcodeRoot.setVisibility(View.VISIBLE);
            loginViewHolder.signUpRoot.setVisibility(View.GONE);
            loginViewHolder.secondaryButtons.setVisibility(View.GONE);
            loginViewHolder.passcodeText.setText("");
            activity.setSkipKeypad(false);
        }

        // Toggling the keypad changes the weight and orientation rules above, so they are
        // recomputed after every switch.
        setLayoutWeights(loginViewHolder, activity.getResources().getConfiguration().orientation);
        updateOrientationLayout(loginViewHolder, activity.getResources().getConfiguration().orientation);
    }

    /**
     * Sets the text color of the passcode's keypad-like objects across the activity to the branding color.
     *
     * @param loginViewHolder The place to save/retrieve current state values, such as new views, animation objects, etc.
     * @param layout          Root of the passcode's layout
     */
    private void styleKeypad(final LoginViewHolder loginViewHolder, ViewGroup layout, final WebServer server) {
        // Get the text color for the branded theme.
        ServerColors colorHolder = new ServerColors(activity, server);
        int textColor = ColorUtils.getColorInt(colorHolder.getBrandColor());

        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof Button) {
                ((Button) child).setTextColor(textColor);
                if (child.getId() == R.id.Passcode_Button0 || child.getId() == R.id.Passcode_Button1 ||
                        child.getId() == R.id.Passcode_Button2 || child.getId() == R.id.Passcode_Button3 ||
                        child.getId() == R.id.Passcode_Button4 || child.getId() == R.id.Passcode_Button5 ||
                        child.getId() == R.id.Passcode_Button6 || child.getId() == R.id.Passcode_Button7 ||
                        child.getId() == R.id.Passcode_Button8 || child.getId() == R.id.Passcode_Button9) {

                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            appendPasscode(loginViewHolder, view, server);
                        }
                    });
                }

            } else if (child instanceof ImageButton) {
                ((ImageButton) child).setColorFilter(textColor);
                // The switch-to-keyboard key is offered only for native login. Web-login
                // organizations stay on the keypad or use the web page.
                if (child.getId() == R.id.Passcode_Button_Keyboard && !WebServer.isWebLogin(server.getOrgId())) {
                    child.setVisibility(View.VISIBLE);
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switchLoginView(loginViewHolder, LoginViewType.PASSWORD);
                        }
                    });
                }
            } else if (child instanceof EditText) {
                ((EditText) child).setTextColor(textColor);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(textColor);
            } else if (child.getId() == R.id.passcode_divider) {
                child.setBackgroundColor(textColor);
            }
        }
        loginViewHolder.passcodeText.setTextColor(textColor);
        // The password input type masks the passcode digits in the text field.
        loginViewHolder.passcodeText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        loginViewHolder.passcodeClearButton.setColorFilter(textColor);
    }

    /**
     * Determines if the given views are a web login.
     * This returns false if access is not allowed.
     *
     * @param v The root view.
     * @param server The WebServer instance.
     *
     * @return True the given views are a web login, otherwise false.
     */
    private boolean canUseWebLogin(View v, WebServer server) {
        // The tag check also guards the casts made by callers. Access rules can turn web login off
        // even when the server supports it.
        return v != null &&
                server.isWebViewAvailable(v.getContext()) &&
                v.getTag() != null && v.getTag() instanceof LoginViewHolder &&
                AccessChecker.isAllowed(activity);
    }

    /**
     * Checks whether the WebView is currently hidden, so that the standard login controls are shown.
     * @return True if the WebView is hidden or becoming invisible. False if the WebView is visible or becoming visible.
     */
    public boolean isWebViewHidden(View v, WebServer server) {
        boolean isWebViewHidden = false;

        if (canUseWebLogin(v, server)) {
            LoginViewHolder holder = (LoginViewHolder) v.getTag();

            // The WebView's tag carries the animation state. An in-progress animation decides the
            // answer, because visibility flags lag behind what the user sees while a transition
            // plays.
            WebViewAnimationState animationState = (WebViewAnimationState) holder.webView.getTag();
            if (animationState != null) {
                switch (animationState) {
                    case DONE:
                        break;
                    case BECOMING_VISIBLE:
                        return false;
                    case BECOMING_INVISIBLE:
                        return true;
                }
            }

            // With no animation in progress, or with state DONE, the current visibility decides
            // the answer.
            isWebViewHidden = holder.webView.getVisibility() != View.VISIBLE;
        }

        return isWebViewHidden;
    }

    /**
     * Enables or disables the username and password fields.
     *
     * @param v The root view.
     */
    public void setViewsEnabled(View v, boolean enabled) {
        if (v != null) {
            LoginViewHolder holder = (LoginViewHolder) v.getTag();
            if (holder != null) {
                holder.usernameField.setEnabled(enabled);
                holder.passwordField.setEnabled(enabled);
            }
        }
    }

    /**
     * Determines if it is possible to navigate back.
     * This is true if the currently visible WebView can go back or if the standard login is visible.
     *
     * @param v The root view.
     * @param server The WebServer instance.
     *
     * @return True if the WebView can be navigated or the standard login is visible, otherwise false.
     */
    public boolean canGoBack(View v, WebServer server) {
        boolean canGoBack = false;

        if (canUseWebLogin(v, server)) {
            LoginViewHolder holder = (LoginViewHolder) v.getTag();

            // Back is offered when the WebView has history or the native login is showing. It is
            // never offered while a SAML session is active in the WebView.
            if (holder.webView.canGoBack() || isWebViewHidden(v, server)) {
                canGoBack = !LoginActivity.isSamlLoggedIn(holder.webView);
            }
        }

        return canGoBack;
    }

    /**
     * Handles navigation back to the standard prelogin.
     * @param v The root view.
     * @param server The WebServer instance.
     *
     * @return True if back navigation was handled, otherwise false.
     */
    public boolean handleBackNavigation(View v, WebServer server) {
        boolean handled = false;

        if (canUseWebLogin(v, server)) {
            LoginViewHolder holder = (LoginViewHolder) v.getTag();
            WebView webView = holder.webView;

            if (isWebViewHidden(v, server)) {
                // Play the back animation when popping the WebView.
                playBackAnimation(v);
                // The switch-organization button returns only in non-branded apps, or in submitted
                // apps using the phonebook server type. && binds tighter than ||.
                if (!MyChartManager.isBrandedApp() || MyChartManager.isEpicSubmittedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
                    activity.switchOrgButton.setVisibility(View.VISIBLE);
                }
                handled = true;
            } else if (webView.canGoBack() && !LoginActivity.isSamlLoggedIn(webView)) {
                // Decide if the WebView will be hidden before executing goBack.
                boolean willShowLogin = webView.copyBackForwardList().getCurrentIndex() <= 1;

                webView.goBack();

                if (willShowLogin) {
                    activity.updateLoginVisibility(webView, false);
                    if (!MyChartManager.isBrandedApp() || MyChartManager.isEpicSubmittedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
                        activity.switchOrgButton.setVisibility(View.VISIBLE);
                    }
                }

                handled = true;
            }
        }

        return handled;
    }

    /**
     * Animates the WebView back into view and the login controls out of view.
     *
     * @param v The root view.
     */
    public void playBackAnimation(View v) {
        if (v == null) {
            return;
        }

        final LoginViewHolder holder = (LoginViewHolder) v.getTag();
        if (holder == null) {
            return;
        }

        Animation loginInvisibleAnimation = AnimationUtils.loadAnimation(activity, R.anim.wp_pseudo_backing_activity);
        loginInvisibleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                holder.webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.scrollView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }
        });
        holder.scrollView.startAnimation(loginInvisibleAnimation);

        Animation webViewVisibleAnimation = AnimationUtils.loadAnimation(activity, R.anim.wp_pseudo_backed_to_activity);
        webViewVisibleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.webView.setTag(WebViewAnimationState.DONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }
        });
        // The WebView animation starts halfway through the login slide-out, so the two overlap.
        // For example, a 400 ms slide-out delays the WebView animation by 200 ms.
        webViewVisibleAnimation.setStartOffset(loginInvisibleAnimation.getDuration() / 2);
        // The tag is set to BECOMING_VISIBLE before the animation starts. While the animation
        // runs, isWebViewHidden reports false even if the visibility flag is not yet VISIBLE.
        // onAnimationEnd sets the tag back to DONE.
        holder.webView.setTag(WebViewAnimationState.BECOMING_VISIBLE);
        holder.webView.setAnimation(webViewVisibleAnimation);

        activity.updateLoginVisibility(holder.webView, false);
    }

    /**
     * Removes the text changed listener on the username to prevent listening after logging out.
     *
     * @param v The root view.
     */
    public void removeUsernameWatcher(View v) {
        if (v != null) {
            LoginViewHolder holder = (LoginViewHolder) v.getTag();
            if (holder != null) {
                holder.usernameField.removeTextChangedListener(activity);
            }
        }
    }

    /**
     * Handles activating the local covid prelogin widget, if it is supported.
     *
     * @param server The selected server.
     */
    private void addCovidWidget(WebServer server, LoginViewHolder loginViewHolder) {
        IAuthenticationComponentAPI authAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        IInfectionControlComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
        if (authAPI != null && componentAPI != null && authAPI.hasRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, server.getOrgId())) {
            // The widget fills the holder, and the holder is made visible only when both component
            // APIs exist and a restricted token is present.
            View webView = componentAPI.makePreloginCovidStatusWidget(activity, activity, activity, server, PEThemeProvider.getCurrentPETheme(), null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            loginViewHolder.covidWidgetHolder.removeAllViews();
            loginViewHolder.covidWidgetHolder.addView(webView, params);
            loginViewHolder.covidWidgetHolder.setVisibility(View.VISIBLE);
        }
    }

    LoginActivity getActivity() {
        return activity;
    }

    /**
     * If the currently displayed server uses web login pages, go back to the first page in that WebView.
     * Also updates visibility of the login/webview controls.
     * @param v The root view.
     * @param server The WebServer instance.
     */
    public void navigateBackInWebView(View v, WebServer server) {
        if (canUseWebLogin(v, server)) {
            LoginViewHolder holder = ((LoginViewHolder) v.getTag());
            WebView webView =  holder.webView;

            // Go back to the root of the webView (login page).
            int currentIndex = webView.copyBackForwardList().getCurrentIndex();
            // Moving by minus the current index always lands on entry 0, the login page. For
            // example, at index 3 this calls goBackOrForward(-3). At index 0 it moves by 0 and
            // stays put.
            webView.goBackOrForward(-currentIndex);
            activity.updateLoginVisibility(webView, false);
        }
    }

    /**
     * Configures the login WebView and loads the login page if the server supports it;
     * otherwise shows the standard login controls.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadLoginWebView(WebServer server, final LoginViewHolder holder, final int showNewAcctViaEmailNotification) {
        WebView wv = holder.webView;

        // On Nexus 7 devices running API 21, the WebView is drawn with a software layer instead of
        // hardware.
        if (isProblemNexus7()) {
            wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        if (server.isWebViewAvailable(activity)) {
            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // No cache is used, so the login page is always fetched fresh.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webSettings.setDomStorageEnabled(true);
            wv.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
                    requestLocationPermission(getActivity(), origin, callback);
                }
            });
            holder.webViewClient = new LoginWebViewClient(activity, holder, server, showNewAcctViaEmailNotification);

            wv.setWebViewClient(holder.webViewClient);
            wv.setVisibility(View.VISIBLE);
            holder.scrollView.setVisibility(View.INVISIBLE);

            String url = server.getLoginUrl(activity);
            String idpName = SamlSessionManager.getIdpNameForSAMLSession();
            // While a SAML session from an identity provider is still active, its name is passed
            // as samlloggedin on the login URL.
            if (!StringUtils.isNullOrWhiteSpace(idpName)) {
                // if the user hasn't logged out of saml yet, pass the parameter
                url = WebUtil.addQueryParamToUrl(url, "samlloggedin", idpName);
            }
            wv.loadUrl(url);
        } else {
            wv.setVisibility(View.INVISIBLE);
            holder.scrollView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Handle webview geo location requests
     * @param activity The activity (used for requesting permission)
     * @param origin The origin of the location event.
     * @param callback The callback for receiving location info
     */
    public void requestLocationPermission(MyChartActivity activity, final String origin, final GeolocationPermissions.Callback callback) {
        PermissionUtil.requestPermissions(
                activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                0,
                0,
                new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onRationaleShown() {

                    }

                    @Override
                    public void onDenied() {
                        // Any refusal answers the page with "not allowed". The false retain flag
                        // means the answer is not remembered, so the page can ask again later.
                        callback.invoke(origin, false, false);
                    }

                    @Override
                    public void onNeverAskAgain() {
                        callback.invoke(origin, false, false);
                    }

                    @Override
                    public void onGranted() {
                        callback.invoke(origin, true, false);
                    }
                });
    }

    /**
     * Returns whether the device is a Nexus 7 (flo/razor) running API level 21, for which the WebView uses a software layer.
     * @return True for such a device; false otherwise.
     */
    private boolean isProblemNexus7() {
        return "flo".equals(Build.DEVICE) && "razor".equals(Build.PRODUCT) && "Nexus 7".equals(Build.MODEL) && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Scroll to the username field of the passed in loginItem.
     *
     * @param v                        The parent view of the loginItem.
     * @param server                   The WebServer instance.
     * @param isAccessibilityTextAdded If false, nothing is scrolled.
     */
    public void scrollToUsername(final View v, final WebServer server, boolean isAccessibilityTextAdded) {
        if (isAccessibilityTextAdded && v != null) {
            final LoginViewHolder holder = getOrCreateViewHolder(v, server);
            holder.scrollView.post(new Runnable() {
                public void run() {
                    // The scroll is posted so it runs after layout, when getTop is valid. The 10
                    // px offset keeps the field a little below the top edge.
                    holder.scrollView.scrollTo(0, holder.usernameField.getTop() - 10);
                }
            });
        }
    }

    private void setRememberCheckboxVisible(LoginViewHolder holder, boolean visible) {
        if (holder != null) {
            int newVisibility = visible ? View.VISIBLE : View.GONE;
            holder.rememberCheckbox.setVisibility(newVisibility);
        }
    }

    /**
     * Fills the login fields and the name label of the passed in loginItem with the server's information.
     *
     * @param server   The WebServer instance.
     * @param holder This view's holder containing the subviews.
     */
    private void bindServerInfo(WebServer server, LoginViewHolder holder) {
        holder.usernameField.setHint(server.getUsernameHint(activity));
        holder.passwordField.setHint(server.getPasswordHint(activity));
        //Get the saved username for the server.
        holder.usernameField.setText(activity.getSavedUsername(server));

        if (LocaleUtil.isRightToLeft(activity)) {
            holder.usernameRoot.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            holder.usernameField.setTextDirection(View.TEXT_DIRECTION_RTL);
            holder.passwordField.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            holder.passwordField.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            holder.usernameRoot.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            holder.usernameField.setTextDirection(View.TEXT_DIRECTION_LTR);
            holder.passwordField.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            holder.passwordField.setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        if (!StringUtils.isNullOrWhiteSpace(holder.usernameField.getText())) {
            setRememberCheckboxVisible(holder, true);
        } else {
            setRememberCheckboxVisible(holder, false);
        }

        holder.nameLabel.setText(server.getOrganizationName());
    }

    /**
     * Shows an alert dialog with information regarding wrong passcode attempts.
     *
     * @param holder The place to save/retrieve current state values, such as new views, animation objects, etc.
     */
    private void showPasscodeWrongDialog(final LoginViewHolder holder) {
        final AlertDialog.Builder passcodeDialog = new AlertDialog.Builder(activity);
        passcodeDialog.setTitle(R.string.wp_login_passcode_oneattemptremaining_alert_title)
                .setMessage(activity.getString(R.string.wp_login_alert_passcode_wrong_can_try))
                .setPositiveButton(R.string.wp_login_alert_tryagain, null) //set to null to dismiss dialog when pushed
                .setNegativeButton(R.string.wp_login_alert_switch_login_method, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Web-login organizations handle the switch through the activity's history
                        // check instead of the native password view.
                        if (WebServer.isWebLogin(holder.orgId)) {
                            activity.hasWebViewBackHistory();
                        } else {
                            switchLoginView(holder, LoginViewType.PASSWORD);
                        }
                    }
                });

        AlertDialog dialog = passcodeDialog.create();
        dialog.show();
    }

    private void startPasscodeLogin(LoginViewHolder holder, WebServer server) {
        activity.attemptSecondaryLogin(server, holder.passcodeToken, SecondaryLoginMethod.PASSCODE, ThisDevice.getToken(server.getOrgId()), this, holder);
    }

    /**
     * Resets the stored passcode, reloads the web login if it is used, and switches to password entry
     *
     * @param holder The place to save/retrieve current state values, such as new views, animation objects, etc.
     */
    private void lockPasscodeAndUsePassword(LoginViewHolder holder, WebServer server) {
        // Clearing the stored passcode means the passcode button stays hidden on later binds too.
        ThisDevice.clearPasscode(activity, holder.orgId);
        holder.passcodeButton.setVisibility(View.GONE);
        // Web login also marks the client as locked and reloads the page, so the web flow stops
        // offering the passcode.
        if (WebServer.isWebLogin(holder.orgId)) {
            if (holder.webViewClient != null) {
                holder.webViewClient.setPasscodeLocked(true);
            }
            holder.webView.loadUrl(server.getLoginUrl(activity));
            activity.hasWebViewBackHistory();
        }

        switchLoginView(holder, LoginViewType.PASSWORD);
    }
}

/*
 * Hosts the username and password sign-in form for one organization: two text fields, a show/hide
 * password icon, a "remember username" checkbox group and a login button. `bind` must run before
 * anything else; it resolves the child views once, registers a local receiver that clears the
 * password on login events, then applies labels, theme, prefill and listeners from the
 * `OrganizationLogin`. Text changes keep the login button enabled only while both fields hold
 * non-blank text. Tapping the button, or pressing Go or Enter in the password field, validates the
 * input and hands it to `LoginHelper`. It also stores the focused view in `_lastFocusView`, which
 * `putFocusBackBeforeLoginAttempt` later refocuses and then clears.
 */
package com.brivitra.patientengagement.authentication.login.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.CompoundButtonCompat;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import java.util.Optional;

public class UsernameAndLoginContainer extends LinearLayout {

    /**
     * Set by `bind`; every label, theme and phonebook lookup below reads it, so no other method
     * may run before `bind`.
     */
    private OrganizationLogin _org;
    private CollapsibleLabels _usernameLabels;
    private CollapsibleLabels _passwordLabels;
    private EditText _username;
    private EditText _password;
    private ImageView _showPassword;
    private CheckBox _rememberUsername;
    private TextView _rememberUsernameText;
    private View _rememberUsernameGroup;
    private CoreButton _loginButton;
    /**
     * Current mask state of the password field, flipped by each click on the eye icon through
     * `setShowingPassword`.
     */
    private boolean _showingPassword = false;
    /**
     * Edge detector for the username field: true while the field is empty, so
     * `onUsernameTextUpdated` can act only on the empty-to-nonempty transition.
     */
    private boolean _isUsernameTextEmpty = true;
    /**
     * Non-null from a login attempt until the delayed refocus runs; while set, the
     * remember-username group drops its accessibility events.
     */
    private View _lastFocusView = null;

    public UsernameAndLoginContainer(Context context) {
        super(context);
    }

    public UsernameAndLoginContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UsernameAndLoginContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UsernameAndLoginContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    private void getViews() {
        // Guarding on `_username` makes repeated `bind` calls skip the lookups and avoid
        // registering the broadcast receiver a second time.
        if (_username != null) {
            // already setup
            return;
        }
        _usernameLabels = (CollapsibleLabels)findViewById(R.id.wp_username_labels);
        _passwordLabels = (CollapsibleLabels)findViewById(R.id.wp_password_labels);
        _username = (EditText)findViewById(R.id.wp_username);
        _password = (EditText)findViewById(R.id.wp_password);
        _showPassword = (ImageView) findViewById(R.id.wp_show_password);
        _rememberUsername = (CheckBox) findViewById(R.id.wp_remember_username_checkbox);
        _rememberUsernameText = (TextView) findViewById(R.id.wp_remember_username_text);
        _rememberUsernameGroup = findViewById(R.id.wp_remember_username_group);
        // The delegate reads `_lastFocusView` at event time, so suppression starts and ends as
        // that field is set and cleared, with no need to reinstall the delegate.
        _rememberUsernameGroup.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                // Suppress accessibility events while a login attempt is pending.
                if (_lastFocusView != null) {
                    return;
                }
                super.sendAccessibilityEvent(host, eventType);
            }

            @Override
            public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                // Suppress accessibility events while a login attempt is pending.
                if (_lastFocusView != null) {
                    return;
                }
                super.sendAccessibilityEventUnchecked(host, event);
            }
        });
        _loginButton = (CoreButton)findViewById(R.id.wp_login_button);
        // Both fields share one listener that asks the autofill service for suggestions when
        // either field gains focus.
        _username.setOnFocusChangeListener(onFocusChangeListener);
        _password.setOnFocusChangeListener(onFocusChangeListener);

        // Registration happens inside the one-time lookup block, so the receiver is registered at
        // most once per instance.
        Optional.ofNullable(getContext()).ifPresent(context -> {
            BroadcastManager.registerLocalReceiver(context,
                    loginEventBroadcastReceiver,
                    "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT");
        });
    }

    private final View.OnFocusChangeListener onFocusChangeListener = (View view, boolean b) -> {
        // Only focus gain triggers autofill; losing focus does nothing.
        if(b) {
            AutofillManager autofillManager = getContext().getSystemService(AutofillManager.class);
            if(autofillManager.isAutofillSupported()) {
                autofillManager.requestAutofill(view);
            }
        }
    };

    /**
     * Validates, then submits. The username is checked first, so with both fields blank only the
     * username toast appears. The username is trimmed before sending, so "  ann " is sent as
     * "ann". The password is sent untrimmed, but a whitespace-only password is rejected.
     */
    private void onLoginSelected() {
        boolean canLogin = true;

        String username = _username.getText().toString().trim();
        String password = _password.getText().toString();

        if (StringUtils.isNullOrWhiteSpace(username)) {
            ToastUtil.makeText(getContext(), getResources().getString(R.string.wp_login_empty_field,_org.getUsernameText(getContext())), 0).show();
            canLogin = false;
        } else if (StringUtils.isNullOrWhiteSpace(password)) {
            ToastUtil.makeText(getContext(), getResources().getString(R.string.wp_login_empty_field, _org.getPasswordText(getContext())), 0).show();
            canLogin = false;
        }

        if (canLogin) {
            // Clearing the field fires the password watcher and disables the button until a new
            // password is typed; the password value itself was already copied into the local
            // variable.
            _password.setText("");
            setShowingPassword(false);
            updateLoginButtonColor();
            // The remember choice is read from the checkbox at submit time, not from the stored
            // setting.
            LoginHelper.performUsernamePasswordLogin(_org, username, password, _rememberUsername.isChecked());
        }
    }

    /**
     * Clears the password field whenever a login event broadcast arrives; the Optional tolerates
     * the field not yet being resolved.
     */
    private final BroadcastReceiver loginEventBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Optional.ofNullable(UsernameAndLoginContainer.this._password).ifPresent(text -> {
                text.setText("");
            });
        }
    };

    /**
     * Example: typing "a" into an empty field checks the box and announces it; typing "ab"
     * afterwards does nothing. If the user unchecks the box, clears the field and types again, the
     * box is re-checked.
     */
    private void onUsernameTextUpdated() {
        // If we have username text, and have never had any before, then
        // check the remember username checkbox.
        if (_username.getText().toString().length() == 0) {
            _isUsernameTextEmpty = true;
        } else {
            boolean wasUsernameTextEmpty = _isUsernameTextEmpty;
            _isUsernameTextEmpty = false;

            if (wasUsernameTextEmpty) {
                // The user just now added a first nonempty username string
                if (!_rememberUsername.isChecked()) {
                    setRememberUsernameChecked(true);
                    String rememberCheckboxCheckedText = getContext().getResources().getString(R.string.wp_login_accessibility_remember_username_checked, _org.getUsernameText(getContext()));
                    _rememberUsername.announceForAccessibility(rememberCheckboxCheckedText);
                }
            }
        }
        updateLoginButtonColor();
    }
    /**
     * The state is spoken through the group's content description rather than the checkbox alone.
     * Once `bind` has attached the checked-change listener, each call here also persists the
     * setting.
     */
    private void setRememberUsernameChecked(boolean isChecked) {
        _rememberUsername.setChecked(isChecked);

        int checkboxAccessibilityTextResource = isChecked ? R.string.wp_login_accessibility_remember_username_checked : R.string.wp_login_accessibility_remember_username_unchecked;
        String checkboxAccessibilityText = getResources().getString(checkboxAccessibilityTextResource, _org.getUsernameText(getContext()));
        _rememberUsernameGroup.setContentDescription(checkboxAccessibilityText);
    }
    /**
     * Swaps the icon, its spoken label and the field's input type together, so the visual state
     * and the accessible state stay in step.
     */
    private void setShowingPassword(boolean showing) {
        _showingPassword = showing;
        int drawable = _showingPassword ? R.drawable.wp_eye_crossed_out : R.drawable.wp_eye;
        Drawable d = getResources().getDrawable(drawable);
        UiUtil.colorifyDrawable(d, getResources().getColor(R.color.wp_Grey));
        _showPassword.setImageDrawable(d);
        _showPassword.setContentDescription(getResources().getString(showing ? R.string.wp_login_accessibility_hide_password : R.string.wp_login_accessibility_show_password, _org.getPasswordText(getContext())));
        // The cursor position is saved before the input type changes and restored after, so
        // toggling keeps the caret where the user left it.
        int selectionEnd;
        selectionEnd = _password.getSelectionEnd();
        _password.setInputType(_showingPassword ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Resetting the typeface keeps the font the same in masked and visible modes after the
        // input type switch.
        _password.setTypeface(Typeface.DEFAULT);
        if (selectionEnd >= 0) {
            _password.setSelection(selectionEnd);
        }

        // The toggle handler is attached on every call, and `bind` reaches this through its
        // `setShowingPassword(false)` call.
        _showPassword.setOnClickListener((view) -> setShowingPassword(!_showingPassword));
    }

    /**
     * Returns false without touching any view when there is no hosting application. Otherwise it
     * links the two label views to each other and supplies the forgot-username and forgot-password
     * link text. The text is null when the host cannot launch that workflow.
     */
    private boolean setupForgotUsernameAndPassword(OrganizationLogin org) {
        IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();
        if (app == null) {
            // Cannot setup
            return false;
        }
        final Context context = getContext();
        // Forgot username/password link.
        _usernameLabels.setSisterView(_passwordLabels);
        _passwordLabels.setSisterView(_usernameLabels);

        String forgotUsernameText = app.canLaunchForgotUsernameWorkflow(context, org.getPhonebookEntry()) ?
                getContext().getResources().getString(R.string.wp_login_forgot_username, org.getUsernameText(getContext())) : null;
        // The callback returns null because its declared type requires a return value.
        _usernameLabels.setLabels(org.getUsernameText(context), forgotUsernameText, org.getLoginTheme(context), () -> {
            app.launchForgotUsernameWorkflow(context, org.getPhonebookEntry(), org.getLoginTheme(context));
            return null;
        });

        String forgotPasswordText = app.canLaunchForgotPasswordWorkflow(context, org.getPhonebookEntry()) ?
                getContext().getResources().getString(R.string.wp_login_forgot_password, org.getPasswordText(getContext())) : null;
        _passwordLabels.setLabels(org.getPasswordText(context), forgotPasswordText, org.getLoginTheme(context), () -> {
            app.launchForgotPasswordWorkflow(context, org.getPhonebookEntry(), org.getLoginTheme(context));
            return null;
        });
        return true;
    }

    private void setupThemeForUsernameAndPassword() {
        // One drawable instance is given to both fields, so they share a white fill, a 4dp corner
        // radius and a 1dp subtle-colored border.
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.WHITE);
        d.setCornerRadius(UiUtil.convertDPtoPX(getContext(), 4));
        d.setStroke((int)UiUtil.convertDPtoPX(getContext(), 1), _username.getContext().getResources().getColor(R.color.wp_SubtleTextColor));
        _username.setBackground(d);
        _password.setBackground(d);
    }

    /**
     * Reapplies the branded login colors on every call, then disables the button unless both
     * fields contain non-whitespace text. For example, username "bob" with password " " stays
     * disabled.
     */
    private void updateLoginButtonColor() {
        String username = _username.getText().toString();
        String password = _password.getText().toString();
        boolean hasUsername = !StringUtils.isNullOrWhiteSpace(username);
        boolean hasPassword = !StringUtils.isNullOrWhiteSpace(password);
        boolean disable = !(hasUsername && hasPassword);
        _loginButton.setThemeOverride(_org.getLoginTheme(getContext()));
        _loginButton.setTone(ButtonTone.CUSTOM);
        _loginButton.setToneColorOverride(_org.getLoginTheme(getContext()).getBrandedColor(getContext(), IPETheme.BrandedColor.LOGIN_BUTTON_COLOR));
        _loginButton.setTextColorOverride(_org.getLoginTheme(getContext()).getBrandedColor(getContext(), IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR));
        _loginButton.setDisabled(disable);
    }

    public void bind(@NonNull OrganizationLogin org) {
        getViews();
        _org = org;
        // On this early return `_org` is set and the receiver is registered, but no theme, prefill
        // or listener is applied.
        if (!setupForgotUsernameAndPassword(org)) {
            // If forgot username/password could not be set up (no hosting application), return early.
            return;
        }

        Context context = getContext();
        _username.setContentDescription(org.getUsernameText(context));
        _password.setContentDescription(org.getPasswordText(context));
        setupThemeForUsernameAndPassword();
        setShowingPassword(false);
        _rememberUsernameText.setText(getContext().getString(R.string.wp_login_use_remember_username, org.getUsernameText(getContext())));
        CompoundButtonCompat.setButtonTintList(_rememberUsername, ColorStateList.valueOf(org.getLoginTheme(context).getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)));

        // Set whether to remember username or not. If the "Remember Username" setting is enabled, fill out the username field
        // with the saved username.
        String prefilledUsername = org.getPhonebookEntry().getRememberUsernameSetting() ? org.getPhonebookEntry().getSavedUsername() : "";
        // The box starts checked only when the setting is on and a non-blank username is saved. If
        // the setting is on but the saved name is blank, the box starts unchecked.
        boolean rememberUsernameSettingEnabled = org.getPhonebookEntry().getRememberUsernameSetting() && !StringUtils.isNullOrWhiteSpace(prefilledUsername);
        // The checked-change listener is not attached yet, so this initial state is not written
        // back to the phonebook entry.
        setRememberUsernameChecked(rememberUsernameSettingEnabled);
        // A prefilled name clears the empty flag, so later edits do not re-check the box; setText
        // here runs before any watcher is attached.
        _username.setText(prefilledUsername);
        // Recomputed from the field so that a prefilled name does not later trigger the auto-check
        // edge.
        _isUsernameTextEmpty = _username.getText().length() == 0;
        // Persists the checkbox state; unchecking also deletes the stored username.
        _rememberUsername.setOnCheckedChangeListener((button, isChecked) -> {
            org.getPhonebookEntry().setRememberUsernameSetting(isChecked);
            if (!isChecked) {
                org.getPhonebookEntry().deleteSavedUsername();
            }
        });
        // Routed through `setRememberUsernameChecked` so the spoken description updates along with
        // the checkbox.
        _rememberUsernameGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRememberUsernameChecked(!_rememberUsername.isChecked());
            }
        });


        _loginButton.setOnClickListener((v) -> {
            // Remember which view had focus so it can be refocused
            // and announced again if the login attempt fails.
            _lastFocusView = _loginButton;
            onLoginSelected();
        });
        // Sets the initial enabled state from the prefilled username and the empty password before
        // the watchers exist.
        updateLoginButtonColor();

        // Attached after the prefill so that `setText` did not run the auto-check logic.
        _username.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onUsernameTextUpdated();
            }
        });

        // Only button state depends on the password, so this watcher just recomputes it.
        _password.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonColor();
            }
        });

        _password.setOnEditorActionListener((v, actionId, event) -> {
            if (v == null) { return false; }
            // Accepts either the IME Go action or a hardware Enter key-down; any other action is
            // left unconsumed by returning false.
            boolean imeGo = actionId == EditorInfo.IME_ACTION_GO;
            boolean enterKeyDown = event != null &&
                    event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER;

            if (!(imeGo || enterKeyDown)) {
                return false;
            }

            // Remember which view had focus so it can be refocused
            // and announced again if the login attempt fails.
            _lastFocusView = _password;
            onLoginSelected();
            // Returning true consumes the action so the keyboard does not handle it further.
            return true;
        });

        // Both fields follow the locale's direction, and the password is also aligned to the view
        // start so masked text lines up the same way.
        _username.setTextDirection(LocaleUtil.isRightToLeft(getContext()) ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR);
        _password.setTextDirection(LocaleUtil.isRightToLeft(getContext()) ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR);
        _password.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
    }

    /**
     * Exposes the username label's hint view; valid only after `bind` has resolved the labels.
     */
    public View getUsernameHeaderTextField() {
        return _usernameLabels.getHintLabel();
    }

    public void putFocusBackBeforeLoginAttempt() {
        // Waits 500 ms before refocusing and announcing. Clearing `_lastFocusView` afterwards
        // re-enables the remember-username group's accessibility events, even when nothing was
        // stored.
        postDelayed(() -> {
            if (_lastFocusView != null) {
                _lastFocusView.requestFocus();
                // Announce that this view has focus again.
                _lastFocusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
            _lastFocusView = null;
        }, 500);
    }
}

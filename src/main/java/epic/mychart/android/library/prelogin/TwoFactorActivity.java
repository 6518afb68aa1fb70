/*
 * Runs the second step of sign-in, where the user gets a verification code by email or text and
 * enters it. initialize reads the comma-separated contact methods from AppConfig to decide whether
 * to offer a choice or go straight to code entry, and it wires the send, submit and Enter-key
 * handlers. sendCode and submitCode call LoginHelper and update the layouts from its callbacks,
 * while codeSent and the main text are saved across recreation. Success goes through
 * onLoginSuccess, which may first route through the password-change or terms screens. Their
 * results come back to onActivityResult, which finishes with RESULT_OK or reports the failure.
 */
package epic.mychart.android.library.prelogin;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.accountsettings.PasswordChangeActivity;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.ColorScheme;
import epic.mychart.android.library.timer.IdleTimer;
import com.brivitra.patientengagement.todo.models.SessionCache;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.ThemeColors;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.utilities.ViewUtil;
import epic.mychart.android.library.utilities.ResourceHelper;

import java.util.Arrays;
import java.util.List;

public class TwoFactorActivity extends PreLoginMyChartActivity {
	
	/**
	 * Read in onCreate as a comma-separated list; in this class, value 1 goes with the email
	 * button and value 2 with the phone button.
	 */
	private String contactMethods;

	private String loadingMessage;

	private EditText codeInput;
	private Button submitButton;
	private TextView mainText;
	
	private LinearLayout inputLayout;
	private LinearLayout sendLayout;
	
	/**
	 * True once the code input has been shown; it is saved and restored so a recreated screen does
	 * not fall back to the choose-method view.
	 */
	private boolean codeSent;
	private CheckBox rememberCheckBox;
	
	/**
	 * Main text captured at save time, shown again by initialize when codeSent was restored.
	 */
	private String lastMessageText;

    private ProgressBar sendingProgress;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_two_factor);

        contactMethods = AppConfig.getTwoFactorMethods();
    }
	
	@Override
	public void loadState(Bundle savedInstanceState) {
		// Restores the sent flag and the main text shown at save time so initialize can redraw the
		// same state.
		codeSent = savedInstanceState.getBoolean("sis");
        lastMessageText= savedInstanceState.getString("mt");
	}
	
	@Override
	public void saveState(Bundle outState) {
		outState.putBoolean("sis", codeSent);
        // Stored under the same keys that loadState reads; this relies on mainText having been set
        // by initialize.
        outState.putString("mt", mainText.getText().toString());
	}

	@Override
	public void initialize() {

		// Get proper theme colors to use
		ColorScheme colors = ThemeColors.getThemeColors();

		// set window background
		ViewUtil.setWindowBackgroundColor(this, getResources().getColor(R.color.wp_Black));

        // Set the title
        setTitle(R.string.wp_twofactor_title);

        // Set the graphic
        actionBarIconImage.setImageDrawable(getResources().getDrawable(R.drawable.wp_icon_security_verification));

        // Set the padding
    	int padding = getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
        actionBarIconImage.setPadding(0, padding, 0, padding);

        final int backgroundColor = colors.getBackgroundColor();
		final int toolbarColor =  colors.getToolbarColor();
		final int buttonColor = colors.getButtonColor();
		
		View rootView = findViewById(R.id.wp_Twofactor_Root);
		if (rootView != null)
		{
			rootView.setBackgroundColor(backgroundColor);
		}
		if (actionBar != null)
		{

            actionBar.setBackgroundDrawable(new ColorDrawable(toolbarColor));
		}

		Button actvEmail = (Button) findViewById(R.id.wp_TwoFactor_Email);
		if (actvEmail != null) {
			actvEmail.setTextColor(buttonColor);
			// Index 0 of the relative compound drawables is the start-side icon, which is tinted
			// to the button color.
			ViewUtil.tintDrawable(actvEmail.getCompoundDrawablesRelative()[0], buttonColor); // the email icon
		}

		Button actvPhone = (Button) findViewById(R.id.wp_TwoFactor_Phone);
		if (actvPhone != null) {
			actvPhone.setTextColor(buttonColor);
			ViewUtil.tintDrawable(actvPhone.getCompoundDrawablesRelative()[0], buttonColor); // the phone icon
		}

		submitButton = (Button) findViewById(R.id.wp_TwoFactor_Submit);
		inputLayout = (LinearLayout) findViewById(R.id.wp_TwoFactor_inputlayout);
		mainText = (TextView) findViewById(R.id.wp_TwoFactor_MainText);
		TextView resendText = (TextView) findViewById(R.id.wp_TwoFactor_ResendText);
		TextView errorText = (TextView) findViewById(R.id.wp_TwoFactor_ErrorText);
		codeInput = (EditText) findViewById(R.id.wp_TwoFactor_CodeInput);
		rememberCheckBox = (CheckBox) findViewById(R.id.wp_TwoFactor_CheckBox);
		sendLayout = (LinearLayout) findViewById(R.id.wp_TwoFactor_SendLayout);
        sendingProgress = (ProgressBar) findViewById(R.id.wp_TwoFactor_Sending_Progress);

		loadingMessage = getString(R.string.wp_loadingdialog_general);
		
		// After a restore, the code input, the saved message and the send layout are shown again
		// before the contact-method logic below runs.
		if(codeSent) {
			inputLayout.setVisibility(View.VISIBLE);
			mainText.setText(lastMessageText);
			sendLayout.setVisibility(View.VISIBLE);
		}
		
		//hide the checkbox if it isn't relevant
		if (!ThemeColors.isTrustedDeviceAllowed()) {
			// Hidden when the setting disallows remembering the device; submitCode checks the same
			// setting, so a hidden checkbox never sends true.
			rememberCheckBox.setVisibility(View.GONE);
		}
		
		//check for errors and show the layout where the user can enter a given code
		if (StringUtils.isNullOrWhiteSpace(contactMethods)) {
			// With no contact methods, the error names the current server's organization, and this
			// branch shows neither the send layout nor the input layout.
			errorText.setText(getString(R.string.wp_twofactor_nocontactmethods, AppConfig.getCurrentServer().getOrganizationName()));
			errorText.setVisibility(View.VISIBLE);
		}
		else {

			// Splits on commas with any whitespace around them, so "1, 2" gives the entries 1 and
			// 2.
			List<String> contactValues = Arrays.asList(contactMethods.split("\\s*,\\s*"));

			// With both methods present, the user must pick one, and the input stays hidden until
			// sendCode reports that a code was sent.
			if (contactValues.contains("1") && contactValues.contains("2")) {
				//has both contact methods available
				if(!codeSent) {
					mainText.setText("");
					resendText.setText(R.string.wp_twofactor_choosemethod);
					sendLayout.setVisibility(View.VISIBLE);
					codeSent = false;
				}
			}
			else {
				//only has one contact method available - skip the send layout
				if(!contactValues.contains("1")) {
					mainText.setText(getString(R.string.wp_twofactor_sentcode_sms, AppConfig.getCurrentServer().getOrganizationName())); 
					actvEmail.setVisibility(View.GONE);
				}
				else if (!contactValues.contains("2")) {
					mainText.setText(getString(R.string.wp_twofactor_sentcode_email, AppConfig.getCurrentServer().getOrganizationName())); 
					actvPhone.setVisibility(View.GONE);
				}
				if (!codeSent) {
					inputLayout.setVisibility(View.VISIBLE);
					sendLayout.setVisibility(View.VISIBLE);
					codeSent = true;
				}
			}
		}
		
		actvEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                ViewUtil.hideKeyboard(TwoFactorActivity.this);

				// The email button sends method 1 and the phone button sends method 2, matching
				// the wording chosen in the send callback.
				sendCode("1");
			}
		});
		
		actvPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                ViewUtil.hideKeyboard(TwoFactorActivity.this);

				sendCode("2");
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				submitCode();
			}
		});
		
		codeInput.setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Submits only on the Enter key-down and consumes it, so one press sends one
		        // request; other keys return false and reach the field as usual.
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		                (keyCode == KeyEvent.KEYCODE_ENTER)){
		        	submitCode();
		            return true;
		        }
		        else {
		            return false;
		        }
		    }
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 862 is used for both the password-change screen and the terms screen that
		// onLoginSuccess starts.
		if(requestCode == 862){
			if(resultCode == RESULT_OK){
				// Passing RESULT_OK on and finishing lets the caller continue sign-in.
				setResult(RESULT_OK);
				finish();
			}
			else{
				// Otherwise the login result packed into the returned intent is read and handed to
				// LoginHelper to show the failure.
				AuthenticationService.LoginResult error = AuthenticationService.getLoginResult(data);
                LoginHelper.handleLoginFailure(this, error);
			}
		}

	}

	protected boolean usesCustomTheme() {
		 return true;
	 }
	
	private void sendCode(final String method) {
		
		// The send layout stays hidden while the request runs, so the user cannot send again until
		// a callback restores it.
		sendLayout.setVisibility(View.GONE);
        sendingProgress.setVisibility(View.VISIBLE);
		LoginHelper.sendTwoFactorCode(method, new LoginHelper.SendCodeCallback() {
			
			@Override
			public void onSendResult(TwoFactorResponse.SendStatus result) {

                sendingProgress.setVisibility(View.GONE);

				switch(result) {
				// On CODESENT the input is revealed only the first time, the wording follows the
				// chosen method, and the send layout returns so the user can send again.
				case CODESENT:

					if(!codeSent) {
						inputLayout.setVisibility(View.VISIBLE);
					}
					if(method.equals("1")){
						mainText.setText(getString(R.string.wp_twofactor_sentcode_email, AppConfig.getCurrentServer().getOrganizationName()));
					}
					else{
						mainText.setText(getString(R.string.wp_twofactor_sentcode_sms, AppConfig.getCurrentServer().getOrganizationName()));
					}
					sendLayout.setVisibility(View.VISIBLE);
					codeSent = true;
					break;
					// trusted device
				case DEVICEISTRUSTED:
					onLoginSuccess();
					break;
				default:
					// show popup with error
					sendLayout.setVisibility(View.VISIBLE);
					DialogUtil.showAlert(TwoFactorActivity.this, R.string.wp_twofactor_senderror);
					break;
					
				}
			}
			
			@Override
			public void onSendError() {
				sendingProgress.setVisibility(View.GONE);
				sendLayout.setVisibility(View.VISIBLE);
				DialogUtil.showAlert(TwoFactorActivity.this, R.string.wp_twofactor_senderror);
			}
		});
	}
	
	private void submitCode() {
		String code = codeInput.getText().toString();
		
		// An empty code makes no request, so the loading dialog shows only when one is sent.
		if (!StringUtils.isNullOrEmpty(code)) {
			showProgressDialog(loadingMessage, null, false, null, false);

			// Remember-device is requested only when the box is checked and the setting allows it.
			LoginHelper.validateTwoFactorCode(code, rememberCheckBox.isChecked() && ThemeColors.isTrustedDeviceAllowed(), new LoginHelper.ValidateCodeCallback() {
				
				@Override
				public void onValidateResult(TwoFactorResponse.ValidationStatus result) {
					
					switch(result){
					case EXPIRED:
						dismissProgressDialog();
						// Expired, failed and unrecognized results all dismiss the dialog, show
						// the submit button and alert with the matching message so the user can
						// retry.
						submitButton.setVisibility(View.VISIBLE);
						DialogUtil.showAlert(TwoFactorActivity.this, R.string.wp_twofactor_codeexpired);
						break;
					case SUCCESS:
						// SUCCESS leaves the progress dialog up; the login callback in
						// onLoginSuccess dismisses it.
						onLoginSuccess();
						break;
					case ACCOUNTDISABLED:
						dismissProgressDialog();
                        // A disabled account is reported as MaxAttemptsExceeded through the shared
                        // login-failure handling.
                        LoginHelper.handleLoginFailure(TwoFactorActivity.this, AuthenticationService.LoginResult.MaxAttemptsExceeded);
						break;
					case FAILURE:
						dismissProgressDialog();
						submitButton.setVisibility(View.VISIBLE);
						DialogUtil.showAlert(TwoFactorActivity.this, R.string.wp_twofactor_incorrectinput);
						break;
					default:
						dismissProgressDialog();
						submitButton.setVisibility(View.VISIBLE);
						DialogUtil.showAlert(TwoFactorActivity.this, R.string.wp_twofactor_validateerror);
						break;
					}
				}
				
				@Override
				public void onValidateError() {
					dismissProgressDialog();
					submitButton.setVisibility(View.VISIBLE);
					DialogUtil.showAlert(TwoFactorActivity.this, R.string.wp_twofactor_validateerror);
					
				}
			});
		}
	}
	
	private void onLoginSuccess(){
        // With an expired password and password services available, the password-change screen
        // opens first, and its result returns to onActivityResult under request code 862.
        if((AuthenticationService.LoginResult.PasswordExpired == AppConfig.getLastLoginResult()) && AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.PASSWORD_SERVICES)){
            Intent intent = PasswordChangeActivity.createIntent(this,
                    PasswordChangeActivity.PasswordChangeType.PasswordExpiryRef);
            startActivityForResult(intent, 862);
        }
        else {

            LoginHelper.completeLogin(new LoginHelper.LoginCallback() {
                @Override
                public void onLoginComplete() {
                    dismissProgressDialog();

                    // If need to show terms and conditions, then go to new activity.
                    // We'll be back.
                    if (PreferredServerStore.shouldShowTermsConditions()) {

                        Intent intent = new Intent(TwoFactorActivity.this, TermsConditionsActivity.class);

                        startActivityForResult(intent, 862);
                        return;
                    }

                    // Reached only when login completes without a terms step: it starts the idle
                    // timer, clears the session cache and registers for push before returning
                    // RESULT_OK.
                    IdleTimer.startTimer();
                    SessionCache.clear();
                    AccountSettingsManager.registerForPushNotifications(TwoFactorActivity.this, false, null);
                    setResult(RESULT_OK);
                    TwoFactorActivity.this.finish();
                }

                @Override
                public void onLoginFailed(AuthenticationService.LoginResult persistentResult) {
                    dismissProgressDialog();
                    // Locale resources are reset before the failure is shown.
                    ResourceHelper.resetLocale(getResources());
                    LoginHelper.handleLoginFailure(TwoFactorActivity.this, persistentResult);
                }
            });

        }
	}

    /**
     * Refresh is not supported here, and the content callbacks that follow are empty stubs.
     */
    protected boolean handleRefresh(Object caller) {
        return false;
    }

    @Override
    public void onContentUnavailable() { }

    @Override
    public void onContentReady() { }

    @Override
    public boolean isContentLoaded() { return false; }

    @Override
    public boolean isContentAvailable() { return false; }

    @Override
    public Object getRetainedState() { return null; }

    @Override
    public boolean handleRetainedObject(Object state) { return false; }
}

/*
 * Shows the terms and conditions, or only the proxy disclaimer, that must be accepted before login
 * completes, and reports the user's choice back to the caller. handleRetainedObject,
 * isContentAvailable and isContentLoaded report whether terms are already held.
 * onContentUnavailable fetches them, and the fetch fills the patient-list placeholder and renders
 * the text in a WebView through onContentReady. Accept, decline, load failure and back all end in
 * finishWorkflow, which broadcasts a "termsConditionsFinished" intent, sets the activity result
 * and finishes. Local data state is cleared on destroy unless acceptance reached the deep-link
 * callback.
 */
package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.deeplinking.callback.DeepLinkCallback;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.TermsConditionsEnum;
import epic.mychart.android.library.localdata.LocalDataState;
import epic.mychart.android.library.localdata.PreLoginLocalDataState;
import epic.mychart.android.library.pushnotifications.DeepLinkEvent;
import epic.mychart.android.library.utilities.AuditLogManager;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.List;
import java.util.regex.Matcher;

public class TermsConditionsActivity extends PreLoginMyChartActivity {

    /**
     * Terms being displayed. Set from retained data or from a successful load, and handed back by
     * getRetainedState.
     */
    public TermsConditions mTermsConditions;
    /**
     * Set only when terms arrive through handleRetainedObject; a fresh fetch sets mIsLoaded
     * instead.
     */
    public boolean mHasTermsConditionsData;
    public boolean mIsLoaded;
    /**
     * Starts true so every exit path clears local data state in onDestroy; only the
     * accepted-and-deep-link-ready path turns it off.
     */
    public boolean mShouldClearLocalDataOnDestroy = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_terms_conditions);

        // Verify that the app state on create is good
        if (!isFinishing() && !TextViewUtil.handleInvalidState(savedInstanceState, this)) {
            // The alert is shown only after the state check passes, and is skipped when the
            // configured terms type yields empty text.
            String alertText = getAlertText();
            if (!TextUtil.isEmpty(alertText)) {
                showAlertDialog(alertText, "", false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mShouldClearLocalDataOnDestroy) {
            LocalDataState.clear();
            PreLoginLocalDataState.clear();
        }
    }

    @NonNull
    private String getAlertText() {
        //determine alert text for terms needing display type.
        String alertText;

        // UPDATEDTERMS uses a fixed resource string and PROXYDISCLAIMERONLY a customizable string;
        // any other type returns an empty string, which onCreate treats as no alert.
        TermsConditionsEnum termsConditionsType = AppConfig.getTermsConditionsType();
        switch (termsConditionsType) {
            case UPDATEDTERMS:
                alertText = getString(R.string.wp_login_updatedtermsconditionsalert);
                break;
            case PROXYDISCLAIMERONLY:
                alertText = CustomStrings.getString(this, CustomStrings.StringType.GRANTED_PATIENT_ACCESS);
                break;
            default:
                alertText = "";
        }
        return alertText;
    }

    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public boolean handleRetainedObject(Object data) {
        // Returns true when data is passed now or terms were received on an earlier call, so a
        // later null does not discard terms already held.
        boolean result = false;
        if (data != null) {
            mTermsConditions = (TermsConditions) data;
            result = true;
            mHasTermsConditionsData = true;
        }

        return result || mHasTermsConditionsData;
    }

    @Override
    public boolean isContentAvailable() {
        return mHasTermsConditionsData;
    }

    @Override
    public boolean isContentLoaded() {
        // Either a retained copy or a completed fetch counts as loaded.
        return mHasTermsConditionsData || mIsLoaded;
    }

    @Override
    public void onContentReady() {
        // Escape any percent sign that does not start a valid percent-encoded sequence
        String termsConditionsText = mTermsConditions.getText()
                .replaceAll("%(?![0-9a-fA-F]{2})", "%25");
        // With the escaping above, "50% off" becomes "50%25 off" while "%20" stays unchanged. The
        // text is wrapped in alignment CSS and loaded as UTF-8 HTML with no base URL, and nothing
        // is rendered if the view is missing.
        WebView WebView = (WebView) findViewById(R.id.TermsConditions_Text);
        if (WebView != null) {
            WebView.loadDataWithBaseURL(null,
                    StringUtils.wrapHtmlContentInAlignmentCss(getApplicationContext(), termsConditionsText),
                    "text/html",
                    "UTF-8", null);
        }
    }

    //region LocalDataState
    @Override
    public Object getRetainedState() {
        return mTermsConditions;
    }
    //endregion

    //region Buttons initialization
    @Override
    public void initialize() {
        Button acceptTerms = (Button) findViewById(R.id.TermsConditions_Accept);
        acceptTerms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showMessageDialog(getString(R.string.wp_loadingdialog_general));
                // The loading dialog shown above stays up until finishWorkflow dismisses it on
                // either outcome.
                AuthenticationService.acceptTermsConditions(new AuthenticationService.TermsAcceptanceCallback() {
                    @Override
                    public void onSucceeded() {
                        // Success is reported only once the deep link is ready, and only then is
                        // local data kept past onDestroy.
                        AuthenticationService.executeDeepLink(TermsConditionsActivity.this, new DeepLinkCallback() {
                            @Override
                            public void onDeepLinkReady(DeepLinkEvent deepLinkEvent, IDeepLink deepLink) {
                                mShouldClearLocalDataOnDestroy = false;
                                finishWorkflow(true, null);
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        // A failed acceptance is reported as a server error.
                        finishWorkflow(false, AuthenticationService.LoginResult.LoginServerError);
                    }
                });
            }
        });

        Button declineTerms = (Button) findViewById(R.id.TermsConditions_Decline);
        declineTerms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Decline is audit-logged and the login session cleared before
                // TermsConditionsDeclined is reported.
                AuditLogManager.log(new AuditLogEntry(AuditUtil.LogType.DeclineTermsAndConditions,
                        AuditUtil.CommandActionType.Put, "", true));
                TextViewUtil.clearLoginSession(TermsConditionsActivity.this);
                finishWorkflow(false, AuthenticationService.LoginResult.TermsConditionsDeclined);
            }
        });
    }
    //endregion

    private String describePatientAccess(@NonNull PatientAccess patientAccess) {
        String patientDisplayName;
        // Uses the nickname when the access uses a context name, otherwise the plain name. Both
        // are HTML-escaped because they are inserted into the HTML terms text.
        if (patientAccess.usesContextName()) {
            patientDisplayName = Html.escapeHtml(patientAccess.getNickname(this, false));
        } else {
            patientDisplayName = Html.escapeHtml(patientAccess.getName());
        }
        return patientDisplayName;
    }

    private String replacePatientListPlaceholder(String termsConditionsText) {
        List<PatientAccess> patientList = AppConfig.getPatientAccessList();

        StringBuilder boldPatientList = new StringBuilder();
        int count = patientList.size();

        // For a proxy user with patients A, B and C this builds "<b>A</b>", then the list
        // separator, "<b>B</b>", then " and " followed by "<b>C</b>". An empty list gives an empty
        // string.
        for (int i = 0; i < count; i++) {

            if (boldPatientList.length() > 0) {
                if (i == count - 1) {
                    boldPatientList.append(" " + getString(R.string.wp_general_and) + " ");
                } else {
                    boldPatientList.append(CustomStrings.getString(this, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY));
                }
            }

            // When the current user is a patient, the first entry (the user) gets no bold name.
            // Because the builder is still empty at the next index, no separator precedes the
            // first name shown; with [self, B, C] the result is "<b>B</b> and <b>C</b>".
            if (i == 0 && AppConfig.getCurrentUser().isPatient()) {
                // this is patient not proxy (no need to add patient name)
                continue;
            }
            boldPatientList.append("<b>");
            boldPatientList.append(describePatientAccess(patientList.get(i)));
            boldPatientList.append("</b>");
        }

        // \Q...\E makes the placeholder match literally, and quoteReplacement stops any $ or \ in
        // names being read as group references. Every occurrence is replaced.
        return termsConditionsText.replaceAll("\\Q@MYCHART@PATIENTLIST@\\E", Matcher.quoteReplacement(boldPatientList.toString()));
    }

    @Override
    public void onContentUnavailable() {
        // Clears the device's default person for the current account before fetching.
        ThisDevice.setDefaultPerson(AppConfig.getCurrentUser().getAccountId(), null);

        TermsConditionsEnum termsConditionsType = AppConfig.getTermsConditionsType();
        // A proxy-disclaimer-only configuration requests just the proxy clause; any other type
        // requests the full terms.
        fetchTerms(termsConditionsType == TermsConditionsEnum.PROXYDISCLAIMERONLY);
    }

    //region Fetch Webservice data
    private void fetchTerms(boolean isProxyClauseOnlyCall) {
        AuthenticationService.loadTermsConditions(isProxyClauseOnlyCall, new AuthenticationService.TermsConditionsCallback() {
            @Override
            public void onLoaded(TermsConditions tcf) {
                // Local data state is initialized here and cleared again in onDestroy unless
                // acceptance completes.
                LocalDataState.initialize();
                PreLoginLocalDataState.initialize();
                mTermsConditions = tcf;
                //injects patient list in HTML
                mTermsConditions.setText(TermsConditionsActivity.this.replacePatientListPlaceholder(mTermsConditions.getText()));
                onContentReady();
                mIsLoaded = true;
            }

            @Override
            public void onFailed() {
                // A load failure ends the workflow immediately with TermsConditionsLoadFailed.
                finishWorkflow(false, AuthenticationService.LoginResult.TermsConditionsLoadFailed);
            }
        });
    }
    //endregion

    //region On Back pressed
    @Override
    public void onBackPressed() {
        // Back is reported to the caller as a user cancel.
        finishWorkflow(false, AuthenticationService.LoginResult.UserCanceled);
        super.onBackPressed();
    }
    //endregion

    //region Finish Work flow
    // Sends a notification back to the caller and ends the activity.
    private void finishWorkflow(boolean loggedIn, AuthenticationService.LoginResult loginResult) {
        // The broadcast goes out before the result is set, so local listeners and the activity
        // result receive the same intent.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // On success the intent carries only the action and the completion flag. Failures get the
        // result intent built for the given LoginResult.
        Intent completedIntent =
                loggedIn ?
                        new Intent() :
                        AuthenticationService.createLoginResultIntent(loginResult);
        completedIntent.setAction("termsConditionsFinished");
        completedIntent.putExtra("termsConditionsWorkflowComplete", loggedIn);
        lbm.sendBroadcast(completedIntent);
        dismissProgressDialog();

        // This must be called before finish so that the result can be passed along.
        if (loggedIn) {
            // Success uses result code 10000; any failure uses RESULT_CANCELED with the same
            // intent.
            setResult(10000, completedIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, completedIntent);
        }

        finish();
    }
    //endregion

    @Override
    public void saveState(Bundle bundle) {
    }

    /**
     * Nothing is kept in the bundle; the terms are offered through getRetainedState instead.
     */
    @Override
    public void loadState(Bundle bundle) {
    }

}

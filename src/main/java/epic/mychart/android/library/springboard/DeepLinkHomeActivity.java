/*
 * Runs a deep link handed over in LAUNCH_DEEP_LINK_EXTRA, then opens the home page and finishes.
 * onCreate turns the extra into pendingDeepLink unless the restored launched flag is already true.
 * onResume executes the link: on success it marks launched; while security is pending it waits for
 * the next resume; when the link is unsupported it shows an error dialog whose dismissal leads
 * home. The launched flag is saved and restored through saveState and loadState, and it selects
 * the home page overlay.
 */
package epic.mychart.android.library.springboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WebPortalDeepLink;

import java.io.Serializable;

/**
 * An intermediate Activity to ensure a deep link is handled while the Main (and even Splash) Activity is not created
 */
public class DeepLinkHomeActivity extends TitledMyChartActivity {
    /**
     * Extra key whose value must be an IDeepLink.
     */
    public static String LAUNCH_DEEP_LINK_EXTRA = "DeepLinkMainActivity_launchDeepLink";
    /**
     * Bundle key for the saved launched flag.
     */
    private static String LAUNCHED_EXTRA = "DeepLinkMainActivity_launched";


    /**
     * Link still to run; null means go straight to the home page.
     */
    private WebPortalDeepLink pendingDeepLink;
    /**
     * True once the link has run, which blocks a re-run on recreation.
     */
    private boolean launched = false;
    /**
     * Set while execution waits on a security update.
     */
    private boolean awaitingSecurity = false;

    //region Overrides

    @Override
    public void loadState(Bundle bundle) {
        // Restores the flag that onCreate checks before rebuilding the pending link.
        launched = bundle.getBoolean(LAUNCHED_EXTRA);
    }

    @Override
    public void saveState(Bundle bundle) {
        bundle.putBoolean(LAUNCHED_EXTRA, this.launched);
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public boolean handleRetainedObject(Object obj) {
        //We don't retain anything on Activity restart
        return false;
    }

    @Override
    public void initialize() {
    }

    @Override
    public boolean useCustomActionBar() {
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_web_view;
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public void onContentReady() { }

    @Override
    public void onContentUnavailable() { }

    @Override
    public boolean isContentAvailable() {
        return false;
    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public boolean allowPopUpInterruptions() {
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Intent intent = getIntent();
        if (intent != null && !launched) {
            Serializable data = intent.getSerializableExtra(LAUNCH_DEEP_LINK_EXTRA);
            // fromLinkOrNull may give null, in which case onResume goes straight home.
            pendingDeepLink = WebPortalDeepLink.fromLinkOrNull((IDeepLink) data);

            if (awaitingSecurity && pendingDeepLink != null) {
                pendingDeepLink.getLaunchOptions().remove(DeepLinkOption.AwaitSecurity);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingDeepLink != null) {
            if (awaitingSecurity) {
                // Drops AwaitSecurity so the retry after the security update does not wait again.
                pendingDeepLink.getLaunchOptions().remove(DeepLinkOption.AwaitSecurity);
            }
            WPAPIDeepLinkExecuteResult executeResult = DeepLinkManager.executeDeepLink(this, pendingDeepLink);
            // On success the home page is not opened yet; the next resume finds no pending link
            // and calls launchHomePage with launched true.
            if (executeResult == WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
                this.launched = true;
                pendingDeepLink = null;
                return;
            } else if (executeResult == WPAPIDeepLinkExecuteResult.ExecutePendingUpdatedSecurity) {
                // The link stays pending, and the next onResume retries it.
                awaitingSecurity = true;
                return;
            } else if (executeResult == WPAPIDeepLinkExecuteResult.ExecuteFailedH2GUnsupported) {
                // Removes the suppression option from the link before its error dialog is shown.
                pendingDeepLink.getLaunchOptions().remove(DeepLinkOption.SuppressH2GUnsupportedAlert);
                DeepLinkManager.showCommunityDeepLinkError(this, pendingDeepLink, new DialogUtil.DialogCallback() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishFromDeepLink(DeepLinkHomeActivity.this);
                    }
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {}
                });
                // Returns so the home page opens only when the dialog is dismissed.
                return;
            }
        }

        // Reached with no pending link or with any other execute result.
        launchHomePage();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    //endregion

    /**
     * Method used to finish this task only after deeplink has been processed
     */
    public static void finishFromDeepLink(DeepLinkHomeActivity activity) {
        activity.launchHomePage();
    }

    /**
     * Creates and launch the home page
     */
    private void launchHomePage() {
        pendingDeepLink = null;
        // The main activity is started only when a user exists and the active person is an
        // IPEPatientIndex; otherwise the activity just finishes.
        if (ProxyUser.getCurrentUserOrNull() != null) {
            MyChartPerson person = ProxyUser.getActivePerson();
            if (person instanceof IPEPatientIndex) {
                IPEPatientIndex patIndex = (IPEPatientIndex) person;
                ProxyUser.getCurrentUserOrNull().setActiveIndex(this, patIndex.getPatientIndex());
                // launched true gives overlay NONE; a first-time entry uses USE_DEFAULT_LOGIC.
                startActivity(
                        MyChartManager.getMainActivityIntentInternal(this, this.launched?IHomePageComponentAPI.HomepageOverlayType.NONE:IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC,
                                    (IPEPerson) patIndex)
                );
            }
        }
        finish();
    }
}

/*
 * Intercepts web view requests whose URL contains the logout feature string, shows a message
 * dialog, and logs the user out either when that dialog is dismissed or after a ten-second delay,
 * whichever comes first. Every other request goes to the parent manager. When the fragment
 * detaches, a local broadcast asks listeners to refresh account settings before the parent's own
 * detach handling runs.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.Optional;

/**
 * Extends MyChartWebViewFragmentManager. This manager logs the user out after a logout request from the
 * WebViewFragment, and refreshes account settings when the fragment is detached.
 * */
public class LogoutWebViewFragmentManager extends MyChartWebViewFragmentManager {
    @Override
    public boolean supportsH2GLaunchContext() {
        return false;
    }

    @Override
    public void onDetach(final MyChartWebViewFragment fragment) {
        // getContext() can be null once the fragment is detached from its host, so the refresh
        // broadcast is sent only when a context exists, and it goes out before super.onDetach
        // runs.
        Optional.ofNullable(fragment.getContext()).ifPresent(LogoutWebViewFragmentManager::sendRefreshBroadcast);
        super.onDetach(fragment);
    }

    @Override
    public void onEpicHttpRequest(final MyChartWebViewFragment fragment, IDeepLink deepLink, PEOrganizationInfo organizationInfo) {
        // Only the URL is lowercased before the substring check, so the match ignores case on the
        // URL side alone.
        if (deepLink.getUrl().toLowerCase().contains(DeepLinkFeatureIdentifier.LOGOUT.getFeatureString())) {
            Handler handler = new Handler();
            final Runnable logoutRunnable = new Runnable() {
                // Guards against a second logout when both the dismissal and the delayed post
                // fire. It is set only after a context is found, so a run that finds no context
                // leaves a later run free to try again.
                private boolean mHasLoggedOut = false;

                @Override
                public void run() {
                    if (mHasLoggedOut) {
                        return;
                    }
                    Context context = fragment.getContext();
                    if (context == null) {
                        return;
                    }
                    mHasLoggedOut = true;
                    TextViewUtil.logout(context);
                }
            };
            // 10000 ms: if the user never dismisses the dialog, logout still happens ten seconds
            // later.
            handler.postDelayed(logoutRunnable, 10000);
            DialogUtil.showMessageDialog(fragment.getContext(), "", fragment.getContext().getResources().getString(R.string.wp_alert_max_two_factor_attempts_message), null, new DialogUtil.DialogCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialogInterface, int i) {
                    // no-op
                }

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    logoutRunnable.run();
                    // The runnable logs out only once; removing all callbacks after the run
                    // cancels the pending delayed run.
                    handler.removeCallbacksAndMessages(null);
                }
            });
            // Returning here keeps the logout request from reaching the parent handler.
            return;
        }
        super.onEpicHttpRequest(fragment, deepLink, organizationInfo);
    }

    /**
     * Sends broadcast to fetch latest account settings
     *
     * @param context context used to send the broadcast
     */
    private static void sendRefreshBroadcast(Context context) {
        BroadcastManager.sendLocalBroadcast(context, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS");
    }
}

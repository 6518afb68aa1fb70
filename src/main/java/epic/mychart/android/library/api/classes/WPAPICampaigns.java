package epic.mychart.android.library.api.classes;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.listeners.IWPCampaignsEventListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPCreateCampaignsFragmentListener;
import epic.mychart.android.library.campaigns.CampaignCard;
import epic.mychart.android.library.campaigns.CampaignsService;
import epic.mychart.android.library.campaigns.PatientCampaignsFragment;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.List;

/**
 * The campaigns API can be used to create a campaigns fragment from the
 * IWPCreateCampaignsFragmentListener callback.
 * The SpringboardBroadcastReceiver#EXTRA_PATIENT_INDEX extra of a PATIENT_CAMPAIGNS_REFRESH broadcast
 * tells to which patient the campaigns correspond.
 *
 * @deprecated This class is deprecated.
 */
@Deprecated
public class WPAPICampaigns {
    private WPAPICampaigns() {}

    /**
     * Action string of the refresh broadcast; receivers must match it exactly, so it cannot be
     * renamed without breaking registered filters.
     */
    public static final String PATIENT_CAMPAIGNS_REFRESH = "epic.mychart.android.library.broadcast.SpringboardBroadcastReceiver#ACTION_PATIENT_CAMPAIGNS_REFRESH";

    /**
     * Get the access result for whether the app has the ability to access campaigns and use the campaigns api.
     */
    public static WPAPIAccessResult accessResultForCampaigns() {
        // Login is checked before server support, so a logged-out user always gets
        // NOT_AUTHENTICATED even when the server also lacks the feature.
        if (!TextViewUtil.isLoggedIn()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        } else if (!CampaignsService.isCampaignsAvailable()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        } else {
            return WPAPIAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * Audits all visible campaigns
     * @param pHost The campaigns fragment
     */
    public static void auditVisibleCampaigns(Fragment pHost) {
        if (pHost instanceof PatientCampaignsFragment) {
            ((PatientCampaignsFragment)pHost).markCampaignsViewed();
        }
    }

    /**
     * Get the campaigns controller.
     * @param pCallback Provides the callback for when a controller is available to display, or if it fails to create the controller.
     */
    public static void getCampaignsController(@NonNull final IWPCreateCampaignsFragmentListener pCallback) {
        // Every failure path reports through onFailed; only ACCESS_ALLOWED starts a load, and its
        // result arrives later through the load listener.
        switch (accessResultForCampaigns()) {
            case ACCESS_ALLOWED:
                CampaignsService.getCampaigns(AppConfig.getPatientIndex(), new CampaignsService.CampaignListCallback() {
                    @Override
                    public void onCampaignsLoaded(List<CampaignCard> pCampaignList) {
                        // An empty campaign list is a success with a null fragment, not a failure;
                        // callers must handle onCreated(null).
                        if (pCampaignList.isEmpty()) {
                            pCallback.onCreated(null);
                        } else {
                            // The fragment is built for the patient current when loading
                            // completes, which may differ from the one the load started for if the
                            // patient changed meanwhile.
                            PatientCampaignsFragment campaignsFragment = PatientCampaignsFragment.newInstance(AppConfig.getSelectedPatient(), pCampaignList);
                            pCallback.onCreated(campaignsFragment);
                        }
                    }

                    @Override
                    public void onError() {
                        pCallback.onFailed(new WPAPIError("Server error occurred while loading campaigns", WPAPIErrorType.GENERIC_FAILURE));
                    }
                });
                break;
            case NOT_AUTHENTICATED:
                pCallback.onFailed(new WPAPIError("User not logged in", WPAPIErrorType.NOT_AUTHENTICATED));
                break;
            case MISSING_SERVER_UPDATE:
                pCallback.onFailed(new WPAPIError("Server not updated to use the Campaigns feature", WPAPIErrorType.MISSING_SERVER_UPDATE));
                break;
        }
    }

    /**
     * Retrieves the patient for whom campaigns are being refreshed, provided that the given Intent carries a patient index.
     * @param pIntent The campaigns refresh broadcast
     * @return The patient for whom campaigns are being refreshed, if the given intent carries a patient index. Otherwise, null.
     */
    @Nullable
    public static IWPPatient getPatientFromCampaignsRefreshBroadcast(Intent pIntent) {
        // The default of 0 in the next call is never used, because the extra is known to be
        // present; without this check a missing extra would silently map to patient 0.
        if (pIntent.hasExtra("SpringboardBroadcastReceiver#EXTRA_PATIENT_INDEX")) {
            return AppConfig.getPatientAt(pIntent.getIntExtra("SpringboardBroadcastReceiver#EXTRA_PATIENT_INDEX", 0));
        }

        return null;
    }

    /**
     * Sets the listener that will be fired on campaigns events.
     * @param pCampaignsHost The fragment for which we will fire changes to.
     * @param pListener The listener that will be fired on campaigns events.
     */
    public static void setCampaignsEventListener(Fragment pCampaignsHost, @NonNull final IWPCampaignsEventListener pListener) {
        // Any other fragment type is ignored without error, so the listener is never called for
        // it.
        if (pCampaignsHost instanceof PatientCampaignsFragment) {
            ((PatientCampaignsFragment)pCampaignsHost).setDismissedListener(new PatientCampaignsFragment.CampaignsDismissedListener() {

                @Override
                public void onAllCampaignsDismissed() {
                    pListener.onAllCampaignsDismissed();
                }
            });
        }
    }
}

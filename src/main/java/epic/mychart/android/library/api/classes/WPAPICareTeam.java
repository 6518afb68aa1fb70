package epic.mychart.android.library.api.classes;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnCreateCareTeamFragmentListener;
import epic.mychart.android.library.clinical.ClinicalInfo;
import epic.mychart.android.library.components.ComponentWrapper;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.PatientCareTeamFragment;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.List;

public class WPAPICareTeam {
    /**
     * Broadcast action that asks the care team widget to reload
     */
    public static final String CARE_TEAM_WIDGET_NEED_RELOADED = "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_RELOAD_CARE_TEAM_WIDGET";

    private WPAPICareTeam() {}

    /**
     * Determine if the Careteam feature is enabled
     *
     * @return access result for Careteam feature
     */
    public static WPAPIAccessResult accessResultForCareTeam() {
        // The checks run in a fixed order: authentication first, then server support, then
        // security. A logged-out user therefore always gets NOT_AUTHENTICATED, whatever the server
        // supports.
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        if (!ClinicalInfo.canViewClinicalInfo()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }

        return ClinicalInfo.canViewProviderWidget() ? WPAPIAccessResult.ACCESS_ALLOWED : WPAPIAccessResult.MISSING_SECURITY;
    }

    /**
     * Retrieve the MyChart Now feature name for Care Team.
     *
     * @return string value of the MyChartNow Feature Name
     */
    public static String getMyChartNowFeatureName() {
        return BaseFeatureType.CARE_TEAM.getActivityDescriptor();
    }


    /**
     * Create a care team fragment or determine the failure.
     *
     * @param onCreateCareTeamFragmentListener recipient of the fragment creation result
     */
    public static void makeCareTeamFragment(@NonNull final IWPOnCreateCareTeamFragmentListener onCreateCareTeamFragmentListener) {
        // Every access result leads to exactly one call on the listener: either onCreated or
        // onFailed.
        switch (accessResultForCareTeam()) {
            case NOT_AUTHENTICATED:
                onCreateCareTeamFragmentListener.onFailed(new WPAPIError("User not logged in", WPAPIErrorType.NOT_AUTHENTICATED));
                break;
            case ACCESS_ALLOWED:
                ClinicalInfo.getCareTeam(new ClinicalInfo.CareTeamCallback() {
                    @Override
                    public void onGetCareTeam(List<Provider> providers, List<OrganizationInfo> organizationInfos) {
                        // An empty provider list is not an error. It is reported as
                        // onCreated(null), so listeners must handle a null fragment.
                        if(providers.isEmpty()) {
                            // There are no providers associated with care team.
                            onCreateCareTeamFragmentListener.onCreated(null);
                            return;
                        }
                        // There are providers associated with care team, create care team object and create fragment.
                        PatientCareTeamFragment fragment = PatientCareTeamFragment.newInstance(providers, organizationInfos);
                        onCreateCareTeamFragmentListener.onCreated(ComponentWrapper.wrap(fragment));
                    }

                    @Override
                    public void onNotGetCareTeam() {
                        onCreateCareTeamFragmentListener.onFailed(new WPAPIError("Server error occurs while getting providers",
                                WPAPIErrorType.GENERIC_FAILURE));
                    }
                });
                break;
            case MISSING_SERVER_UPDATE:
                onCreateCareTeamFragmentListener.onFailed(new WPAPIError("Server not updated to use Care Team feature",
                        WPAPIErrorType.MISSING_SERVER_UPDATE));
                break;
            // Only MISSING_SECURITY reaches this branch from accessResultForCareTeam.
            default:
                onCreateCareTeamFragmentListener.onFailed(new WPAPIError("Care Team security point is missing", WPAPIErrorType.MISSING_SECURITY));
        }
    }

}

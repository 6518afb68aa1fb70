package epic.mychart.android.library.api.springboard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.clinical.ClinicalDataFetcher;
import epic.mychart.android.library.components.ComponentFactory;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.CareTeamFragmentFactory;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.List;

/**
 * Provides an access point to the Care Team feature in MyChart.
 */
public class WPAPICareTeam
{

    public static final String CARE_TEAM_WIDGET_NEED_RELOADED = "epic.mychart.android.library.utilities.CARE_TEAM_WIDGET_NEED_RELOADED";

    /**
     * Callback interface used to deliver the result of creating a Care Team fragment.
     */
    public interface IWPOnCreateCareTeamFragmentListener
    {
        /**
         * Called when creation of the Care Team fragment has finished.
         *
         * @param careTeamFragment The Care Team fragment that was created, or null if the fragment was not created.
         */
        void onCreated(@Nullable Fragment careTeamFragment);

        /**
         * Called when there was an error creating the Care Team fragment.
         *
         * @param error The error that occured.
         */
        void onFailed(WPError error);
    }


    /**
     * Checks to see if the current user can access the Care Team feature.
     *
     * @return an {@link WPAPIAccessResult} that indicates the current user's access to the Care Team feature.
     */
    public static WPAPIAccessResult accessResultForCareTeam()
    {
        // Order matters: an unauthenticated user is reported before server support or security are
        // consulted.
        if (!TextViewUtil.isAuthenticated())
        {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }
        else if (!ClinicalDataFetcher.isServerSupported())
        {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }
        else if (!ClinicalDataFetcher.isCareTeamSecurityEnabled())
        {
            return WPAPIAccessResult.MISSING_SECURITY;
        }
        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns the name of MyChart Now Activity of Care Team
     *
     * @return A string name of Feature
     */
    public static String getMyChartNowFeatureName()
    {
        return BaseFeatureType.CARE_TEAM.getActivityDescriptor();
    }

    /**
     * Gets a Care Team fragment and delivers it via the listener. If unable to get one, access results will be returned.
     *
     * @param listener Handles the Care Team fragment once it is fetched.
     */
    public static void makeCareTeamFragment(@NonNull final IWPOnCreateCareTeamFragmentListener listener)
    {
        // Each access result maps to one listener callback, so the listener hears exactly once per
        // call on every path shown.
        switch (accessResultForCareTeam())
        {
            case ACCESS_ALLOWED:
                ClinicalDataFetcher.fetchCareTeam(new ClinicalDataFetcher.CareTeamCallback()
                {
                    @Override
                    public void onGetCareTeam(List<Provider> providers, List<OrganizationInfo> organizationInfoList)
                    {
                        // An empty provider list is not an error; it is reported as
                        // onCreated(null), so listeners must handle a null fragment.
                        if (providers.isEmpty())
                        {
                            listener.onCreated(null);
                        }
                        else
                        {
                            CareTeamFragmentFactory careTeamFactory = CareTeamFragmentFactory.create(providers, organizationInfoList);
                            listener.onCreated(ComponentFactory.createFragment(careTeamFactory));
                        }
                    }

                    @Override
                    public void onNotGetCareTeam()
                    {
                        // A failed fetch is reported as a generic failure, separate from the
                        // access failures below.
                        listener.onFailed(new WPError("Server error occurs while getting providers", WPError.WPErrorType.GENERIC_FAILURE));
                    }
                });
                break;
            case NOT_AUTHENTICATED:
                listener.onFailed(new WPError("User not logged in", WPError.WPErrorType.NOT_AUTHENTICATED));
                break;
            case MISSING_SERVER_UPDATE:
                listener.onFailed(new WPError("Server not updated to use Care Team feature", WPError.WPErrorType.MISSING_SERVER_UPDATE));
                break;
            // Every result not named above, including MISSING_SECURITY, lands here and is reported
            // as a missing security point.
            default:
                listener.onFailed(new WPError("Care Team security point is missing", WPError.WPErrorType.MISSING_SECURITY));
                break;
        }
    }
}

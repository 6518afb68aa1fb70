package epic.mychart.android.library.api.springboard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.clinical.ClinicalDataFetcher;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.springboard.GoalsFragmentFactory;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.List;

/**
 * Provides an access point to the Goals feature in MyChart.
 */
public class WPAPIGoals
{

    /**
     * Callback interface used to deliver the result of creating a Goals fragment.
     */
    public interface IWPOnCreateGoalsFragmentListener
    {
        /**
         * Called when creation of the Goals fragment has finished.
         *
         * @param goalsFragment The Goals fragment that was created, or null if the fragment was not created.
         */
        void onCreated(@Nullable Fragment goalsFragment);

        /**
         * Called when there was an error creating the Goals fragment.
         *
         * @param error The error that occurred.
         */
        void onFailed(WPError error);
    }

    /**
     * Checks to see if the user can get Goals from the server that's being connected.
     *
     * @return an {@link WPAPIAccessResult} that indicates the current user's access to the Goals feature.
     */
    public static WPAPIAccessResult accessResultForGoals()
    {
        // Same check order as the other feature APIs: authentication, then server support, then
        // the security point.
        if (!TextViewUtil.isAuthenticated())
        {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }
        else if (!ClinicalDataFetcher.isServerSupported())
        {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }
        else if (!ClinicalDataFetcher.isGoalsSecurityEnabled())
        {
            return WPAPIAccessResult.MISSING_SECURITY;
        }
        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Gets a Goals fragment and delivers it via the listener. If unable to get one, access results will be returned.
     *
     * @param listener Handles the Goals fragment once it is fetched.
     */
    public static void makeGoalsFragment(@NonNull final IWPOnCreateGoalsFragmentListener listener)
    {
        // Each path calls the listener once, either with a fragment, with null, or with an error.
        switch (accessResultForGoals())
        {
            case ACCESS_ALLOWED:
                // The fetch starts with an empty first argument, and moreAvailable in the callback
                // is ignored, so only what this single fetch returns is shown.
                ClinicalDataFetcher.fetchGoals("", new ClinicalDataFetcher.GoalsCallback()
                {
                    @Override
                    public void onGetGoals(List<Goal> goals, boolean moreAvailable)
                    {
                        // No goals yields onCreated(null) rather than a failure.
                        if (goals.isEmpty())
                        {
                            listener.onCreated(null);
                        }
                        else
                        {
                            GoalsFragmentFactory goalsFactory = GoalsFragmentFactory.create(goals);
                            // The factory itself is handed to onCreated, so GoalsFragmentFactory
                            // must be a Fragment for this to compile.
                            listener.onCreated(goalsFactory);
                        }
                    }

                    @Override
                    public void onNotGetGoals()
                    {
                        listener.onFailed(new WPError("Server error occurs while getting goals", WPError.WPErrorType.GENERIC_FAILURE));
                    }
                });
                break;
            case NOT_AUTHENTICATED:
                listener.onFailed(new WPError("User not logged in", WPError.WPErrorType.NOT_AUTHENTICATED));
                break;
            case MISSING_SERVER_UPDATE:
                listener.onFailed(new WPError("Server not updated to use Goals feature", WPError.WPErrorType.MISSING_SERVER_UPDATE));
                break;
            // Any result other than the three named ones is reported as a missing security point.
            default:
                listener.onFailed(new WPError("Goals security point is missing", WPError.WPErrorType.MISSING_SECURITY));
                break;
        }
    }

}

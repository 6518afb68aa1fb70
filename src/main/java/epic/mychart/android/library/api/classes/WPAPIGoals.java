/*
 * Decides whether the signed-in user may see goals and, if so, builds a goals fragment for a
 * listener. accessResultForGoals runs three checks in a fixed order: authentication, server
 * support for clinical info, then the goals security point. makeGoalsFragment switches on that
 * result. Only ACCESS_ALLOWED fetches goals; every other result becomes a WPAPIError passed to
 * onFailed.
 */
package epic.mychart.android.library.api.classes;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnCreateGoalsFragmentListener;
import epic.mychart.android.library.clinical.ClinicalInfo;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.springboard.GoalsFragment;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.List;

/**
 * This class provides methods for Goals
 */
public class WPAPIGoals {
    private WPAPIGoals() {}

    /**
     * Determine if the Goal feature is enabled
     *
     * @return access result for Goal feature
     */
    public static WPAPIAccessResult accessResultForGoals() {
        // Authentication is checked first, so a user who is not signed in gets NOT_AUTHENTICATED
        // even if the server also lacks clinical info support.
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        if (!ClinicalInfo.canViewClinicalInfo()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }

        // This line is reached only when both earlier checks pass; the goals security point then
        // picks ACCESS_ALLOWED or MISSING_SECURITY.
        return ClinicalInfo.canReviewGoals() ? WPAPIAccessResult.ACCESS_ALLOWED : WPAPIAccessResult.MISSING_SECURITY;
    }

    /**
     * Create a goals fragment or determine the failure.
     *
     * @param onCreateGoalsFragmentListener notify callback when the fragment is created.
     */
    public static void makeGoalsFragment(@NonNull final IWPOnCreateGoalsFragmentListener onCreateGoalsFragmentListener) {
        switch (accessResultForGoals()) {
            case NOT_AUTHENTICATED:
                onCreateGoalsFragmentListener.onFailed(new WPAPIError("User not logged in", WPAPIErrorType.NOT_AUTHENTICATED));
                break;
            case ACCESS_ALLOWED:
                // The listener is told the result from inside this callback, not directly by
                // makeGoalsFragment. hasMoreGoals is ignored, so the fragment gets only the goals
                // in this one response.
                ClinicalInfo.getGoals("", new ClinicalInfo.GoalsCallback() {
                    @Override
                    public void onGetGoals(List<Goal> goals, boolean hasMoreGoals) {
                        // An empty list still counts as success: onCreated receives null, so
                        // listeners must treat null as "no goals to show", not as a failure.
                        if(goals.isEmpty()) {
                            // There are no goals associated.
                            onCreateGoalsFragmentListener.onCreated(null);
                            return;
                        }
                        // There are goals, create goals fragment.
                        GoalsFragment fragment = GoalsFragment.newInstance(goals);
                        onCreateGoalsFragmentListener.onCreated(fragment);
                    }

                    @Override
                    public void onNotGetGoals() {
                        onCreateGoalsFragmentListener.onFailed(new WPAPIError("Server error occurs while getting goals",
                                WPAPIErrorType.GENERIC_FAILURE));
                    }
                });
                break;
            case MISSING_SERVER_UPDATE:
                onCreateGoalsFragmentListener.onFailed(new WPAPIError("Server not updated to use Goals feature",
                        WPAPIErrorType.MISSING_SERVER_UPDATE));
                break;
            // accessResultForGoals can return only four values, so this branch handles
            // MISSING_SECURITY alone.
            default:
                onCreateGoalsFragmentListener.onFailed(new WPAPIError("Goals security point is missing", WPAPIErrorType.MISSING_SECURITY));
        }
    }
}

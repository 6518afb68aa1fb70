package epic.mychart.android.library.api.interfaces.listeners;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.classes.WPAPIError;

/**
 * The listener to indicate a CareTeam Fragment fragment has been created or hit a failure.
 */
public interface IWPOnCreateCareTeamFragmentListener {
    /**
     * Called when the CareTeam Fragment fragment has been successfully created and is ready to show
     * @param careTeamFragment a fragment containing the care team
     */
    void onCreated(@Nullable final Fragment careTeamFragment);

    /**
     * Called when the CareTeam Fragment fails to be created
     * @param error the error that caused the failure
     */
    void onFailed(final WPAPIError error);
}

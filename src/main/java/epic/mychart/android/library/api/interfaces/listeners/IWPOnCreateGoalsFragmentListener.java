package epic.mychart.android.library.api.interfaces.listeners;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.classes.WPAPIError;

/**
 * The listener to indicate a Goals Fragment has been created or failed to be created
 */
public interface IWPOnCreateGoalsFragmentListener {

    /**
     * Called when the GoalsFragment has been successfully created and is ready to show
     * @param goalsFragment a fragment containing a list of goals
     */
    void onCreated(@Nullable final Fragment goalsFragment);

    /**
     * Called when the GoalsFragment failed to be created
     * @param error the error that caused the failure
     */
    void onFailed(final WPAPIError error);
}

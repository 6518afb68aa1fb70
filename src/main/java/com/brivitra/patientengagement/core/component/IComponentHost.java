package com.brivitra.patientengagement.core.component;

import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Class to be used by Component Fragments to communicate back with the Fragment that is hosting them
 *
 */
public interface IComponentHost {

    /**
     * Whether the Host allows pop up interruptions.
     *
     * Returns false by default.
     *
     * @return true if the Host allows pop up interruptions.
     */
    default boolean allowPopUpInterruptions()
    {
        // Hosts that do not override this do not allow pop up interruptions.
        return false;
    }

    /**
     * Sets whether the Host should perform pop up interruptions.
     *
     * @param allow
     */
    void setAllowPopUpInterruptions(boolean allow);

    /**
     * Triggers any popups.
     */
    default void triggerPopUpInterruptions()
    {
    }

    /**
     * Tells if the host can commit Fragment transactions, for example not after
     * onSaveInstanceState has been called.
     *
     * @return True if it's safe to commit Fragment transactions in the host.
     */
    default boolean canCommitFragmentTransactions()
    {
        // Defaults to false so callers skip fragment transactions unless the host confirms it can
        // commit them.
        return false;
    }

    /**
     * Sets a toolbar visibility
     * @param visible sets toolbar visibility
     */
    default void setToolBarVisibility(boolean visible)
    {
    }

    /**
     * Sets the icon that will be used in the toolbar
     * @param icon URL of image
     */
    default void setComponentIcon(String icon)
    {
    }

    /**
     * Sets whether the toolbar is expanded
     * @param toolBarExpandedState whether toolbar should be expanded
     */
    default void setToolBarExpanded (boolean toolBarExpandedState)
    {

    }

    /**
     * Calls to close the Fragment that is hosting the Component.
     *
     * @param resultCode Result code of the closing.
     */
    void closeComponentFragment(int resultCode);

    /**
     * Launches a new Fragment from the hosted Component
     *
     * @param fragment Fragment to be launched
     * @param clearCurrentTasks Type indicating if back stack should be manipulated
     */
    void launchComponentFragment(@NonNull final Fragment fragment, final NavigationType clearCurrentTasks);

    /**
     * Adds a new Fragment from within the component Fragment.
     *
     * @param fragment Fragment that will be added
     * @param navigationType Type indicating if back stack should be manipulated
     * @param animationSharedElements Array of shared elements
     */
    void launchComponentFragment(@NonNull Fragment fragment, NavigationType navigationType, @Nullable Pair<View, String>[] animationSharedElements);

    /**
     * Notifies the component host that a web request being tracked by the component has failed.
     *
     * @param error Error that occurred.
     * @return True if handled.
     */
    boolean handleWebServiceTaskFailed(@Nullable final WebServiceFailedException error);

    /**
     * Notifies the component host that a web request being tracked by the component has failed - if
     * the error cannot be handled by the component host, closes the component.
     * @param error Error that occurred.
     * @return True if handled.
     */
    boolean handleWebServiceTaskFailedAndClose(@Nullable final WebServiceFailedException error);

    /**
     * Sets the actual android Toolbar title.
     *
     * @param title Title of feature
     */
    void setComponentTitle(final String title);
}

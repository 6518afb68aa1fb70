package com.brivitra.patientengagement.core.component;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

/**
 * Interface of methods Component Fragments might need to implement
 *
 */
public interface IComponentFragment {

    /**
     * To be triggered by the component host in case of a configuration change being triggered while the Fragment is retained
     */
    void onRetainedConfigurationChange();

    /**
     * To be triggered by the component host when back navigation happens, if a component needs to handle navigation
     * manually.
     *
     * @return True if the navigation is handled by the component Fragment, false if not
     */
    boolean handleBackNavigation();

    /**
     * Whether the fragment is ready for navigation away.
     *
     * @return True if the fragment is ready for navigation away, False if not
     */
    default boolean canClose()
    {
        // Defaults to false, so a fragment is treated as not ready to close unless it overrides
        // this.
        return false;
    };

    /**
     * Asks the fragment whether the user should be warned before it is unloaded.
     *
     * By default the callback continues without warning.
     */
    default void shouldWarnBeforeUnload(OnBeforeUnloadCallback callback) {
        // By default unloading continues without warning; overriding fragments must call exactly
        // one callback method.
        callback.continueWithoutWarning();
    }

    /**
     * Callback interface for handling whether or not the fragment should warn the user before unloading.
     */
    interface OnBeforeUnloadCallback {

        void continueWithoutWarning();

        void showWarning();
    }

    /**
     * Indicates whether the Component is ready to handle window insets or not
     */
    default boolean shouldHandleWindowInsets() { return false; };

    /**
     * To be triggered by the component host in case it's currently handling insets
     * and this window inset information should be passed to the Component Fragment
     */
    default void handleWindowInsets(WindowInsetsCompat windowInsets, View rootView) {};
}

package com.brivitra.patientengagement.core.ui.tutorials;

import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * Implemented by the host app. The tutorial controller calls it to ask about and report tutorial
 * state.
 */
public interface IPETutorialHost {
    /**
     * Implement this to notify your host environment of tutorial availability.
     * For example, you may use this to show or hide a "Tutorials" menu item.
     * @param isAvailable True if a tutorial is currently available, otherwise false.
     */
    void tutorialIsAvailable(final boolean isAvailable);

    /**
     * Implement this to determine whether tutorials will present themselves automatically. If this
     * returns false, then all tutorials are forced to be manually invoked.
     * @return True if tutorials should present themselves automatically.
     */
    boolean getShowTutorialsAutomatically();

    /**
     * Called when a tutorial has been shown to the user completely (i.e. the last step was viewed). This is not called
     * if the tutorial was not completed (has more remaining steps).
     * Implement this to determine whether it should not be presented in the future automatically.
     * @param idStr The ID string of the tutorial that was just completed.
     */
    void didCompleteTutorial(@Nullable final String idStr);

    /**
     * Implement this to specify whether a tutorial with this ID should be shown.
     * @param idStr The tutorial ID to query.
     * @return True if the tutorial has been completed, otherwise false.
     */
    boolean isTutorialCompleted(@Nullable final String idStr);


    /**
     * A replacement map for a Tutorial. Each tutorial json document may have keys mapped to strings that need to be replaced by content related to the user or the environment of the app.
     * If the Tutorial contains such values, this should return a map of those keys to the values that need to replace them.
     */
    @Nullable
    HashMap<String, CharSequence> getGlobalReplacementMap();
}

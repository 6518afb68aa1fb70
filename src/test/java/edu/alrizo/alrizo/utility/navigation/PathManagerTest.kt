/*
 * Checks how PathManager.launchActivity routes a path string from a bare Activity: a screen path
 * starts its activity, a tab path starts MainNavigationActivity with the tab's action, and a
 * feature that needs a patient is refused. No patient is ever set, so refusals report through
 * onFailure, which raises the shared failed flag.
 */
package edu.alrizo.alrizo.utility.navigation

import android.app.Activity
import android.os.Bundle
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.ui.search.SearchActivity
import edu.alrizo.alrizo.ui.navigation.MainTabAction
import edu.alrizo.alrizo.utility.EpicLibrary.EpicFunctionalityListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PathManagerTest {
    /**
     * A plain Activity with no signed-in patient; started intents are read back from its shadow.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * JUnit makes a new instance for each test, so the flag starts false in every test.
     */
    private var failed = false
    private val listener = object : EpicFunctionalityListener {
        override fun onFailure() { failed = true }
    }

    @Test
    fun featurePathsOpenTheirScreenTabOrPortalFeature() {
        // A raw path string resolves too, not only a FeaturePathId.
        PathManager.launchActivity(activity, "SEARCH", Bundle(), listener)
        assertEquals(SearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        PathManager.launchActivity(activity, FeaturePathId.HEALTHRECORD.path, Bundle(), listener)
        val tab = shadowOf(activity).nextStartedActivity
        assertEquals(MainNavigationActivity::class.java.name, tab.component!!.className)
        // The tab is chosen by the intent's action.
        assertEquals(MainTabAction.ACTION_HEALTH_RECORD_TAB.value, tab.action)

        // A portal feature without a patient is refused through the listener.
        PathManager.launchActivity(activity, FeaturePathId.MEDICATIONS.path, Bundle(), listener)
        assertTrue(failed)
    }

    /** A patient-home feature that only opens in the portal (the care team's message) is refused without a patient too. */
    @Test
    fun aPortalOnlyHomeFeatureWithoutAPatientFails() {
        // Passes the raw lowercase path rather than a FeaturePathId.
        PathManager.launchActivity(activity, "messagecareteam", Bundle(), listener)
        assertTrue(failed)
    }
}

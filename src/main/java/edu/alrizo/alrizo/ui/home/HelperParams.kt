/*
 * Gathers the resource provider and the screen-level callbacks that a HomeScreenHelper needs into
 * one constructor argument. Helpers such as ErrorHelper then reach analytics, navigation, dialogs,
 * refresh and state checks by calling these lambdas rather than holding the screen.
 */
package edu.alrizo.alrizo.ui.home

import android.content.Context
import android.content.Intent
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.utility.NavProperties
import edu.alrizo.alrizo.utility.navigation.NavTabPathBundleModel
import edu.alrizo.alrizo.utility.resources.ResourceProvider

/**
 * Every field except isPrimaryUser must be supplied. When isPrimaryUser is left out, its default
 * lambda returns false, so helpers see the user as not primary. The data class gives value
 * equality and copy over all of these lambdas.
 */
data class HelperParams(
    val resourceProvider: ResourceProvider,

    // General Items
    val sendAnalytics: (String, String, String, Map<String, String>?) -> Unit,
    val launchPath: (String) -> Unit,
    val launchPathWithNavProperties: (NavProperties) -> Unit,
    val launchTabPathBundleNavigation: (NavTabPathBundleModel) -> Unit,
    val launchExternalUri: (String, Boolean, String) -> Unit,
    val launchAppIntent: (Intent) -> Unit,
    val rebuildHomeScreen: () -> Unit,
    val refresh: () -> Unit,
    val isErrorState: () -> Boolean,

    // Epic
    val launchEpicFunction: ((Context) -> Unit) -> Unit,

    // Show App Dialog
    val showAppDialog: (AppAlertDialog) -> Unit,

    // Track Call Link
    val trackCallLink: (String, String) -> Unit,

    val homescreenHasAppointments: () -> Boolean,

    val isPrimaryUser: () -> Boolean = { false }
)

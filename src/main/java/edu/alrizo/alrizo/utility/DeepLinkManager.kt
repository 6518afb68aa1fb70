/*
 * Holds one pending MyChart deep link in companion-object state and turns it into a relaunch of
 * the app's main navigation activity, with a DeepLinkInfo extra. A link stored with
 * setDeepLinkInfo is relaunched later by processDeepLinkInfo. getDeepLinkInfo builds the extra
 * from the stored link's wprid query parameter and feature string. Links whose URL marks them as
 * Epic/MyChart go to WPAPIDeepLinkManager.execute instead.
 */
package edu.alrizo.alrizo.utility

import android.content.Context
import android.content.Intent
import android.net.Uri

import edu.alrizo.alrizo.AlriZoApplication
import edu.alrizo.alrizo.ui.model.DeepLinkInfo
import edu.alrizo.alrizo.ui.navigation.MainTabAction

import epic.mychart.android.library.api.classes.WPAPIDeepLinkManager
import epic.mychart.android.library.api.interfaces.IWPDeepLink

sealed class DeepLinkManager {

    companion object {
        /**
         * The only state: the pending link shared by every method here. It stays set until a clear
         * or a new set replaces it.
         */
        private var currentDeepLink: IWPDeepLink? = null

        /**
         * Only deepLink is stored. Calling with no arguments stores null, which is how
         * clearDeepLink works.
         */
        fun setDeepLinkInfo(deepLink: IWPDeepLink? = null, params: Map<String, String>? = null) {
            currentDeepLink = deepLink
        }

        /**
         * Does nothing when no link is stored. Otherwise the relaunch intent carries the default
         * getDeepLinkInfo() result.
         */
        fun processDeepLinkInfo(context: Context) {
            if (hasDeepLink()) {
                launchMainActivity(context)
            }
        }

        fun clearDeepLink() {
            setDeepLinkInfo()
        }

        /* Clears any stored deep link and launches the main activity for this one; returns whether it was launched */
        fun processDeepLink(context: Context, deepLink: IWPDeepLink, wprid: String?): Boolean {

            // The stored link is dropped first, so an older pending link cannot be relaunched
            // again after this one.
            clearDeepLink()

            var result = false

            // The result is true only when wprid is non-null and the link's feature and feature
            // string are both present. In every other case nothing launches and false comes back.
            wprid?.let { wpridValue ->
                /* Get the current feature if valid and hand off the deep link for processing */
                val currentFeature = deepLink.apiActivity.feature
                if (currentFeature != null) {
                    currentFeature.featureString?.let { featureString ->
                        val deepLinkInfo = DeepLinkInfo(wpridValue, featureString, deepLink)
                        launchMainActivity(context, deepLinkInfo)
                        result = true
                    }
                }
            }
            return result
        }

        fun processUnknownDeepLink(context: Context, deepLinkInfo: DeepLinkInfo) {
            deepLinkInfo.iwpDeepLink?.let { deepLink ->
                if (isEpicDeepLink(deepLink)) {
                    WPAPIDeepLinkManager.execute(context, deepLink)
                }
            }
        }

        fun processEpicDeepLink(context: Context) {
            currentDeepLink?.let {
                WPAPIDeepLinkManager.execute(context, it)
                // The link is cleared after it runs, so a second call does nothing.
                clearDeepLink()
            }
        }

        fun processEpicDeepLinkURL(context: Context, url: String) {
            WPAPIDeepLinkManager.execute(context, url)
        }

        /**
         * Should this app handle the deep link itself?
         */
        fun shouldProcessDeepLink(deepLink: IWPDeepLink, deepLinkParameters: Map<String, String>? = null): Boolean {

            /* Is the deep link an MyChart deep link? */
            val isMyChartDeepLink = isEpicDeepLink(deepLink)

            /* If it isn't an MyChart deep link then process it */
            return !isMyChartDeepLink
        }

        /*
         * A deep link belongs to MyChart if its URL contains "epichttp", "epicmychart" or "mcpapp", ignoring case.
         */
        private fun isEpicDeepLink(deepLink: IWPDeepLink): Boolean {
            return deepLink.url.contains(
                "epichttp",
                true
            ) || deepLink.url.contains(
                "epicmychart",
                true
            ) || deepLink.url.contains("mcpapp", true)
        }

        /**
         * The default argument is evaluated per call, so it reflects whatever link is stored at
         * that moment. It may be null when wprid or the feature string is missing.
         */
        private fun launchMainActivity(context: Context, deepLinkInfo: DeepLinkInfo? = getDeepLinkInfo()) {

            // Create a new Intent to relaunch the app
            val appContext = context.applicationContext as AlriZoApplication
            val mainNavigationActivity = appContext.mainNavigationClass
            // CLEAR_TOP brings an existing main activity instance to the top and removes the
            // activities above it. NEW_TASK is required when the context is not an Activity.
            var intent = Intent(context, mainNavigationActivity).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("IS_FROM_NOTIFICATION", true)
            intent.action = MainTabAction.ACTION_START_PATIENT_ACTIVITY.value
            intent.putExtra("TYPE", "")
            intent.putExtra("TITLE", "")
            intent.putExtra("DEEP_LINK", deepLinkInfo)
            context.startActivity(intent)
        }

        private fun hasDeepLink(): Boolean {
            return currentDeepLink != null
        }

        fun getDeepLinkInfo(): DeepLinkInfo? {
            var deepLinkInfo: DeepLinkInfo? = null
            // Returns null unless a link is stored, its URL has a wprid query parameter and its
            // feature string is non-null.
            if (hasDeepLink()) {
                /* Get the wprid to use for launch */
                getWprid()?.let { wpridValue ->
                    getCurrentFeatureString()?.let { featureString ->
                        deepLinkInfo = DeepLinkInfo(wpridValue, featureString, getRawDeepLink())
                    }
                }
            }
            return deepLinkInfo
        }

        fun getRawDeepLink(): IWPDeepLink? {
            return currentDeepLink
        }

        private fun getWprid(): String? {
            return parse("wprid")
        }

        private fun getCurrentFeatureString(): String? {
            return currentDeepLink?.apiActivity?.feature?.featureString
        }

        private fun parse(
            parameter: String,
            deepLink: IWPDeepLink? = currentDeepLink
        ): String? {
            var retVal: String? = null
            deepLink?.let {
                if (parameter.isNotEmpty()) {
                    retVal = Uri.parse(it.url)
                        .getQueryParameter(parameter)
                }
            }
            return retVal
        }
    }
}

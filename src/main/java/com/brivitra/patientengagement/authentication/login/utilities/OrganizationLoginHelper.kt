/*
 * Keeps a per-device list of favorited web servers as one '^'-terminated string in the private
 * "_sys" SharedPreferences, and derives UI helpers from it. addWebServerToPreferred appends to
 * that string and notifies the ref component, while hasFavoritedWebServers and getFavoriteOrder
 * read it back. getFavoriteOrder also gives the custom-server and branded-app organizations a
 * fixed slot of 0. launchOrgSelection starts the organization picker only after pre-login
 * onboarding has been seen.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.component.util.getRefApi
import com.brivitra.patientengagement.core.utilities.StringUtils
import kotlin.jvm.JvmStatic

class OrganizationLoginHelper {
    companion object {
        /**
         * Key under which the favorites string is stored, for example "ORG1^ORG2^" after two
         * additions.
         */
        private const val PREF_WEBSERVERS: String = "Preference_Webservers"

        /**
         * True when any favorite has been saved; a missing key reads as "" and so counts as none.
         */
        @JvmStatic
        fun hasFavoritedWebServers(context: Context): Boolean {
            return !StringUtils.isNullOrEmpty(context.getSharedPreferences("_sys", Context.MODE_PRIVATE)
                .getString(PREF_WEBSERVERS, ""))
        }

        fun addWebServerToPreferred(context: Context, webServer: String?) {
            // Null or empty names are ignored, so nothing is written and no change is signalled.
            if (webServer == null || webServer.isEmpty()) {
                return
            }

            val sharedPreferences: SharedPreferences = context.getSharedPreferences("_sys", Context.MODE_PRIVATE)
            val favoritedWebservers: String = sharedPreferences.getString(PREF_WEBSERVERS, "") ?: ""

            var newValue: String = favoritedWebservers
            // Appends only names not already in the list. A duplicate leaves newValue unchanged,
            // yet it is still written and the ref component is still notified.
            if (!StringUtils.contains(favoritedWebservers, "\\^", webServer, true)) {
                newValue = favoritedWebservers + webServer + "^"
            }

            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            editor.putString(PREF_WEBSERVERS, newValue)
            // commit() writes synchronously, so the notification below already sees the updated
            // list.
            editor.commit()

            getRefApi()?.handlePreferredOrganizationsChanged()
        }

        /**
         * Keeps the RGB channels of color and replaces only its alpha, which Color.argb takes in
         * the range 0..255.
         */
        fun getFadedColor(color: Int, alpha: Int): Int {
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
        }

        /**
         * Returns the sort position of an organization among favorites, or -1 when it is not one
         * or when no application API exists.
         */
        fun getFavoriteOrder(context: Context, login: OrganizationLogin): Int {
            val api: IApplicationComponentAPI? = getApplicationApi()
            if (api == null) {
                return -1
            }

            // The custom-server id and the branded app's own organization both get 0, so they tie
            // with the first saved favorite.
            return if (login.getOrgId().equals("CUSTOMSERVERORGID", true)) {
                if (api.isCustomServerEnabled()) 0 else -1
            } else if (api.isBrandedApp() && login.getOrgId() == api.getBrandedAppOrgId(context)) {
                0
            } else {
                val sharedPreferences: SharedPreferences = context.getSharedPreferences("_sys", Context.MODE_PRIVATE)
                val orgEncompasses: MutableList<String> = StringUtils.parseDelimited(sharedPreferences.getString(PREF_WEBSERVERS, ""), '^')
                var idx: Int = -1
                // Matching ignores case. For example, if the list parses to [ORGA, orgB], an org
                // id of "ORGB" yields 1.
                for (i in orgEncompasses.indices) {
                    if (orgEncompasses[i].equals(login.getOrgId(), true)) {
                        idx = i
                        break
                    }
                }
                idx
            }
        }


        /**
         * Precondition: context must be an Activity, because it is cast to one to start the
         * intent. With no hosting application, no ref API, or onboarding not yet viewed, nothing
         * happens.
         */
        fun launchOrgSelection(context: Context) {
            val application: IAuthenticationComponentHostingApplication? = IAuthenticationComponentHostingApplication.getInstance()
            if (application != null) {
                val mychartRefAPI: IMyChartRefComponentAPI? = getRefApi()
                if (mychartRefAPI != null && mychartRefAPI.hasUserViewedPreLoginOnboarding(context)) {
                    val intent: Intent? = application.getOrgSelectionIntent(context)
                    (context as Activity).startActivity(intent)
                }
            }
        }
    }
}

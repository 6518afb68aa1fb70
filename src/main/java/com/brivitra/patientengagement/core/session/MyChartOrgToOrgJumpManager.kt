package com.brivitra.patientengagement.core.session

import android.content.Context
import android.net.Uri
import android.util.Log
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.mychartweb.GetLoginTokenResponse
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.guard
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener

/**
 * Static class that holds all logic for jumping accounts to alternate organizations using org to org jumps from a login package
 *
 */
class MyChartOrgToOrgJumpManager {
    /**
     * The state lives in the companion object, so there is one pending jump link per process,
     * shared by every caller.
     */
    companion object {
        /**
         * This variable is used to store a deep link to jump to an alternate org. This uri needs to be caught and returned from ContextProvider.getLaunchUrl().
         */
        private var autoJumpDeepLinkUrl: String? = null

        /**
         * gets the jump token from the jump url.
         */
        private fun getJumpToken(url: String): String? {
            // Returns null when the URL has no "token" query parameter; tryToJumpToRemoteOrg then
            // builds a link without oauthtoken.
            return Uri.parse(url).getQueryParameter("token")
        }

        /**
         * Getter for getting the set jump uri this is used by a deep link launch url getter. This funciton will clear the uri
         *
         * @return the new uri for jumping to an alternate remote org
         */
        @JvmStatic
        val andClearLaunchUri: Uri?
            get() {
                // A blank stored value is treated the same as no link, so hasLaunchUri and this
                // getter always agree.
                if (StringUtils.isNullOrWhiteSpace(autoJumpDeepLinkUrl)) {
                    return null
                }
                val uri = Uri.parse(autoJumpDeepLinkUrl)
                // Cleared after reading so the deep link is consumed once; a second read returns
                // null.
                autoJumpDeepLinkUrl = null
                return uri
            }

        /**
         * Checks if there is a deep link uri set
         *
         * @return true if a deep link uri is set
         */
        @JvmStatic
        fun hasLaunchUri(): Boolean {
            // This only checks for a link and does not consume it, unlike andClearLaunchUri.
            return !StringUtils.isNullOrWhiteSpace(autoJumpDeepLinkUrl)
        }

        /**
         * Setter for setting the uri for jumping to an alternate remote org.
         */
        @JvmStatic
        fun setJumpUri(deepLinkUrl: String) {
            // The host check only decides whether an error is logged; the value is stored on the
            // next line whether or not the check passes.
            if (guard(Uri.parse(deepLinkUrl).host.equals("tokenlogin", ignoreCase = true)) != null) {
                Log.e(
                    "MyChart",
                    "setJumpToken: illegal jump uri format send to jump manager"
                )
            }
            autoJumpDeepLinkUrl = deepLinkUrl
        }

        /**
         * Main entry point for trying to auto jump to an remote alternate org for the current session.
         *
         * @param response The response from core called from current ceId to inspect for an alternate org send back in a package link
         * @param callback the call back for determining if the manager found an alternate org to jump to and if it succesfully
         *                 started up the deep link jump
         */
        @JvmStatic
        fun tryToJumpToRemoteOrg(
            context: Context, response: GetLoginTokenResponse?,
            args: MyChartWebArgs?, callback: IOrgToOrgCallback
        ) {
            // With no login token response there is no redirect or target org to inspect.
            if (response == null) {
                callback.orgToOrgResult(false)
                return
            }
            val myChartRefApi = ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.MyChartRef,
                IMyChartRefComponentAPI::class.java
            )
            val applicationApi = ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java
            )

            //get jump url
            val redirectUrl = response.getRedirectURL()
            val redirectToken = getJumpToken(redirectUrl)
            // True when the application API is missing or the app is not branded. The guard below
            // also requires appApiExists, so in practice a jump happens only for a non-branded
            // app.
            val brandedTarget = null == applicationApi || !applicationApi.isBrandedApp
            val autoJumpData: Boolean = args != null
            val myChartRefExists = null != myChartRefApi
            val appApiExists = null != applicationApi
            val supportsTokenJump = response.doesSupportMobileTokenJump()
            var urlJump = false
            if (args != null) {
                // A jump is attempted only for launches in "handleepichttp" mode.
                urlJump = (
                        "handleepichttp"
                                == args.getMode()
                        )
            }
            var commandParam: Parameter? = null
            if (args != null) {
                val parameters = args.getParameters()
                if (parameters != null) {
                    for (p in parameters) {
                        if (p.getName() == "epichttp" && p.getValue().startsWith("epichttp://home")) {
                            commandParam = p
                            break
                        }
                    }
                }
            }
            // Every condition must hold. A non-null guard result is treated as failure, and the
            // callback reports false without calling any web service.
            if (guard(
                    autoJumpData,
                    myChartRefExists,
                    appApiExists,
                    brandedTarget,
                    supportsTokenJump,
                    urlJump,
                    commandParam != null
                ) != null
            ) {
                callback.orgToOrgResult(false)
                return
            }
            myChartRefApi?.loadAllPhonebookEntries(
                context,
                object : OnWebServiceCompleteListener<List<IPEPhonebookEntry>> {
                    override fun onWebServiceComplete(phonebookEntries: List<IPEPhonebookEntry>?) {
                        // The application API is looked up again here because this listener runs
                        // later, after the phonebook request completes.
                        val applicationApi = ComponentAPIProvider.getComponentAPIProvider().get(
                            ComponentAPIKey.Application,
                            IApplicationComponentAPI::class.java
                        )
                        var newPBEntry: IPEPhonebookEntry? = null
                        if (phonebookEntries != null) {
                            for (candidate in phonebookEntries) {
                                // The target org is the phonebook entry whose DXO id matches the
                                // response's CE location id; if nothing matches, the jump fails
                                // below.
                                if (candidate.getDxoId() == response.getCELocationId()) {
                                    newPBEntry = candidate
                                    break
                                }
                            }
                        }
                        // A null entry list, no matching entry, or a missing application API all
                        // report false and leave the current session logged in.
                        if (guard(newPBEntry != null, applicationApi != null) != null) {
                            callback.orgToOrgResult(false)
                            return
                        }

                        //log out of the current org
                        applicationApi?.logout(context)

                        //check if we have a jump token or not
                        if (redirectToken != null) {
                            //jump to the target org from the token mode
                            setJumpUri(
                                "epichttp://tokenlogin?oauthtoken=" + Uri.encode(redirectToken) + "&orgid=" + newPBEntry?.getOrgId()
                            )
                        } else {
                            //jump to the target org from the epichttp mode without a token
                            setJumpUri(
                                "epichttp://tokenlogin?orgid=" + newPBEntry?.getOrgId()
                            )
                        }
                        // True only means the jump link was stored; the link is consumed later
                        // through andClearLaunchUri.
                        callback.orgToOrgResult(true)
                    }
                })
        }
    }
}

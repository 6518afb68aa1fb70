package epic.mychart.android.library.prelogin.phonebook

import com.brivitra.patientengagement.core.component.util.applicationApi
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.customobjects.ServiceResponse
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.XmlStreamWriter
import epic.mychart.android.library.utilities.XmlUtils

/**
 * The implementation for the [XmlStreamWriter] used when downloading the phonebook
 *
 * @param server: The server to make sure is included in the phonebook
 * @param url: The original url used for downloading the phonebook
 */
class WebServerLoadListener(
    private val server: WebServer?,
    private val callback: PhonebookManager.PhonebookCallback,
    private val url: String
) : XmlStreamWriter<String> {

    /**
     * Triggered when the xml request that gets the phonebook completes successfully.
     *
     * @param responseString: The response for the phonebook request
     */
    override fun writeXml(responseString: String?) {
        // A null or unparsable response is routed to the error path inside loadWebServers.
        loadWebServers(responseString)
    }

    /**
     *
     * Processes the response string into the phonebook object to cache
     */
    private fun loadWebServers(responseString: String?) {
        val phonebook =
            XmlUtils.parseObjectFromString(responseString, "WebServer", WebServer::class.java)
        //If the response string won't parse as a phonebook, respond with an empty error
        if (responseString == null || phonebook == null) {
            acceptLogger(ServiceResponse())
            return
        }

        // If the demo server is enabled, add it to the phonebook
        if (applicationApi?.isDemoModeEnabled == true) {
            // Demo servers come from the same response under a different element name and are
            // appended after the regular servers.
            val demoPhonebook =
                XmlUtils.parseObjectFromString(responseString, "DemoWebServer", WebServer::class.java)
            demoPhonebook.objectList.forEach {
                (it as WebServer).setDemoServer()
            }
            phonebook.objectList.addAll(demoPhonebook.objectList)
        }

        // The extra elements of the parsed phonebook are handed to the manager before the server
        // list is changed.
        PhonebookManager.discardMap(phonebook.extraElements)

        // Replace any server of the same organization with the given server
        if (server != null) {
            // Any entry whose orgId matches the given server, ignoring case, is replaced so the
            // list keeps a single entry for that organization.
            phonebook.objectList.removeIf { (it as WebServer).isSameOrganization(server) }
            phonebook.objectList.add(server)
        }

        // In the Epic-submitted app without custom servers, keep only the central authority servers
        if (MyChartManager.isEpicSubmittedApp())
            // The filter runs only when custom servers are explicitly disabled; a null
            // applicationApi leaves the list unfiltered.
            if (applicationApi?.isCustomServerEnabled == false)
                phonebook.objectList.removeIf { (it as WebServer).isNotHidden() }

        //Lastly, set the cached phonebook to the phonebook that was processed.
        PhonebookManager.setCachedPhonebook(phonebook)
        // The saved url is cleared only after the new phonebook has been cached. The false flag
        // tells the callback the data is fresh, not from the cache.
        PhonebookManager.saveCurrentUrl(null)
        callback.onPhonebookReceived(phonebook, false)
    }

    /**
     * Triggered when the server returns an error for the request that gets the phonebook
     *
     * @param info: Information about the error that occurred during the request
     */
    override fun acceptLogger(info: ServiceResponse) {
        // If the second phonebook url failed, request the first phonebook url instead
        if (url.equals("https://directory2.example/portal/orginfo.xml", true)) {
            // Falls back from the second url to the first one. A failure on any other url goes
            // straight to the cache, so this retry happens at most once.
            PhonebookManager.requestPhonebook(
                "https://directory1.example/portal/orginfo.xml",
                callback,
                server
            )
            return
        }

        // If the cached phonebook exists and contains web server objects, use it
        // Otherwise indicate we have an error getting the phonebook
        PhonebookManager.getCachedPhonebook()?.takeIf { it.hasObjects() }?.let { cachedPhonebook ->
            callback.onPhonebookReceived(cachedPhonebook, true)
        } ?: callback.onPhonebookError(info)
    }

    /**
     * @return  True if the WebServer's organization is the same as the given WebServer's
     * organization.  (For our purposes, this is considered to be equivalent to this WebServer.)
     */
    private fun WebServer.isSameOrganization(webServer: WebServer) =
        this.orgId.equals(webServer.orgId, ignoreCase = true)

    /**
     * @return True if the Web Server is not central authority
     */
    private fun WebServer.isNotHidden() = !this.isMyChartCentralAuthority
}

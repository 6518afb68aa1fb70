package epic.mychart.android.library.prelogin.phonebook

import android.app.Application
import android.content.Context
import android.net.Uri

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor

import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.customobjects.ObjectContainer
import epic.mychart.android.library.customobjects.ServiceResponse
import epic.mychart.android.library.preferences.OrgInfoEndpoint
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.WebServerPreferences
import epic.mychart.android.library.utilities.AppPreferences
import epic.mychart.android.library.utilities.CustomAsyncTask
import epic.mychart.android.library.utilities.XmlUtils

import java.io.StringReader

import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.job

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Handles requesting the phonebook from the server and saving/caching the phonebook locally
 */
object PhonebookManager {

    // ==========================================
    // Properties
    // ==========================================

    @JvmStatic
    private val scope = CoroutineScope(
        Dispatchers.IO + SupervisorJob(ProcessLifecycleOwner.get().lifecycleScope.coroutineContext.job)
    )

    /** The repository for storing phonebook data */
    @JvmStatic
    private var database: PhonebookRepository? = null

    /** The in-memory cache of the phonebook */
    @JvmStatic
    private var cachedPhonebook: ObjectContainer? = null

    // ==========================================
    // Initialization
    // ==========================================

    /** Initialize the phonebook manager and its related objects */
    @JvmStatic
    fun initialize(application: Application) {
        // If the repository cannot be created, database stays null and later non-cache-valid
        // responses fail with an exception, falling back to a direct load.
        try {
            database = PhonebookRepository(application)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ==========================================
    // Public API
    // ==========================================

    /**
     * Fetch the phonebook and return the result through a callback.
     */
    @JvmStatic
    fun fetchPhonebook(context: Context?, callback: PhonebookCallback) {
        fetchPhonebook(context, callback, false)
    }

    /**
     * Fetch the phonebook and return the result through a callback.
     * Pass forceFetch = true to fetch the phonebook even when a branded server is available.
     */
    @JvmStatic
    fun fetchPhonebook(context: Context?, callback: PhonebookCallback, forceFetch: Boolean) {
        val server: WebServer? = WebServer.getBrandedServer(context)

        val isInternalBuild = getApplicationApi()?.isInternalBuild() ?: false
        val customType = WebServer.getCustomServerType()

        // A custom phonebook server takes precedence over a branded server and over forceFetch.
        if (customType == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            requestPhonebook(
                AppPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl),
                callback,
                server
            )
        } else if (server != null && !forceFetch) {
            // A branded server is returned as a one-entry phonebook with caching and
            // new-environment flags both false, and no network request is made.
            val serverContainer = ObjectContainer(1)
            serverContainer.objectList.add(server)
            WebServerPreferences.addWebServer(server.orgId)
            callback.onPhonebookReceived(serverContainer, false, false)
        } else if (!isInternalBuild) {
            scope.launch {
                requestPhonebookFromUrl(
                    "https://central-directory.example/mychart/web/Phonebook/GetPhonebook",
                    "https://central-directory.example/mychart/orginfo.xml",
                    "orginfo.xml",
                    callback
                )
            }
        } else {
            scope.launch {
                selectPhonebookUrl(callback)
            }
        }
    }

    /**
     * Clear the in-memory phonebook and delete the current one from the database.
     */
    @JvmStatic
    fun clearCachedPhonebook(): Job = scope.launch {
        // The in-memory cache is cleared first so it cannot outlive the deleted database rows.
        setCachedPhonebook(null)
        loadCurrentUrl()?.let { currentUrl ->
            database?.deletePhonebook(currentUrl)
        }
    }

    /** Get the global [PhonebookRepository] instance */
    @JvmStatic
    fun getDatabase(): PhonebookRepository? {
        return database
    }

    // ==========================================
    // Helpers
    // ==========================================

    /**
     * Set the in-memory cached phonebook
     */
    @JvmStatic
    internal fun setCachedPhonebook(phonebook: ObjectContainer?) {
        cachedPhonebook = phonebook
    }

    /**
     * Select which phonebook endpoint to request from based on the configured phonebook file name.
     */
    @Suppress("TooGenericExceptionCaught")
    private suspend fun selectPhonebookUrl(callback: PhonebookCallback) {
        // The preference must not be null here; a blank value means no override and the configured
        // default endpoint is used.
        var customPhonebookUrl: String? = AppPreferences.getDefaultString(MyChartManager.sPrefKeyPhoneBook)!!
        if (customPhonebookUrl.isNullOrBlank()) {
            customPhonebookUrl = null
        }

        // Determine which overall endpoint to request from:
        // - orginfo.xml -> central phonebook endpoint
        // - orginfo-dev.xml / orginfo-qa.xml -> test phonebook cache endpoint
        // - anything else -> load the phonebook directly from its URL
        val phonebookUrl: String = if (customPhonebookUrl != null) {
            customPhonebookUrl
        } else {
            OrgInfoEndpoint.getTargetPhonebookUrl()
        }

        val filename = phonebookUrl.substring(phonebookUrl.lastIndexOf('/') + 1)
        when (filename) {
            "orginfo.xml" ->
                requestPhonebookFromUrl(
                    "https://central-directory.example/mychart/web/Phonebook/GetPhonebook",
                    phonebookUrl, filename, callback
                )
            "orginfo-dev.xml", "orginfo-qa.xml" ->
                requestPhonebookFromUrl(
                    "https://phonebook-test.example/PhonebookCache/Phonebook/GetPhonebook",
                    phonebookUrl, filename, callback
                )
            else ->
                requestPhonebook(phonebookUrl, callback, null)
        }
    }

    /**
     * Converts a successful response from the phonebook endpoint to an ObjectContainer with all webservers,
     * and saves the parsed response to the database if necessary.
     */
    @Suppress("TooGenericExceptionCaught", "ThrowsCount")
    private suspend fun cachePhonebookResponse(
        response: GetPhonebookResponse,
        baseUrl: String,
        urlChanged: Boolean
    ): ObjectContainer {
        // If cache was valid, return the cached Phonebook, otherwise generate a new map and save it to the DB
        if (response.cacheValid) {
            // When the server says the cache is still valid but the URL differs from the stored
            // one, the in-memory copy belongs to the old URL and must be dropped before the stored
            // URL is switched, or getCachedPhonebook would return the old phonebook.
            if (urlChanged) {
                // Clear the cached phonebook in preparation for getCachedPhonebook()
                setCachedPhonebook(null)
                saveCurrentUrl(baseUrl)
            }

            return getCachedPhonebook()
                ?: throw Exception("Cached phonebook is null despite cache being valid")
        } else {
            val repository = database
            // If database couldn't be initialized return an error through the callback.
                ?: throw Exception("Unexpected SQLLite error")

            // Saved before parsing so getCachedPhonebook below reads from this URL's rows; if
            // parsing throws, the caller invalidates this URL, which also clears the stored URL.
            saveCurrentUrl(baseUrl)

            val webServersMap = parsePhonebookXml(response.arrayOfWebserverXml)
            // A null webserver XML saves nothing, and the result then depends on whatever rows
            // already exist for this URL.
            webServersMap?.let {
                val updated = response.dateUpdated
                val clear = response.clearCache

                repository.savePhonebook(
                    baseUrl,
                    it,
                    updated,
                    clear
                )
            }
            // Clear the cached phonebook in preparation for getCachedPhonebook()
            setCachedPhonebook(null)
            return getCachedPhonebook()
                ?: throw Exception("Cached phonebook is null after parsing")
        }
    }

    /**
     * Parse the web servers map from the response XML and return the parsed map
     */
    @Suppress("LoopWithTooManyJumpStatements")
    @Throws(Exception::class)
    fun parsePhonebookXml(webServersXmlString: String?): MutableMap<String, String>? {
        if (webServersXmlString == null) {
            return null
        }

        val webserversMap = mutableMapOf<String, String>()
        val webserverXmlString = StringBuilder()
        val factory = XmlPullParserFactory.newInstance()
        val parser = factory.newPullParser()

        var parsingWebserverTag = false
        var currentWebserverOrgId: String? = null

        parser.setInput(StringReader(webServersXmlString))

        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            val tagName = parser.name
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    // Tag names are compared case-insensitively, so "WebServer" and "webserver"
                    // both start a new entry. Tags outside any webserver element are skipped
                    // entirely.
                    if (tagName.equals("webserver", true)) {
                        // If starting a new webserver tag, start a new webserverXmlString
                        webserverXmlString.clear()
                        parsingWebserverTag = true
                    }

                    // Every element nested in a webserver, including the webserver tag itself, is
                    // rebuilt as a bare tag; attributes are not copied into the stored fragment.
                    if (parsingWebserverTag) {
                        webserverXmlString.append("<$tagName>")

                        if (tagName.equals("orgId", true)) {
                            // Don't want to try to parse the next tag as XML,
                            // so directly get the next text instead and save it as the org id for the webserver
                            parser.next()
                            // The text right after the orgId start tag is read directly and
                            // appended raw, so it is not re-escaped like other text; an empty
                            // orgId element would yield an END_TAG here, whose text is null, and
                            // throws.
                            currentWebserverOrgId = parser.text ?: throw Exception("orgID cannot be null")
                            webserverXmlString.append(currentWebserverOrgId)
                        }
                    }
                }

                XmlPullParser.TEXT -> {
                    if (parsingWebserverTag) {
                        // When processing text for the webserver tag, re-escape ampersands
                        val tagText = parser.text
                        // The parser un-escapes entities, so "a&b" arrives as "a&b" and is written
                        // back as "a&amp;b"; without this the stored fragment would not parse as
                        // XML later. Only ampersands are re-escaped; a literal "<" in text would
                        // still produce a malformed fragment.
                        webserverXmlString.append(tagText.replace("&", "&amp;"))
                    }
                }

                XmlPullParser.END_TAG -> {
                    if (parsingWebserverTag) {
                        webserverXmlString.append("</$tagName>")
                        if (tagName.equals("webserver", true)) {
                            // Once add the end tag for the webserver, add it to the map before returning the list
                            parsingWebserverTag = false
                            // An end tag for webserver with no preceding orgId element throws
                            // here, and the exception propagates out of the parser. Duplicate
                            // orgIds keep only the last webserver seen.
                            webserversMap[currentWebserverOrgId ?: throw Exception("orgID cannot be null")] =
                                webserverXmlString.toString()
                            currentWebserverOrgId = null
                        }
                    }
                }
            }
            eventType = parser.next()
        }

        return webserversMap
    }

    /**
     * Load the phonebook from the given URL in the background and return it through a callback
     */
    @Suppress("MagicNumber")
    internal fun requestPhonebook(url: String?, callback: PhonebookCallback, server: WebServer?) {
        // A null URL is reported as an empty phonebook rather than an error.
        if (url == null) {
            callback.onPhonebookReceived(ObjectContainer(), false, false)

            return
        } else {
            CustomAsyncTask<String>(
                WebServerLoadListener(server, callback, url)
            ).fetchUrlWithTimeout(url, 500)
        }
    }

    /**
     * Request a phonebook from a URL
     */
    @Suppress("TooGenericExceptionCaught")
    private suspend fun requestPhonebookFromUrl(
        sourceUrl: String?,
        baseUrl: String,
        filename: String?,
        callback: PhonebookCallback
    ) {
        // App review and demo modes skip the phonebook endpoint and the database entirely.
        if (isSampleMode()) {
            // Bypass phonebook checks
            requestPhonebook(baseUrl, callback, null)
            return
        }

        // Compared before any save, since cachePhonebookResponse overwrites the stored URL; a
        // missing stored URL always counts as changed.
        val urlChanged = baseUrl != loadCurrentUrl()

        // An empty date is sent when nothing is stored for this URL, so the server returns a full
        // phonebook rather than a cache-valid reply.
        val date: String = database?.getLastUpdated(baseUrl) ?: ""

        // Build the GET request URL
        val requestBuilder = Uri.Builder()
        requestBuilder.encodedPath(sourceUrl)

        requestBuilder.appendQueryParameter("date", date)
        requestBuilder.appendQueryParameter("filename", filename)
        if (MyChartManager.isEpicSubmittedApp()) {
            getApplicationApi()?.let { api ->

                if (!api.isCustomServerEnabled()) {
                    requestBuilder.appendQueryParameter("getOnlyMyChartCentralAuthorityPhonebook", "true")
                }
            }
        }

        val requestString = requestBuilder.build().toString()
        val response: GetPhonebookResponse? = downloadPhonebook(requestString)

        // If there was a null response from the server, load the phonebook from the base URL instead
        if (response == null) {
            // A failed or error response falls back to loading the base URL directly instead of
            // reporting an error through the callback.
            requestPhonebook(baseUrl, callback, null)
            return
        }

        // Any failure while caching, including a null result from getCachedPhonebook, falls
        // through to invalidating this URL and loading the phonebook directly from it.
        try {
            discardMap(response.extraElements)
            // Cache the response in the db (if applicable)
            val phonebook = cachePhonebookResponse(response, baseUrl, urlChanged)

            callback.onPhonebookReceived(
                phonebook,
                response.cacheValid,
                urlChanged
            )
            return
        } catch (_: Exception) {
            // Exception is ignored since the code below handles errors
        }

        // Reached if the response is invalid for some reason
        invalidatePhonebook(baseUrl)
        requestPhonebook(baseUrl, callback, null)
    }

    /**
     * Download the phonebook from the given [url] and return the parsed response.
     */
    private suspend fun downloadPhonebook(url: String): GetPhonebookResponse? = suspendCoroutine { continuation ->
        val service = WebService<GetPhonebookResponse>(true)
        service.setUrl(url)
        service.setUserAgent(UserAgentProvider.getInstance().userAgentString)
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get))
        service.setResponseProcessor(
            MyChartJsonResponseProcessor(GetPhonebookResponse::class.java, null)
        )
        service.setCompleteListener(PhonebookResponseListener(continuation))
            .setErrorListener(PhonebookErrorListener(continuation))
            .run()
    }

    /**
     * Deletes the phonebook from the database, and deletes the source URL from preferences if it is the current
     * source URL
     */
    @JvmStatic
    suspend fun invalidatePhonebook(url: String) {
        setCachedPhonebook(null)
        database?.deletePhonebook(url)

        // The stored current URL is cleared only when it matches, so invalidating some other URL
        // leaves the active phonebook pointer intact.
        if (url == loadCurrentUrl()) {
            saveCurrentUrl(null)
        }
    }

    internal fun discardMap(map: Map<*, *>?) {
    }

    /**
     * Getter to return the cached phonebook to the caller.
     */
    @JvmStatic
    fun getCachedPhonebook(): ObjectContainer? {
        // If the current phonebook is already loaded for some reason return it
        cachedPhonebook?.let { cachedPhonebook ->
            return cachedPhonebook
        }

        // If no current phonebook URL is saved there is nothing to load
        val currentUrl = loadCurrentUrl() ?: return null
        // Blocks the calling thread for at most one second while the database is read on the IO
        // dispatcher; on timeout the result is null and the in-memory cache stays unset, so a
        // later call retries the lookup.
        val phonebookList = runBlocking(Dispatchers.IO) {
            withTimeoutOrNull(1000L, PhonebookLookupCoroutine(currentUrl))
        }

        // If the phonebookList is not null, generate a new ObjectContainer from it
        if (phonebookList != null) {
            val responseBuilder = StringBuilder()
            for (item in phonebookList) {
                responseBuilder.append(item)
            }
            val openingTag = "<ArrayOfWebserver>"
            val closingTag = "</ArrayOfWebserver>"
            // Stored entries are bare webserver fragments, so they are wrapped in a single root
            // element before parsing; with an empty list this becomes
            // "<ArrayOfWebserver></ArrayOfWebserver>".
            val objectContainerString = openingTag + responseBuilder + closingTag
            val newObjectContainer = XmlUtils.parseObjectFromString(
                objectContainerString,
                "WebServer",
                WebServer::class.java
            )
            setCachedPhonebook(newObjectContainer)

            if (getApplicationApi()?.isInternalBuild() == true) {
                cachedPhonebook?.objectList?.size
                phonebookList.size
            }
        }

        return cachedPhonebook
    }

    // ==========================================
    // Preference Helpers
    // ==========================================

    private fun loadCurrentUrl(): String? {
        return AppPreferences.getString("PHONEBOOK_CACHE_CURRENT_URL", null)
    }

    internal fun saveCurrentUrl(url: String?) {
        if (url == null) {
            AppPreferences.remove("PHONEBOOK_CACHE_CURRENT_URL")
        } else {
            AppPreferences.putString("PHONEBOOK_CACHE_CURRENT_URL", url)
        }
    }

    private fun isSampleMode(): Boolean {
        return if (MyChartManager.isAppReviewModeEnabled()) {
            true
        } else {
            getApplicationApi()?.isDemoModeEnabled() == true
        }
    }

    /**
     * Callback interface for when the phonebook has been received.
     */
    interface PhonebookCallback {
        fun onPhonebookReceived(
            phonebook: ObjectContainer,
            phonebookCachingEnabled: Boolean,
            isNewEnvironment: Boolean = false
        )

        fun onPhonebookError(error: ServiceResponse)
    }
}

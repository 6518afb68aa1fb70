/*
 * Routes an incoming deep link to an app feature. onCreate and onResume load the saved fields and
 * the link Uri, then loadData checks scheme and host on the IO dispatcher, expands the short link,
 * stores it in LinkManager and picks a FeaturePathId from the link's type query parameter. Proxied
 * and social-media links get the default feature, unmapped types open in a browser, and rejected
 * links clear LinkManager and leave the flow. isMainActivityRunning decides whether to bring the
 * main activity forward or to post a cleanup event or finish the current activity. routeByScheme
 * does nothing until onResume has set linkUri.
 */
package edu.alrizo.alrizo.ui.applinks

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.expandShortUrl
import edu.alrizo.alrizo.extension.isStaff
import edu.alrizo.alrizo.extension.lowercaseHost
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.LinkManager
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.navigation.FeaturePathId

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppLinksViewModel(
    application: Application,
    identity: Identity?,
    patient: Patient?
) : BaseViewModel(application, identity, patient) {
    /**
     * One-shot event the screen observes to close its open activities once a feature is chosen
     * while the main activity is not running; it is set with postValue because routing can run off
     * the main thread.
     */
    private val _cleanupOpenActivities = MutableLiveData<SingleLiveEvent<Boolean>>()
    val cleanupOpenActivities: LiveData<SingleLiveEvent<Boolean>>
        get() = _cleanupOpenActivities

    /**
     * Only onResume sets this, from the intent's data; while it is null, routeByScheme returns
     * without exiting the flow.
     */
    var linkUri: Uri? = null
        private set
    /**
     * Set in onCreate; it decides whether exitLinkFlow and postCleanupEvent reopen the main
     * activity or finish the activity or clean up instead.
     */
    private var isMainActivityRunning = false
    /**
     * These fields keep their current value when a bundle lacks the key, so each later bundle
     * overrides only the keys it carries.
     */
    var notificationContentCategory: String = ""
        private set
    var notificationContentId: String = ""
        private set
    var notificationContentIsDefault: Boolean = true
    var notificationContentType: String = ""
        private set
    var notificationContentName: String = ""
        private set
    var url: String = ""
    var pageTitle: String = ""
    var action: String = "UNDEFINED"

    /**
     * Routing gives no return value; its results arrive through LinkManager, onNewIntent and the
     * cleanup LiveData.
     */
    override suspend fun loadData(application: Application) {
        withContext(Dispatchers.IO) {
            routeByScheme()
        }
    }

    /**
     * Saved state is restored before the running flag is recorded; a null bundle leaves the
     * defaults.
     */
    fun onCreate(savedInstanceState: Bundle?, isActivityRunning: Boolean) {
        restoreFromBundle(savedInstanceState)
        isMainActivityRunning = isActivityRunning
    }

    /**
     * A null intent keeps the previous link and fields; extras here override values restored in
     * onCreate.
     */
    fun onResume(intent: Intent?) {
        if (intent != null) {
            linkUri = intent.data
            restoreFromBundle(intent.extras)
        }
    }

    /**
     * Lowercasing with Locale.ROOT keeps lookups independent of the device locale, e.g.
     * "NewMessage" becomes "newmessage" and maps to MESSAGES; a null or unknown type gives null.
     */
    fun findFeatureForType(type: String?): FeaturePathId? {
        if (type != null) {
            val lcType: String = type.lowercase(Locale.ROOT)
            return patientDataMap[lcType]
        }
        return null
    }

    /**
     * Clear-top with single-top reuses an existing main activity instead of stacking a new one;
     * new-task is needed because the intent is built from the Application context.
     */
    fun openMainActivity() {
        val intent = Intent(getApplication(), MainNavigationActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
        onNewIntent(AppIntent(intent, null, true, false))
    }

    /**
     * The stored link is cleared first, so an abandoned link does not stay in LinkManager.
     */
    fun exitLinkFlow(finishActivity: Boolean = true) {
        LinkManager.clearLink()
        if (isMainActivityRunning) {
            openMainActivity()
        } else {
            finishCurrentActivity(finishActivity)
        }
    }

    /**
     * Runs in the view model's coroutine scope; a null expansion result ends the flow instead of
     * routing.
     */
    fun expandLink(linkUri: Uri) {
        launch {
            var link: String? = null
            val resultString: String? = linkUri.expandShortUrl()
            if (resultString != null) {
                link = resultString
            }
            if (link != null) {
                processLink(link)
            } else {
                exitLinkFlow()
            }
        }
    }

    /**
     * Accepts only the mcpapp, http and https schemes, and of those only two fixed hosts; a
     * missing scheme, any other scheme or any other host exits the flow.
     */
    fun routeByScheme() {
        val linkUri: Uri = linkUri ?: return
        val scheme: String = linkUri.scheme ?: return exitLinkFlow()
        when (scheme) {
            "mcpapp", "http", "https" -> {
                // The host is compared in lowercase, so capital letters in the incoming link do
                // not cause a rejection.
                val lowercaseHost = linkUri.lowercaseHost()
                if (lowercaseHost == "applnk.portal.example" || lowercaseHost == "lnk.portal.example") {
                    handleLinkUri(linkUri)
                } else {
                    exitLinkFlow()
                }
            }
            "mcmapp" -> {
                exitLinkFlow()
            }
            else -> {
                exitLinkFlow()
            }
        }
    }

    /**
     * Staff links end the flow here; every other link goes on to expansion.
     */
    fun handleLinkUri(linkUri: Uri) {
        if (linkUri.isStaff()) {
            exitLinkFlow()
        } else {
            expandLink(linkUri)
        }
    }

    /**
     * An empty string exits; otherwise the parsed link's query parameters choose between a feature
     * and the browser.
     */
    fun handleUrl(url: String) {
        if (url.length > 0) {

            val linkUri: Uri? = Uri.parse(url)
            if (linkUri != null) {
                handleQueryParameters(linkUri, url)
            } else {
                exitLinkFlow()
            }
        } else {
            exitLinkFlow()
        }
    }

    /**
     * The expanded link is stored before routing, and it stays set whether a feature is chosen or
     * the browser opens.
     */
    fun processLink(link: String) {
        LinkManager.setLink(link)
        handleUrl(link)
    }

    fun handleQueryParameters(linkUri: Uri, link: String) {
        val source: String = linkUri.getQueryParameter("source") ?: ""
        val contentType: String = linkUri.getQueryParameter("type") ?: ""
        // proxy defaults to true when absent, e.g. "?type=newmessage" goes to HOME while
        // "?type=newmessage&proxy=false" goes to MESSAGES.
        val useProxy = linkUri.getBooleanQueryParameter("proxy", true)
        // Proxied links and links shared from social media open the default feature
        if (useProxy ||
            source.equals("facebook", ignoreCase = true) ||
            source.equals("twitter", ignoreCase = true)
        ) {
            LinkManager.setFeature(defaultFeature)
            postCleanupEvent()
            return
        }
        // Reached only when proxy=false and the source is neither social network; an unmapped type
        // sends the raw link to the browser.
        val feature: FeaturePathId? = findFeatureForType(contentType)
        if (feature != null) {
            LinkManager.setFeature(feature)
            postCleanupEvent()
        } else {
            openInBrowser(link)
        }
    }

    /**
     * Wraps the raw link in an ACTION_VIEW intent and hands it to onNewIntent.
     */
    fun openInBrowser(link: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        onNewIntent(AppIntent(intent, null, true, true))
    }

    /**
     * With the main activity already running, it is brought forward directly; otherwise observers
     * receive a single cleanup event.
     */
    fun postCleanupEvent() {
        if (!isMainActivityRunning) {
            val event = SingleLiveEvent(true)
            _cleanupOpenActivities.postValue(event)
        } else {
            openMainActivity()
        }
    }

    /**
     * Each getString or getBoolean falls back to the field's current value, so missing keys change
     * nothing.
     */
    private fun restoreFromBundle(data: Bundle?) {
        if (data != null) {
            url = data.getString("URL", this.url)
            pageTitle = data.getString("PAGE_TITLE", pageTitle)
            action = data.getString("ACTION", action)
            notificationContentCategory = data.getString("NOTIFICATION_CONTENT_CATEGORY", notificationContentCategory)
            notificationContentId = data.getString("NOTIFICATION_CONTENT_ID", notificationContentId)
            notificationContentIsDefault = data.getBoolean("NOTIFICATION_CONTENT_IS_DEFAULT", notificationContentIsDefault)
            notificationContentType = data.getString("NOTIFICATION_CONTENT_TYPE", notificationContentType)
            notificationContentName = data.getString("NOTIFICATION_CONTENT_NAME", notificationContentName)
        }
    }

    companion object {
        /**
         * Feature used for proxied and social-media links.
         */
        private val defaultFeature = FeaturePathId.HOME
        /**
         * Maps a notification content type to a feature; findFeatureForType lowercases its input
         * before reading this table, and several types share one feature.
         */
        private val patientDataMap = hashMapOf(
            "appointmentoffers" to FeaturePathId.FASTPASS,
            "appointmentreminder" to FeaturePathId.APPOINTMENTS,
            "careplanenrolled" to FeaturePathId.TODO,
            "clinical/careteam" to FeaturePathId.CARETEAM,
            "careTeam" to FeaturePathId.CARETEAM,
            "covidstatus" to FeaturePathId.COVIDSTATUS,
            "documentcenter" to FeaturePathId.MYDOCUMENTS,
            "echeckin" to FeaturePathId.UPCOMINGAPPOINTMENTS,
            "expresscareonline" to FeaturePathId.EXPRESSCAREONLINE,
            "incompleteapptquestionnairereminder" to FeaturePathId.QUESTIONNAIRES,
            "mammogramscreening" to FeaturePathId.SCHEDULING,
            "newaftervisitsummary" to FeaturePathId.DOCUMENTS,
            "newappointmentlandingpage" to FeaturePathId.SCHEDULING,
            "newappointmentworkflow" to FeaturePathId.SCHEDULING,
            "newautowaitlistoffer" to FeaturePathId.UPCOMINGAPPOINTMENTS,
            "newletter" to FeaturePathId.LETTERS,
            "newmedicalrecorddocument" to FeaturePathId.DOCUMENTS,
            "newmessage" to FeaturePathId.MESSAGES,
            "newschedulingticket" to FeaturePathId.SCHEDULING,
            "newstatement" to FeaturePathId.BILLINGSUMMARY,
            "newtestresult" to FeaturePathId.TESTRESULTS,
            "optimeprocedurereminder" to FeaturePathId.APPOINTMENTS,
            "patientappointmentguide" to FeaturePathId.PATIENTAPPOINTMENTGUIDE,
            "patienthome" to FeaturePathId.HOME,
            "healthmaintenancereminder" to FeaturePathId.HOME,
            "paymentreminder" to FeaturePathId.BILLINGSUMMARY,
            "preappointmentregistrationreminder" to FeaturePathId.APPOINTMENTS,
            "prescriptionready" to FeaturePathId.MEDICATIONS,
            "preventivecare" to FeaturePathId.PREVENTITIVECARE,
            "questionnaireavailable" to FeaturePathId.QUESTIONNAIRES,
            "questionnareseriesduesoon" to FeaturePathId.QUESTIONNAIRES,
            "scheduling" to FeaturePathId.SCHEDULING,
            "symptomchecker" to FeaturePathId.SYMPTOMCHECKER,
            "visits" to FeaturePathId.FASTPASS,
            "researchstudyinvitations" to FeaturePathId.RESEARCHSTUDIES,
            "researchstudies" to FeaturePathId.RESEARCHSTUDIES,
            "newestimate" to FeaturePathId.PATIENTESTIMATES,
            "automaticpaymentdeclined" to FeaturePathId.BILLINGSUMMARY,
            "paymentmethodexpiringforautopay" to FeaturePathId.BILLINGSUMMARY,
            "newbillingletter" to FeaturePathId.BILLINGSUMMARY,
            "creditcardprocessed" to FeaturePathId.BILLINGSUMMARY,
            "requestappointment" to FeaturePathId.SCHEDULING,
            "yourdevices" to FeaturePathId.YOURDEVICES,
            "gdprconsentmodal" to FeaturePathId.GDPRCONSENTMODAL
        )

        /**
         * Both getters return the private instances themselves, so any change made through the
         * returned map also changes routing.
         */
        fun getDEFAULT_FEATURE(): FeaturePathId {
            return defaultFeature
        }

        fun getPatientDataMap(): HashMap<String, FeaturePathId> {
            return patientDataMap
        }
    }
}

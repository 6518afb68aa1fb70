package edu.alrizo.alrizo.portal

import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.Context
import androidx.appcompat.widget.SwitchCompat
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.health.connect.client.units.Mass
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.Screens
import epic.mychart.android.library.R
import epic.mychart.android.library.externalaccounts.healthconnect.ChangesTokenCache
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountRegistry
import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetSyncManager
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import java.time.Instant
import java.time.temporal.ChronoUnit

/** From the start: Health Connect linked from Health Links schedules the health data sync, which posts the records Health Connect holds to the record. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class, PortalHealthConnectSyncTest.HostHealthConnect::class, PortalHealthConnectSyncTest.HostJobScheduler::class],
    instrumentedPackages = ["androidx.health.connect.client"], qualifiers = "h1200dp")
class PortalHealthConnectSyncTest {

    /** Health Connect's host app isn't here (nor in Robolectric's Android): the library's own fake client is the client the app gets. */
    @Implements(className = "androidx.health.connect.client.HealthConnectClient\$Companion", isInAndroidSdk = false)
    class HostHealthConnect {
        @Implementation
        fun getSdkStatus(context: Context, providerPackageName: String): Int = HealthConnectClient.SDK_AVAILABLE

        @Implementation
        fun getOrCreate(context: Context, providerPackageName: String): HealthConnectClient = client

        companion object {
            var client = FakeHealthConnectClient()
        }
    }

    /** The system's job scheduler is the device's; Robolectric's keeps each context's jobs apart (a sync one screen scheduled is gone for the next): the device's list of jobs stands in. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    class HostJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
        @Implementation
        override fun schedule(job: JobInfo): Int = JobScheduler.RESULT_SUCCESS.also { jobs[job.id] = job }

        @Implementation
        override fun cancel(jobId: Int) {
            jobs.remove(jobId)
        }

        @Implementation
        override fun getAllPendingJobs(): List<JobInfo> = jobs.values.toList()

        @Implementation
        override fun getPendingJob(jobId: Int): JobInfo? = jobs[jobId]

        companion object {
            val jobs = LinkedHashMap<Int, JobInfo>()
        }
    }


    /** The record's readings from Health Connect (platform 6). */
    private fun readings(): JSONArray? = PortalRun.patient().getJSONObject("externalAccounts").getJSONObject("6").optJSONArray("readings")

    /**
     * Each test's Health Connect and jobs are new, and the portal's sources are loaded anew (the registry is static, cleared at
     * sign-out). The last test's change tokens, which outlive it in the static preferences, go with its jobs' links: the new
     * Health Connect never gave them.
     */
    @Before
    fun fresh() {
        HostHealthConnect.client = FakeHealthConnectClient()
        ExternalAccountRegistry.clear2()
        HostJobScheduler.jobs.values.forEach { ChangesTokenCache.clearChangesTokens(it.extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid", "")) }
        HostJobScheduler.jobs.clear()
    }

    /** Health Connect holds a weight of the given kilograms, taken the given hours ago. */
    private fun weigh(kilograms: Double, hoursAgo: Long) = runBlocking {
        HostHealthConnect.client.insertRecords(listOf(WeightRecord(Instant.now().minus(hoursAgo, ChronoUnit.HOURS), null, Mass.kilograms(kilograms), Metadata.manualEntry())))
    }

    /** Opens Health Links from the flowsheet's manage connections button. */
    private fun healthLinks(flowsheet: Activity): Activity {
        Screens.views(flowsheet).single { it.id == R.id.wp_manage_connections && it.hasOnClickListeners() }.performClick()
        return PortalRun.next(flowsheet)
    }

    /** Leaving Health Links with the account linked runs the sync now; returns the record's readings once they number as given. */
    private fun leave(links: Activity, count: Int): JSONArray {
        (links as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
        assertTrue(links.isFinishing)
        return AppRun.await("the sync posted no readings") { readings()?.takeIf { it.length() >= count } }
    }

    /** Signs in, opens Track My Health (a weight flowsheet; Health Connect offers weight) and links Health Connect from Health Links; returns the flowsheet and Health Links. */
    private fun link(): Pair<Activity, Activity> {
        val data = PortalRun.data("""
            "flowsheets": [{"EpisodeID": "EP-1", "Name": "Weight log", "EntryType": 1, "EntryMode": 1, "Status": 1,
              "Rows": {"FlowsheetRow": [{"ID": "R-W", "Name": "Weight", "Unit": "lb", "DataType": 2, "ValueType": 1, "Decimals": 0}]},
              "RowGroups": {"FlowsheetRowGroup": [{"ID": "G-1", "Name": "Weight", "RowIDs": {"string": ["R-W"]}}]}, "readings": []}],
            "externalAccounts": {"6": {"AllowedRows": [{"Type": "32001", "Unit": "lb"}], "IsPatientLinked": false, "Devices": []}}""",
            """"Available2024Features": 16""")
        val flowsheet = PortalRun.open(data, "Track My Health")
        val links = healthLinks(flowsheet)
        val toggle = Screens.views(links).filterIsInstance<SwitchCompat>().single()
        assertEquals(links.getString(R.string.wp_health_connect_name), toggle.text.toString())
        toggle.performClick()
        AppRun.idle()
        assertEquals(1, PortalRun.patient().getJSONObject("externalAccounts").getJSONObject("6").getJSONArray("Devices").length())
        return flowsheet to links
    }

    @Test
    fun linkingHealthConnectAndLeavingHealthLinksSyncsItsReadingsToTheRecord() {
        weigh(80.0, 2)
        val readings = leave(link().second, 1)
        assertEquals(1, readings.length())
        assertEquals("32001", readings.getJSONObject(0).getString("DataType"))
        assertEquals(176.37, readings.getJSONObject(0).getDouble("NumericValue"), 0.01)
    }

    @Test
    fun aLaterSyncPostsOnlyTheRecordsSinceTheLastOne() {
        weigh(80.0, 5)
        val (flowsheet, links) = link()
        leave(links, 1)
        weigh(79.0, 1)
        val readings = leave(healthLinks(flowsheet), 2)
        AppRun.idle()
        assertEquals(2, readings()!!.length())
        assertEquals(174.17, readings.getJSONObject(1).getDouble("NumericValue"), 0.01)
    }

    @Test
    fun aSyncWithNoNewReadingsStillReportsItsEnd() {
        var results: Map<*, *>? = null
        FlowsheetSyncManager.uploadReadings("https://example.org/", "L-1", mapOf(32001 to emptyList<Any>()), false, FlowsheetReadingExternalSource.HEALTH_CONNECT) { results = it }
        assertEquals(emptyMap<Any, Any>(), results)
    }

    /** Two syncs at once (as two linked accounts' jobs run) each report once, with the results of their own rows. */
    @Test
    fun twoSyncsAtOnceEachReportTheirOwnResultsOnce() {
        link()
        val extras = HostJobScheduler.jobs.values.map { it.extras }.first { it.containsKey("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl") }
        val url = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl")!!
        val linkId = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid")!!
        fun reading(kilograms: Double) = listOf(mapOf("DataType" to "32001", "NumericValue" to kilograms))
        val first = java.util.Collections.synchronizedList(mutableListOf<Set<*>>())
        val second = java.util.Collections.synchronizedList(mutableListOf<Set<*>>())
        FlowsheetSyncManager.uploadReadings(url, linkId, mapOf(32001 to reading(80.0), 32002 to reading(81.0)), false, FlowsheetReadingExternalSource.HEALTH_CONNECT) { first.add(HashSet(it.keys)) }
        FlowsheetSyncManager.uploadReadings(url, linkId, mapOf(32003 to reading(82.0)), false, FlowsheetReadingExternalSource.HEALTH_CONNECT) { second.add(HashSet(it.keys)) }
        AppRun.await("the syncs did not both report") { (first.isNotEmpty() && second.isNotEmpty()).takeIf { it } }
        AppRun.idle()
        assertEquals(listOf(setOf(32001, 32002)), first.toList())
        assertEquals(listOf(setOf(32003)), second.toList())
    }
}

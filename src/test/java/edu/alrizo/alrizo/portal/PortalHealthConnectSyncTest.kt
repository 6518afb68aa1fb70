package edu.alrizo.alrizo.portal

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.health.connect.client.units.Mass
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import epic.mychart.android.library.R
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Instant
import java.time.temporal.ChronoUnit

/** Job 51 from the start: Health Connect linked from Health Links schedules the health data sync, which posts the records Health Connect holds to the record. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class, PortalHealthConnectSyncTest.HostHealthConnect::class],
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

    private fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())

    /** The record's readings from Health Connect (platform 6). */
    private fun readings(): JSONArray? = PortalRun.patient().getJSONObject("externalAccounts").getJSONObject("6").optJSONArray("readings")

    @Test
    fun linkingHealthConnectAndLeavingHealthLinksSyncsItsReadingsToTheRecord() {
        HostHealthConnect.client = FakeHealthConnectClient()
        runBlocking {
            HostHealthConnect.client.insertRecords(listOf(WeightRecord(Instant.now().minus(2, ChronoUnit.HOURS), null, Mass.kilograms(80.0), Metadata.manualEntry())))
        }
        val data = PortalRun.data("""
            "flowsheets": [{"EpisodeID": "EP-1", "Name": "Weight log", "EntryType": 1, "EntryMode": 1, "Status": 1,
              "Rows": {"FlowsheetRow": [{"ID": "R-W", "Name": "Weight", "Unit": "lb", "DataType": 2, "ValueType": 1, "Decimals": 0}]},
              "RowGroups": {"FlowsheetRowGroup": [{"ID": "G-1", "Name": "Weight", "RowIDs": {"string": ["R-W"]}}]}, "readings": []}],
            "externalAccounts": {"6": {"AllowedRows": [{"Type": "32001", "Unit": "lb"}], "IsPatientLinked": false, "Devices": []}}""",
            """"Available2024Features": 16""")
        val flowsheet = PortalRun.open(data, "Track My Health")
        all(flowsheet.window.decorView).single { it.id == R.id.wp_manage_connections && it.hasOnClickListeners() }.performClick()
        val links = PortalRun.next(flowsheet)
        val toggle = all(links.window.decorView).filterIsInstance<SwitchCompat>().single()
        assertEquals(links.getString(R.string.wp_health_connect_name), toggle.text.toString())
        toggle.performClick()
        AppRun.idle()
        assertEquals(1, PortalRun.patient().getJSONObject("externalAccounts").getJSONObject("6").getJSONArray("Devices").length())
        // Leaving Health Links with the account linked runs the sync now.
        (links as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
        val readings = AppRun.await("the sync posted no readings") { readings() }
        assertEquals(1, readings.length())
        assertEquals("32001", readings.getJSONObject(0).getString("DataType"))
        assertEquals(176.37, readings.getJSONObject(0).getDouble("NumericValue"), 0.01)
        assertTrue(links.isFinishing)
    }
}

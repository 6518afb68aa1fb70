/*
 * Drives the Track My Health flowsheet screens under Robolectric. Each test seeds the portal
 * patient's data as JSON, then checks both what the screens show and what the seeded record holds
 * afterwards. The helper open() seeds one weight flowsheet with a single 172 lb reading and an
 * allowed range of 50 to 500, opens it from the health record menu, and checks the graph's layout.
 * addReading() builds on open(): it reaches the add-readings screen, types a value and saves
 * through a menu item. Other tests seed their own flowsheets inline, stamping readings at the
 * current instant. Results are read back through PortalRun.patient(), whose JSON holds a reading
 * once the screen has saved it.
 */
package edu.alrizo.alrizo.portal

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import epic.mychart.android.library.R
import epic.mychart.android.library.utilities.DateUtil
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Track My Health (a flowsheet and a new reading). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalTrackMyHealthTest {

    @Test
    fun flowsheetReadingsAndANewReadingKept() {
        // 168 lies inside the row's 50–500 range, so the save goes through and the record gains a
        // second reading.
        val add = addReading("168")
        AppRun.assertShows(add, "Weight", "lb")
        // Index 0 is the 172 lb reading that open() seeds, so the test expects the saved reading
        // right after it, at index 1.
        val readings = PortalRun.patient().getJSONArray("flowsheets").getJSONObject(0).getJSONArray("readings")
        assertEquals("168", readings.getJSONObject(1).getString("NumericValue"))
    }

    @Test
    fun aReadingOutOfTheRowsRangeIsRefusedByTheScreen() {
        // 900 is above the row's MaxValue of 500, so the screen answers with its unexpected-value
        // alert instead of saving.
        val add = addReading("900")
        AppRun.assertShows(add, add.getString(R.string.wp_flowsheet_unexpected_value_alert_title))
        // Still one reading, the seeded 172 alone, so the refused value never reached the record.
        assertEquals(1, PortalRun.patient().getJSONArray("flowsheets").getJSONObject(0).getJSONArray("readings").length())
    }

    @Test
    fun aRowOpensItsDetailWithTheRangeTabsAndReadings() {
        val flowsheet = open()
        AppRun.click(flowsheet, "Weight")
        // The row's detail opens as the next activity started from the flowsheet screen.
        val detail = PortalRun.next(flowsheet)
        // The daily-trends switch is a glucose row's only: a weight row doesn't show it.
        assertEquals(false, detail.findViewById<View>(R.id.wp_graph_trend_switch).isShown)
        // Built from the library's format string with the seeded row name and unit, so changing
        // either seed value changes the title matched here.
        val title = flowsheet.getString(R.string.wp_flowsheet_row_detail_title_with_unit, "Weight", "lb")
        // 172 is the reading that open() seeds; the year tab and the add-readings label are read
        // from the library's own strings.
        AppRun.assertShows(detail, title, flowsheet.getString(R.string.wp_day_week_month_year_tab_year), "172", flowsheet.getString(R.string.wp_flowsheet_add_readings))
        // The title shows in the bar (wp_action_bar), not below it with no height.
        val bar = detail.findViewById<TextView>(R.id.wp_actionbar_title)
        // Three checks in one: the bar's text is the title, the view was measured with a height,
        // and its bottom edge fits within the support action bar's height.
        assertTrue("the bar's title isn't laid out in the bar", bar.text == title && bar.height > 0 && bar.bottom <= (detail as AppCompatActivity).supportActionBar!!.height)
    }

    @Test
    fun aBarRowWithAReadingTakenTodayIsDrawn() {
        // A reading taken today falls on the bar chart's last day.
        val now = java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS)
        // Seeded inline rather than through open(), with GraphTypes set and the reading stamped at
        // the truncated instant, which prints as whole seconds only.
        val flowsheet = PortalRun.open(PortalRun.data("""
            "flowsheets": [{"EpisodeID": "EP-S", "Name": "Steps log", "EntryType": 1, "EntryMode": 1, "Status": 1,
              "Rows": {"FlowsheetRow": [{"ID": "R-S", "Name": "Steps", "Unit": "steps", "DataType": 2, "ValueType": 1, "Decimals": 0,
                                         "GraphTypes": {"string": ["2"]}}]},
              "RowGroups": {"FlowsheetRowGroup": [{"ID": "G-S", "Name": "Steps", "RowIDs": {"string": ["R-S"]}}]},
              "readings": [{"RowID": "R-S", "NumericValue": "4200", "ValueType": 1, "DataType": 2, "InstantTaken": "$now"}]}]"""), "Track My Health")
        // The reading 4200 is expected back as "4,200", formatted with a grouping separator.
        AppRun.assertShows(flowsheet, "Steps log", "4,200", "steps")
    }

    @Test
    fun aBloodPressureRowShowsBothValuesWithTheirUnit() {
        // Truncated to whole seconds like the steps test; both readings below carry this same
        // instant.
        val now = java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS)
        // Two rows sharing one unit are grouped in a single row group, each row with one reading
        // taken now.
        val flowsheet = PortalRun.open(PortalRun.data("""
            "flowsheets": [{"EpisodeID": "EP-B", "Name": "Blood pressure log", "EntryType": 1, "EntryMode": 1, "Status": 1,
              "Rows": {"FlowsheetRow": [{"ID": "R-SYS", "Name": "Systolic", "Unit": "mmHg", "DataType": 32007, "ValueType": 1, "Decimals": 0},
                                        {"ID": "R-DIA", "Name": "Diastolic", "Unit": "mmHg", "DataType": 32008, "ValueType": 1, "Decimals": 0}]},
              "RowGroups": {"FlowsheetRowGroup": [{"ID": "G-B", "Name": "Blood pressure", "RowIDs": {"string": ["R-SYS", "R-DIA"]}}]},
              "readings": [{"RowID": "R-SYS", "NumericValue": "121", "ValueType": 1, "DataType": 32007, "InstantTaken": "$now"},
                           {"RowID": "R-DIA", "NumericValue": "79", "ValueType": 1, "DataType": 32008, "InstantTaken": "$now"}]}]"""), "Track My Health")
        // The group is expected under the library's blood pressure label rather than its seeded
        // name, with both values and their shared unit.
        AppRun.assertShows(flowsheet, flowsheet.getString(R.string.wp_flowsheet_blood_pressure), "121", "79", "mmHg")
    }

    @Test
    fun theFlowsheetListShowsEachFlowsheetsStartAndEndDates() {
        // Two flowsheets with empty rows and groups; only the first has a start and an end date.
        val list = PortalRun.open(PortalRun.data("""
            "flowsheets": [{"EpisodeID": "EP-1", "Name": "Weight log", "EntryType": 1, "EntryMode": 1, "Status": 1,
                            "StartDate": "2026-01-05", "EndDate": "2026-06-30", "Rows": {"FlowsheetRow": []}, "RowGroups": {"FlowsheetRowGroup": []}},
                           {"EpisodeID": "EP-2", "Name": "Steps log", "EntryType": 1, "EntryMode": 1, "Status": 1,
                            "Rows": {"FlowsheetRow": []}, "RowGroups": {"FlowsheetRowGroup": []}}]"""), "Track My Health")
        // Builds the expected text with the library's own DateUtil: it parses the server-format
        // day and formats it in the long style, so no wording is hard-coded.
        val date = { day: String -> DateUtil.formatDate(list, DateUtil.parseDate(day, DateUtil.DateFormatType.SERVER_DATE), DateUtil.DateFormatType.LONG) }
        // The second flowsheet has no dates, so only the first's pair is checked.
        AppRun.assertReads(list, "Weight log", date("2026-01-05"), date("2026-06-30"))
    }

    /** Opens the flowsheet from the start, enters the weight on its add-readings screen and saves. */
    private fun addReading(weight: String): Activity {
        val flowsheet = open()
        // The button is found by its id on the flowsheet screen; the add-readings screen opens as
        // the next activity.
        flowsheet.findViewById<View>(R.id.wp_add_readings).performClick()
        val add = PortalRun.next(flowsheet)
        // The one-value row shows its value field only: no second field, no empty banner and no Delete (no readings yet).
        assertEquals(listOf(true, false, false, false), listOf(R.id.wp_flowsheet_row_reading, R.id.wp_flowsheet_row_reading2,
            R.id.wp_flowsheet_add_readings_banner, R.id.wp_flowsheet_delete_readings).map { add.findViewById<View>(it).isShown })
        // Focus first and then text, as typing would; this is the only value field the check above
        // found shown.
        add.findViewById<EditText>(R.id.wp_flowsheet_row_reading).run { requestFocus(); setText(weight) }
        // The save is clicked through the activity's options menu, and idle() lets its work finish
        // before the caller reads the record.
        shadowOf(add).clickMenuItem(R.id.wp_tmh_save_readings)
        AppRun.idle()
        // The add screen is returned so that callers can check what it shows after the save,
        // whether a success or an alert.
        return add
    }

    /** The flowsheet from the start: the health record menu's Track My Health. */
    private fun open(): Activity {
        // One weight row with a 50–500 range, one group holding it, and one 172 lb reading at a
        // fixed instant.
        val data = PortalRun.data("""
            "flowsheets": [{"EpisodeID": "EP-1", "Name": "Weight log", "EntryType": 1, "EntryMode": 1, "Status": 1,
              "Rows": {"FlowsheetRow": [{"ID": "R-W", "Name": "Weight", "Unit": "lb", "DataType": 2, "ValueType": 1, "Decimals": 0,
                                         "MinValue": 50, "MaxValue": 500}]},
              "RowGroups": {"FlowsheetRowGroup": [{"ID": "G-1", "Name": "Weight", "RowIDs": {"string": ["R-W"]}}]},
              "readings": [{"RowID": "R-W", "NumericValue": "172", "ValueType": 1, "DataType": 2, "InstantTaken": "2026-12-10T08:00:00Z"}]}]""")
        // Opened through the health record menu's Track My Health item.
        val flowsheet = PortalRun.open(data, "Track My Health")
        AppRun.assertShows(flowsheet, "Weight log", "172", "lb", flowsheet.getString(R.string.wp_flowsheet_add_readings))
        // The row's graph is drawn, with its axis dates side by side under it.
        val (graph, left, right) = listOf(R.id.wp_line_graph, R.id.wp_graph_x_axis_generic_label_left, R.id.wp_graph_x_axis_generic_label_right).map { flowsheet.findViewById<View>(it) }
        // The graph has a height, and the two axis labels share one y while the left one ends at
        // or before the right one starts.
        assertTrue(graph.height > 0 && left.getY() == right.getY() && left.right <= right.left)
        return flowsheet
    }
}

/*
 * Opens the health reminders page with one overdue reminder, checks it is listed, then posts the
 * page's own form to mark it done and checks both the answered page and the stored status.
 */
package edu.alrizo.alrizo.portal

import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The patient's health reminders (preventive care), one marked complete. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalHealthRemindersTest {

    @Test
    fun healthRemindersAndOneMarkedComplete() {
        val data = PortalRun.data("""
            "healthReminders": [{"TopicId": "HM-11", "Name": "Colon cancer screening", "DueDate": "2026-12-01", "Status": "100_OVERDUE",
                                 "StatusText": "Overdue"}]""")
        val reminders = PortalRun.open(data, "Health reminders")
        val page = PortalRun.page(reminders)
        // The page itself is the assertion's message, so a failure prints what was rendered.
        assertTrue(page, page.contains("Colon cancer screening") && page.contains("Overdue (due 2026-12-01)"))
        // The post goes to whatever action the rendered form names; the non-null assertion fails
        // the test when the page has no post form.
        val form = Regex("<form method=\"post\" action=\"([^\"]*)\"").find(page)!!.groupValues[1]
        val done = PortalRun.submit(reminders, form, "topic=HM-11&done=2026-11-18")
        assertTrue(done, done.contains("Last done 2026-11-18"))
        // The stored reminder moved from 100_OVERDUE to 600_ADDRESSED, so the change reached the
        // data, not only the page.
        assertEquals("600_ADDRESSED", PortalRun.patient().getJSONArray("healthReminders").getJSONObject(0).getString("Status"))
    }
}

/*
 * Tests linking an account in the portal under Robolectric. It seeds two organizations, one
 * already linked, and opens the page from "Link my accounts". It then checks that both show, posts
 * the page's form for the second, and checks the returned page and the stored patient record.
 */
package edu.alrizo.alrizo.portal

import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The patient's linked accounts at other organizations, one linked. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalLinkedAccountsTest {

    @Test
    fun linkedAccountsPageAndAnOrganizationLinked() {
        val data = PortalRun.data("""
            "linkedAccounts": [{"id": "ORG-1", "name": "Lakeside Clinic", "linked": true}, {"id": "ORG-2", "name": "Harbor Hospital"}]""")
        val accounts = PortalRun.open(data, "Link my accounts")
        val page = PortalRun.page(accounts)
        assertTrue(page, page.contains("<h2>Lakeside Clinic</h2><p>Linked</p>") && page.contains("Harbor Hospital"))
        // The first post form's action is the submit target; `!!` fails the test when the page has
        // no such form.
        val link = Regex("<form method=\"post\" action=\"([^\"]*)\"").find(page)!!.groupValues[1]
        val linked = PortalRun.submit(accounts, link, "id=ORG-2")
        assertTrue(linked, linked.contains("<h2>Harbor Hospital</h2><p>Linked</p>"))
        // Index 1 is ORG-2, the second seeded entry, so the link must also be kept in the server's
        // record, not only shown.
        assertTrue(PortalRun.patient().getJSONArray("linkedAccounts").getJSONObject(1).getBoolean("linked"))
    }
}

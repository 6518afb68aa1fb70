/*
 * Walks the billing screens against a portal record built from each test's JSON fragment. The
 * tests read the page's HTML and pull out link addresses or form actions with regular expressions.
 * Taps and form posts on those addresses move through the screens. Each effect is then checked in
 * the rendered text or in the stored record from PortalRun.patient().
 */
package edu.alrizo.alrizo.portal

import android.view.View
import android.widget.CheckBox
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostPdfRenderer
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import epic.mychart.android.library.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

/** Billing (the accounts page, a statement in the PDF viewer, paperless billing, a declined payment, estimates, financial assistance). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class, HostPdfRenderer::class, HostPdfRenderer.Page::class], qualifiers = "h1200dp")
class PortalBillingTest {

    @Test
    fun billingAccountsStatementsPaperlessAndADeclinedPayment() {
        val data = PortalRun.data("""
            "billing": {"PaperlessStatus": "3", "estimates": [{"service": "MRI lower back", "amount": "420.00"}], "paperless": {"PatientEmail": "riley.chen@example.org", "IsEmailAllowed": true},
              "accounts": [{"BillingAccountType": "0", "AcceptPayment": true,
                "Account": {"ID": "G-1", "PatientName": "Riley Chen", "ServiceAreaName": "Quay Health"},
                "OutstandingBalance": "245.80", "AmountDue": "120.00",
                "details": {"AmountDue": "120.00", "OutstandingBalance": "245.80", "RecentStatementsEnabled": true,
                  "Statements": {"Statement": [{"Date": "2026-11-05", "Balance": "245.80", "BillNumber": "ST-7", "AccountId": "G-1", "AccountType": "0"}]}}}]}""")
        val billing = PortalRun.open(data, "Billing")
        val page = PortalRun.page(billing)
        assertTrue(page, page.contains("Balance $245.80") && page.contains("Amount due $120.00"))
        // Returns the first href whose address has mode=<mode>. The !! fails the test if the page
        // has no such link.
        fun link(mode: String) = Regex("href=\"([^\"]*mode=$mode[^\"]*)\"").find(page)!!.groupValues[1]

        // A statement opens in the app's PDF viewer, written from the statement.
        PortalRun.tap(billing, link("accountdetail"))
        // The statement viewer is two screens on from the billing page, so next is chained before
        // the renderer's text is read.
        PortalRun.next(PortalRun.next(billing))
        assertTrue(HostPdfRenderer.text, HostPdfRenderer.text.contains("Balance: $245.80"))

        PortalRun.tap(billing, link("paperless"))
        val paperless = PortalRun.next(billing)
        AppRun.assertShows(paperless, "riley.chen@example.org", paperless.getString(R.string.wp_paperlessbilling_signupterms))
        // The e-mail field says what it is for.
        assertTrue(!paperless.findViewById<android.widget.EditText>(R.id.PaperlessSignup_Email).hint.isNullOrEmpty())
        // The terms box is ticked before sign-up; the test relies on that to let the button post.
        paperless.findViewById<CheckBox>(R.id.PaperlessBilling_TermsAndConditions).isChecked = true
        paperless.findViewById<View>(R.id.PaperlessSignup_SignupButton).performClick()
        // Polls until the record's status changes from the data's "3" to "1".
        AppRun.await("paperless billing was not signed up") { PortalRun.patient().getJSONObject("billing").getString("PaperlessStatus").takeIf { it == "1" } }

        // Payments are not rebuilt: the page's pay form is declined, as the page says.
        val pay = Regex("<form method=\"post\" action=\"([^\"]*)\"").find(page)!!.groupValues[1]
        val answer = PortalRun.submit(billing, pay, "account=G-1&amount=120.00")
        assertTrue(answer, answer.contains("Your payment of $120.00 was declined."))
        // The data held no declinedPayments, so index 0 is this payment.
        assertEquals("120.00", PortalRun.patient().getJSONObject("billing").getJSONArray("declinedPayments").getJSONObject(0).getString("amount"))

        PortalRun.tap(billing, "epichttp://patientestimates")
        val estimates = PortalRun.page(PortalRun.next(billing))
        assertTrue(estimates, estimates.contains("MRI lower back: $420.00"))
        PortalRun.tap(billing, "epichttp://financialassistance")
        val assistance = PortalRun.next(billing)
        // The form has no action attribute, so the next line posts to the page's own address.
        assertTrue(PortalRun.page(assistance).contains("<form method=\"post\">"))
        assertTrue(PortalRun.submit(assistance, PortalRun.address(assistance), "householdSize=3&income=41000").contains("Application received"))
        assertEquals("41000", PortalRun.patient().getJSONObject("billing").getJSONArray("assistanceApplications").getJSONObject(0).getString("income"))
    }

    /** In a Turkish locale a statement image link (its mode has a capital I) still opens the statement screen. */
    @Test
    fun aStatementImageLinkOpensTheStatementsInTurkish() {
        val billing = PortalRun.open(PortalRun.data(""""billing": {"accounts": [{"BillingAccountType": "0", "Account": {"ID": "G-1"}}]}"""), "Billing")
        val link = Regex("href=\"([^\"]*mode=accountdetail[^\"]*)\"").find(PortalRun.page(billing))!!.groupValues[1]
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("tr", "TR"))
        try { PortalRun.tap(billing, link.replace("mode=accountdetail", "mode=HBStatementImage")) } finally { Locale.setDefault(locale) }
        // Checks the first activity the tap started, read after the locale is back.
        assertEquals(epic.mychart.android.library.billing.RecentStatementActivity::class.java.name, shadowOf(billing).nextStartedActivity?.component?.className)
    }
}

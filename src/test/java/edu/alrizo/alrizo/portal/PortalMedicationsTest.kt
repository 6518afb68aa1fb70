package edu.alrizo.alrizo.portal

import android.view.View
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import epic.mychart.android.library.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 46: the medication list and a refill request. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalMedicationsTest {

    @Test
    fun medicationsListAndARefillRequestKeptInTheRecord() {
        val data = PortalRun.data("""
            "medications": [{"ID": "M-1", "Name": "Lisinopril 10 mg tablet", "DosageInfo": "Take 1 tablet daily", "CanRefill": true,
                             "RefillsRemaining": "2", "LastUpdateInstant": "2026-11-20T10:15:00Z"},
                            {"ID": "M-2", "Name": "Atorvastatin 20 mg tablet", "CanRefill": false}],
            "pharmacies": [{"ID": "PH-1", "Name": "Quay Street Pharmacy", "PhoneNumber": "507-555-0110"}]""")
        val list = PortalRun.open(data, "Medications")
        AppRun.assertShows(list, "Lisinopril 10 mg tablet", "Take 1 tablet daily", "Atorvastatin 20 mg tablet")
        list.findViewById<View>(R.id.wp_medicationitem_button).performClick()
        val refills = PortalRun.next(list)
        val refill = PortalRun.next(refills)
        AppRun.assertShows(refill, "Lisinopril 10 mg tablet", "Quay Street Pharmacy")
        refill.findViewById<View>(R.id.medicationrefill_requestButton).performClick()
        val request = AppRun.await("no refill request was kept") { PortalRun.patient().optJSONArray("refillRequests")?.optJSONObject(0) }
        assertEquals("M-1", request.getJSONArray("orders").getString(0))
        assertEquals("PH-1", request.getString("pharmacyId"))
        assertTrue(PortalRun.patient().getJSONArray("medications").getJSONObject(0).getBoolean("HasPendingRefill"))
    }
}

package edu.alrizo.alrizo.portal

import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.StandIn
import edu.alrizo.alrizo.utility.EpicLibrary
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 39: a portal appointment's details and actions, from the app's portal launcher. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalAppointmentDetailTest {

    private val listener = object : EpicLibrary.EpicFunctionalityListener {
        override fun onFailure() = throw AssertionError("the portal refused the feature")
    }

    /** The shipped data with one more appointment, weeks ahead (the list's later section). */
    private fun data() = JSONObject(StandIn.shippedData.readText()).apply {
        getJSONObject("portal").getJSONArray("patients").getJSONObject(0).getJSONArray("appointments").put(JSONObject(
            """{"CSN": "80551400", "DAT": "66040.001", "DateTime": "2027-01-12T10:00:00-06:00", "VisitType": "Eye Exam",
                "Provider": {"Name": "Mara Quinn, OD", "ObjectID": "PRV-4410"}, "PatientInstruction": "Bring your glasses.",
                "CancelDirectAllowed": true, "ConfirmStatus": 0, "CanAddToWaitList": true, "IsOnWaitList": false}"""))
    }.let { StandIn.data(it.toString()) }

    /** The list's later appointment opens its details screen with the data's values. */
    @Test
    fun theDetailsShow() {
        val main = AppRun.signIn("jordan.avery@example.org", "Harbor-Light-42", data())
        EpicLibrary.launchAppointments(main.identityManager.patient!!, main, listener)
        val list = PortalRun.next(main)
        AppRun.await("no appointment shows") { AppRun.texts(list).contains("Eye Exam").takeIf { it } }
        AppRun.click(list, "Eye Exam")
        AppRun.assertShows(PortalRun.next(list), "Tuesday, January 12, 2027", "Eye Exam", "Mara Quinn, OD", "Bring your glasses.")
    }
}

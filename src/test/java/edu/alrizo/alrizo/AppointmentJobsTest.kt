package edu.alrizo.alrizo

import com.google.android.material.bottomnavigation.BottomNavigationView
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.app.Activity

/**
 * Jobs 6 and 7 from the program's start with the data's user signed in, each on its own small data
 * file: the home screen's sections and the upcoming appointments list. The screens are tall, so the
 * home screen's lazy list composes all its sections.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class AppointmentJobsTest {

    private fun data(vararg sections: String) = StandIn.data(
        """{"users": [{"userName": "$USER", "password": "Amber-Field-9", "accounts": ["P7"],
              "identity": {"UserId": "U-7", "FirstName": "Lee", "LastName": "Moss", "FullName": "Lee Moss", "IsValidated": true, "PatientId": "P7"}}],
            "patients": [{"Id": "P7", "Type": "Patient", "IsProxy": false, "Name": {"FirstName": "Lee", "LastName": "Moss", "FullName": "Lee Moss"}}]
            ${sections.joinToString("") { ", $it" }}}"""
    )

    private fun appointment(id: String, type: String) =
        """{"Id": "$id", "SystemId": "EPIC", "PatientId": "P7", "Category": "GENERAL", "AppointmentType": "$type", "Description": "$type clinic",
            "Dates": {"FormattedDate": "Tuesday, June 10, 2031", "FormattedTime": "9:30 AM", "StartDateTime": "2031-06-10T09:30:00", "UtcStartDateTime": "2031-06-10T14:30:00Z"},
            "CheckInStatus": {"StatusCode": "3"}}"""

    /** Waits until the screen shows the text. */
    private fun shows(activity: Activity, text: String) = AppRun.await("${activity.javaClass.simpleName} doesn't show \"$text\": ${AppRun.texts(activity)}") {
        AppRun.texts(activity).takeIf { text in it }
    }

    private fun tab(main: MainNavigationActivity, tab: Int) {
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = tab
        AppRun.idle(3000)
    }

    @Test
    fun homeShowsTheAppointmentsCardAnnouncementShortcutsAndStoreFromTheData() {
        val main = JobRun.signIn(USER, data(
            """"appointments": [${appointment("A1", "Dermatology Consultation")}]""",
            """"graphql": {"getAnnouncements": [{"id": 1, "message": "Masks are optional in all clinic buildings.", "active": true}],
                "shortcuts": [{"id": "S1", "displayTitle": "Request an appointment", "path": "request", "sequenceId": "1"}],
                "homepage": {"mcsDisplayTitle": "AlriZo Store", "mcsLinkLabel": "Shop now", "mcsLink": "/store"}}"""
        ))
        AppRun.idle(3000)
        AppRun.assertShows(main, "Dermatology Consultation", "Masks are optional in all clinic buildings.", "Request an appointment", "AlriZo Store")
    }

    @Test
    fun theUpcomingListShowsTheDataUpcomingAppointmentsOnly() {
        val main = JobRun.signIn(USER, data(
            """"appointments": [${appointment("A1", "Dermatology Consultation")}, ${appointment("PAST_A2", "Annual Physical")}]"""
        ))
        tab(main, R.id.appointments_screen)
        shows(main, "Dermatology Consultation")
        assertFalse(AppRun.texts(main).contains("Annual Physical"))
    }

    companion object {
        const val USER = "lee.moss@example.org"
    }
}

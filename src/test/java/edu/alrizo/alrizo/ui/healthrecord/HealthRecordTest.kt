package edu.alrizo.alrizo.ui.healthrecord

import com.alrizo.patient.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import edu.alrizo.alrizo.Screens
import edu.alrizo.alrizo.TestData.PASSWORD
import edu.alrizo.alrizo.TestData.USER
import edu.alrizo.alrizo.TestData.data
import edu.alrizo.alrizo.TestData.item
import edu.alrizo.alrizo.TestData.navigation
import edu.alrizo.alrizo.TestData.patient
import edu.alrizo.alrizo.TestData.user
import edu.alrizo.alrizo.activity.patient.AllergiesActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The health record tab's menu from the gateway (job 15) and the clinical lists it opens (job 17). */
@RunWith(RobolectricTestRunner::class)
class HealthRecordTest {

    @Test
    fun healthRecordTabShowsTheGatewaysMenuAndOpensAnItem() {
        val menu = listOf(item("Allergies", "allergies"), item("Test results", "testResults"))
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(patient("P4471902", "Jordan", "Avery", 42)),
            """"navigation": {${navigation("PATIENT", menu, emptyList())}}"""), USER, PASSWORD)
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.health_record_screen
        assertTrue(Screens.shown(main, "Allergies").contains("Test results"))

        Screens.tap(main, "Allergies")
        Screens.opened(main, AllergiesActivity::class.java)
    }
}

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
import edu.alrizo.alrizo.activity.patient.VitalSignsActivity
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The health record tab's menu from the gateway (job 15) and the clinical lists it opens (job 17). */
@RunWith(RobolectricTestRunner::class)
class HealthRecordTest {

    private val jordan = patient("P4471902", "Jordan", "Avery", 42)

    private fun healthRecordTab(main: MainNavigationActivity) {
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.health_record_screen
    }

    @Test
    fun healthRecordTabShowsTheGatewaysMenuAndOpensAnItem() {
        val menu = listOf(item("Vital signs", "vitalsigns"), item("Test results", "testResults"))
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan),
            """"navigation": {${navigation("PATIENT", menu, emptyList())}}"""), USER, PASSWORD)
        healthRecordTab(main)
        assertTrue(Screens.shown(main, "Vital signs").contains("Test results"))

        Screens.tap(main, "Vital signs")
        Screens.opened(main, VitalSignsActivity::class.java)
    }

    @Test
    fun allergiesListShowsThePatientsAllergies() {
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan),
            """"navigation": {${navigation("PATIENT", listOf(item("Allergies", "allergies")), emptyList())}}""",
            """"clinical": {"P4471902": {"Allergies": [{"Allergen": "Penicillin", "Reaction": "Hives"}]}}"""), USER, PASSWORD)
        healthRecordTab(main)
        Screens.tap(main, "Allergies")
        assertTrue(Screens.shown(Screens.opened(main, AllergiesActivity::class.java), "Penicillin").any { "Hives" in it })
    }

    @Test
    fun anEmptyAllergyListSaysSo() {
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan),
            """"navigation": {${navigation("PATIENT", listOf(item("Allergies", "allergies")), emptyList())}}"""), USER, PASSWORD)
        healthRecordTab(main)
        Screens.tap(main, "Allergies")
        Screens.shown(Screens.opened(main, AllergiesActivity::class.java), "No allergies on file")
    }
}

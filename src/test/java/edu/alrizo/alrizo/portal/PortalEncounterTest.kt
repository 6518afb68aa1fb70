package edu.alrizo.alrizo.portal

import android.app.Activity
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.StandIn
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.utility.EpicLibrary
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The current hospital stay and its inpatient features from the start: sign-in as
 * the data's user, then the app's way into the feature (its portal launcher, the health record menu).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalEncounterTest {

    /** The health record menu: its Education item. */
    private val menu = """{"bottomNavigation": [{"displayTitle": "Health Record", "path": "healthRecord", "isAuthorized": true, "sequenceId": 4,
        "subNavigation": [{"displayTitle": "Education", "path": "education", "isAuthorized": true, "sequenceId": 1}]}]}"""

    /** One user whose portal person sees one patient, admitted (its access has a current-encounter context). */
    private fun data(patient: String) = StandIn.data(
        """{"users": [{"userName": "${PortalRun.USER}", "password": "${PortalRun.PASSWORD}", "accounts": ["P200"],
              "identity": {"UserId": "U-200", "FirstName": "Riley", "LastName": "Chen", "FullName": "Riley Chen",
                           "Initials": "RC", "Email": "${PortalRun.USER}", "IsValidated": true, "PatientId": "P200"}}],
            "patients": [{"Id": "P200", "Type": "Patient", "IsProxy": false, "EpicInternalPatientId": "WP-200",
                          "Name": {"FirstName": "Riley", "LastName": "Chen", "FullName": "Riley Chen"}}],
            "application": {"minimumVersion": "14.0"},
            "navigation": {"PATIENT": $menu}, "graphql": {"navigationByChannel": {"navigations": $menu}},
            "portal": {"U-200": {"AuthUsername": "U-200", "AccountID": "WP-200", "Name": "Riley Chen", "IsPatient": true,
                "ShowTerms": "0", "TicketTimeout": 30, "DeviceTimeout": 30, "Available2014Features": 18, "Available2015Features": 1,
                "Available2016Features": 2, "Available2017Features": 2624, "Available2018Features": 675848, "Available2019Features": 4194307, "Available2021Features": 1024,
                "PatientAccesses": [{"AccountID": "WP-200", "Name": "Riley Chen", "IsSelfProxy": true, "Status": 1, "NowContextID": "1",
                                     "FeatureInformation": {"EnabledFeatures": ["EDUCATIONLIST"]}}]},
              "patients": [{"AccountID": "WP-200", $patient}]}}"""
    )

    private fun launch(main: MainNavigationActivity, link: String): Activity {
        EpicLibrary.launchEpicActivity(main.currentPatient!!, main, object : EpicLibrary.EpicFunctionalityListener {
            override fun onFailure() = throw AssertionError("the portal refused $link")
        }, link)
        return PortalRun.next(main)
    }

    private val encounter = """"encounter": {"NowContextID": "1", "ContactSerialNumber": "90017", "UniqueContactIdentifier": "UCI-90017",
        "DepartmentName": "4 West Medical", "LocationName": "Lakeside Hospital", "StartInstant": "2026-12-12T08:00:00-0600",
        "EncounterReasons": [{"Name": "Pneumonia"}],
        "Features": [{"Name": "Happening Soon", "Type": "2", "Activity": "WB_HAPPENING_SOON"},
                     {"Name": "Medications", "Type": "2", "Activity": "WB_MEDICATIONS"},
                     {"Name": "Problems", "Type": "2", "Activity": "WB_PROBLEMS"},
                     {"Name": "Your Next Step", "Type": "2", "Activity": "WB_WORKFLOW_STEP"}]}"""

    /** The stay with its schedule and workflow step. */
    private val stay = """$encounter,
        "schedule": [{"EventId": "E1", "DisplayName": "Chest X-ray", "StartInstant": "${java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(java.util.Date(System.currentTimeMillis() + 7_200_000))}",
                      "Precision": "1", "Type": "5"}],
        "encounterProblems": [{"ID": "PR1", "Name": "Community-acquired pneumonia", "IsPrincipal": true}],
        "encounterMedications": {"Medications": [{"Name": "Ceftriaxone 1 g", "ID": "M1", "Dose": "1", "DoseUnits": "g", "Route": "IV", "Frequency": "Every 24 hours"}]},
        "workflowStep": {"CurrentStep": {"TitleText": "Waiting for your chest X-ray", "DetailsText": "Radiology will call you shortly.", "StepCategoryValue": "50"}}"""

    /** Taps the text on the screen; returns the screen it opened, or the same screen when it changed in place. */
    private fun tap(screen: Activity, text: String): Activity {
        while (org.robolectric.Shadows.shadowOf(screen).nextStartedActivity != null) Unit
        AppRun.click(screen, text)
        AppRun.idle(3000)
        val opened = org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity()
        val shown = if (opened == null) screen else PortalRun.next(screen)
        println("== $text: ${AppRun.texts(shown)}")
        return shown
    }

    @Test
    fun theCurrentStayShowsItsWidgets() {
        val main = AppRun.signIn(PortalRun.USER, PortalRun.PASSWORD, data(stay))
        val now = launch(main, "epichttp://mychartnowhome")
        AppRun.assertShows(now, "Your hospital stay", "12/12/2026", "Chest X-ray", "Waiting for your chest X-ray", "Radiology will call you shortly.")
        // The widgets show below the stay's header, not under it.
        val top = edu.alrizo.alrizo.Screens::top
        val header = now.findViewById<android.view.View>(epic.mychart.android.library.R.id.header_fragment_holder)
        val step = edu.alrizo.alrizo.Screens.views(now).first { it is android.widget.TextView && it.text == "Waiting for your chest X-ray" }
        org.junit.Assert.assertTrue(top(step) >= top(header) + header.height)
        // The next step reads its title, then its details.
        val details = edu.alrizo.alrizo.Screens.views(now).first { it is android.widget.TextView && it.text == "Radiology will call you shortly." }
        org.junit.Assert.assertTrue(top(step) + step.height <= top(details))
        // The header's labels read on its blue.
        val admitted = edu.alrizo.alrizo.Screens.views(now).first { it is android.widget.TextView && it.text == "Admitted" } as android.widget.TextView
        org.junit.Assert.assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(admitted.currentTextColor, now.getColor(com.brivitra.patientengagement.mychartnow.R.color.wp_now_inpatient_header_color)) >= 4.5)
        // On the stay's first visit its welcome pops up over it.
        AppRun.assertShows(PortalRun.next(now), "Welcome", "Your hospital stay at Lakeside Hospital", "Done")
    }

    @Test
    fun theWelcomeShowsOnceWhenItsScreenIsMadeAnew() {
        val main = AppRun.signIn(PortalRun.USER, PortalRun.PASSWORD, data(stay))
        val welcome = PortalRun.next(launch(main, "epichttp://mychartnowhome"))
        // As when the device turns: the welcome is made anew and shows its message once.
        val screen = org.robolectric.util.ReflectionHelpers.getField<org.robolectric.android.controller.ActivityController<*>>(
            org.robolectric.shadow.api.Shadow.extract(welcome), "controller").recreate()
        AppRun.idle(3000)
        org.junit.Assert.assertEquals(listOf("Welcome"), AppRun.texts(screen.get()).filter { it == "Welcome" })
    }

    @Test
    fun aWidgetARefreshDropsStaysGoneWhenTheStepIsShownAgain() {
        val main = AppRun.signIn(PortalRun.USER, PortalRun.PASSWORD, data(stay.replace(""""StepCategoryValue": "50"}""",
            """"StepCategoryValue": "50"}, "WorkflowStepWidgets": [{"WidgetDescriptor": "TEST_RESULTS_WIDGET"}, {"WidgetDescriptor": "MEDICATIONS_WIDGET"}]""")))
        val now = launch(main, "epichttp://mychartnowhome") as androidx.fragment.app.FragmentActivity
        fun all(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        val step = all(now.supportFragmentManager).filterIsInstance<com.brivitra.patientengagement.workflowstep.fragments.WorkflowStepFragment>().single()
        fun widgets() = step.requireView().findViewById<android.view.ViewGroup>(com.brivitra.patientengagement.workflowstep.R.id.widget_stack).childCount
        org.junit.Assert.assertEquals(2, widgets())
        // A refresh no longer lists the medications widget; then the step's view is made anew (as back from another screen).
        PortalRun.patient().getJSONObject("workflowStep").getJSONArray("WorkflowStepWidgets").remove(1)
        step.performAutoRefresh()
        AppRun.idle(3000)
        step.parentFragmentManager.beginTransaction().detach(step).commitNow()
        step.parentFragmentManager.beginTransaction().attach(step).commitNow()
        AppRun.idle(3000)
        org.junit.Assert.assertEquals(1, widgets())
    }

    @Test
    fun aStayThatHasEndedClosesTheScreen() {
        // The access still names the stay's context, but the server has no current encounter for the patient.
        val main = AppRun.signIn(PortalRun.USER, PortalRun.PASSWORD, data(""""schedule": []"""))
        val now = launch(main, "epichttp://mychartnowhome")
        org.junit.Assert.assertTrue(now.isFinishing)
    }

    @Test
    fun aRefreshThatAnswersAfterTheScreenClosedIsDropped() {
        val main = AppRun.signIn(PortalRun.USER, PortalRun.PASSWORD, data(stay))
        val now = launch(main, "epichttp://mychartnowhome")
        // A minute on (the stay's information kept no longer), the stay has ended; the user pulls to refresh, then closes
        // the screen before the answer comes.
        org.robolectric.util.ReflectionHelpers.getField<java.util.HashMap<*, *>>(com.brivitra.patientengagement.core.component.ComponentAPIProvider.getComponentAPIProvider()
            .get(com.brivitra.patientengagement.core.component.ComponentAPIKey.MyChartNow, com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI::class.java), "nowInfoCache").clear()
        PortalRun.patient().remove("encounter")
        val pull = edu.alrizo.alrizo.Screens.views(now).filterIsInstance<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>().single()
        org.robolectric.util.ReflectionHelpers.getField<androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener>(pull, "mListener").onRefresh()
        org.robolectric.util.ReflectionHelpers.getField<org.robolectric.android.controller.ActivityController<*>>(
            org.robolectric.shadow.api.Shadow.extract(now), "controller").pause().stop().destroy()
        AppRun.idle(3000)
    }

    @Test
    fun educationTitlesAndATitlesPoints() {
        val titles = PortalRun.open(data(""""education": [{"ElementId": "ED-1", "ElementKey": "EDK-1", "DisplayName": "Pneumonia: care at home",
            "TitleAssignedAt": "2026-12-12T09:00:00-0600", "ChildEducationElements": [{"ElementId": "ED-1-1", "ElementKey": "EDK-1^1", "DisplayName": "Antibiotics",
              "ChildEducationElements": [{"ElementId": "ED-1-1-1", "ElementKey": "EDK-1^1^1", "DisplayName": "Finish all of your antibiotics."},
                                         {"ElementId": "ED-1-1-2", "ElementKey": "EDK-1^1^2", "DisplayName": "Drink plenty of fluids."}]}]},
            {"ElementId": "ED-2", "ElementKey": "EDK-2", "DisplayName": "Breathing exercises", "TitleAssignedAt": "2026-12-11T09:00:00-0600", "ChildEducationElements": []},
            {"ElementId": "ED-3", "ElementKey": "EDK-3", "DisplayName": "Hand washing", "IsTitleComplete": true, "TitleAssignedAt": "2026-12-10T09:00:00-0600", "ChildEducationElements": []}]"""), "Education")
        // Each row is as high as its title: all three show on the one screen.
        AppRun.assertShows(titles, "Breathing exercises", "Hand washing")
        // The title's book counts its two points (their pages are the portal's web content).
        AppRun.assertShows(tap(titles, "Pneumonia: care at home"), "Page 1 of 2")
    }

    @Test
    fun aTitlesBookShowsItsPageAgainWhenTheScreenIsMadeAnew() {
        val titles = PortalRun.open(data(""""education": [{"ElementId": "ED-1", "ElementKey": "EDK-1", "DisplayName": "Pneumonia: care at home",
            "TitleAssignedAt": "2026-12-12T09:00:00-0600", "ChildEducationElements": [{"ElementId": "ED-1-1", "ElementKey": "EDK-1^1", "DisplayName": "Antibiotics",
              "ChildEducationElements": [{"ElementId": "ED-1-1-1", "ElementKey": "EDK-1^1^1", "DisplayName": "Finish all of your antibiotics."},
                                         {"ElementId": "ED-1-1-2", "ElementKey": "EDK-1^1^2", "DisplayName": "Drink plenty of fluids."}]}]}]"""), "Education")
        val book = tap(titles, "Pneumonia: care at home")
        // As when the device turns: the screen is made anew and its book comes back on its page.
        val screen = org.robolectric.util.ReflectionHelpers.getField<org.robolectric.android.controller.ActivityController<*>>(
            org.robolectric.shadow.api.Shadow.extract(book), "controller").recreate()
        AppRun.idle(3000)
        AppRun.assertShows(screen.get(), "Page 1 of 2")
    }

    @Test
    fun theStaysProblemsAndMedications() {
        val main = AppRun.signIn(PortalRun.USER, PortalRun.PASSWORD, data(stay))
        AppRun.assertShows(tap(launch(main, "epichttp://mychartnowhome"), "Problems"), "Community-acquired pneumonia")
        val medications = tap(launch(main, "epichttp://mychartnowhome"), "Medications")
        AppRun.assertShows(medications, "Ceftriaxone 1 g")
        // The medications, drilled into in the stay's screen, show its bar again (the stay hides it for its own toolbar).
        org.junit.Assert.assertTrue((medications as androidx.appcompat.app.AppCompatActivity).supportActionBar!!.isShowing)
    }

    @Test
    fun theStaysLinkedMedicationsEachShowTheirOwnAfterScrolling() {
        val groups = (1..16).joinToString(",") { """{"OrderLinkType": "2", "LinkedMedications": [{"Name": "Heparin $it", "ID": "H$it"}, {"Name": "Enoxaparin $it", "ID": "E$it"}]}""" }
        val main = AppRun.signIn(PortalRun.USER, PortalRun.PASSWORD, data("""$encounter, "encounterMedications": {"LinkedMedications": [$groups]}"""))
        val medications = tap(launch(main, "epichttp://mychartnowhome"), "Medications")
        val list = medications.findViewById<androidx.recyclerview.widget.RecyclerView>(com.brivitra.patientengagement.medications.R.id.wp_recyclerview)
        // Scrolled down group by group, the rows made for the first groups are used again for later ones.
        for (position in 1 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            AppRun.idle(200)
        }
        // Each linked row holds its own group's two medications, not another's left over.
        val rows = edu.alrizo.alrizo.Screens.views(medications).filter { it.id == com.brivitra.patientengagement.medications.R.id.wp_linked_cell_container }
        org.junit.Assert.assertTrue(rows.isNotEmpty() && rows.all { (it as android.view.ViewGroup).childCount == 2 })
        AppRun.assertShows(medications, "Heparin 16", "Enoxaparin 16")
    }
}

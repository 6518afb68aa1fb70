package edu.alrizo.alrizo.portal

import android.graphics.drawable.ColorDrawable
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import epic.mychart.android.library.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The health summary (allergies, immunizations with screenings, health issues, goals) and the care team. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalHealthSummaryTest {

    @Test
    fun healthSummaryListsAllergiesImmunizationsIssuesAndGoalsAndSavesGoals() {
        val data = PortalRun.data("""
            "allergies": [{"ID": "AL-1", "Name": "Penicillins", "Date": "2019-04-02", "Reactions": {"string": ["Hives"]}, "Type": "1"}],
            "immunizations": [{"Name": "Tdap", "ImmID": "IM-2", "Dates": {"dateTime": ["2021-03-22T00:00:00"]}}],
            "healthIssues": [{"ID": "HI-1", "Name": "Essential hypertension", "DateNoted": "2024-05-10"}],
            "screenings": [{"DisplayName": "Depression screening", "TemplateID": "SC-1", "Status": 0, "Type": 0}],
            "personalNotes": {"11": {"PersonalNoteList": ["Walk 30 minutes a day"]}},
            "careTeam": [{"ObjectID": "PRV-1", "Name": "Lena Ortiz, MD", "ProviderRoles": [{"Relationship": {"Value": "1", "Name": "Primary care provider"}}]},
                         {"ObjectID": "PRV-2", "Name": "Samuel Reyes, MD", "ProviderRoles": [{"Relationship": {"Value": "2", "Name": "Specialist"}}]}]""")
        val summary = PortalRun.open(data, "Health summary")
        AppRun.assertShows(summary, "Penicillins", "Hives")
        val tabs = summary.findViewById<TabLayout>(R.id.wp_healthsummary_tab_layout)
        // No tab's label breaks inside a word (at w320dp "Immunizations" stood as "Immunizati" over "ons").
        assertTrue((0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.wp_healthsumamry_tabbar_textview) }
            .all { label -> (0 until label.lineCount - 1).all { label.text[label.layout.getLineEnd(it) - 1].isWhitespace() } })
        // The selected tab's words show on the tab bar: their colour is not the bar's.
        val selected = tabs.getTabAt(tabs.selectedTabPosition)!!.customView!!.findViewById<TextView>(R.id.wp_healthsumamry_tabbar_textview)
        assertNotEquals((tabs.background as ColorDrawable).color, selected.currentTextColor)
        // An unselected tab's words read on the tab bar as it is drawn (its tint over the bar colour).
        val unselected = tabs.getTabAt(1)!!.customView!!.findViewById<TextView>(R.id.wp_healthsumamry_tabbar_textview)
        val strip = tabs.backgroundTintList?.defaultColor ?: (tabs.background as ColorDrawable).color
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(unselected.currentTextColor, strip) >= 4.5)
        tabs.getTabAt(1)!!.select()
        AppRun.idle(3000)
        AppRun.show("immunizations", summary)
        tabs.getTabAt(2)!!.select()
        AppRun.idle(3000)
        AppRun.assertShows(summary, "Essential hypertension", "Walk 30 minutes a day")
        // The goals show without the edit box's Save until Edit is tapped.
        assertFalse(AppRun.texts(summary).contains("Save"))
        AppRun.click(summary, "Edit")
        summary.findViewById<EditText>(R.id.wp_patient_goals_edit_box).setText("Walk 30 minutes a day\nSleep eight hours")
        AppRun.click(summary, "Save")
        AppRun.idle()
        val goals = PortalRun.patient().getJSONObject("personalNotes").getJSONObject("11").getJSONArray("PersonalNoteList")
        assertEquals("Sleep eight hours", goals.getString(1))

        // The care team, from the same menu, lists both providers.
        AppRun.click(AppRun.main.get(), "Care team")
        val careTeam = PortalRun.next(AppRun.main.get())
        AppRun.assertShows(careTeam, "Lena Ortiz, MD", "Primary care provider", "Samuel Reyes, MD", "Specialist")
        // One column on a phone: a provider's row is as wide as the list, so the names don't break mid-word.
        val name = edu.alrizo.alrizo.Screens.views(careTeam).first { it is android.widget.TextView && it.text == "Samuel Reyes, MD" }
        assertEquals(careTeam.findViewById<android.view.View>(R.id.wp_careteam_providerlist_recyclerview).width, (name.parent as android.view.View).width)
        // The menu's Immunizations opens the portal's immunizations.
        AppRun.click(AppRun.main.get(), "Immunizations")
        AppRun.assertShows(PortalRun.next(AppRun.main.get()), "Tdap")
    }

    @Test
    fun aHealthIssueWithAnEmptyStatusIsListed() {
        val data = PortalRun.data("""
            "healthIssues": [{"ID": "HI-1", "Name": "Essential hypertension", "DateNoted": "2024-05-10", "Status": ""},
                             {"ID": "HI-2", "Name": "Seasonal allergic rhinitis", "DateNoted": "2023-04-01"}]""")
        val summary = PortalRun.open(data, "Health summary")
        summary.findViewById<TabLayout>(R.id.wp_healthsummary_tab_layout).getTabAt(2)!!.select()
        AppRun.idle(3000)
        AppRun.assertShows(summary, "Essential hypertension", "Seasonal allergic rhinitis")
    }

    @Test
    fun clearedGoalsDoNotComeBackWhenAddingGoals() {
        val data = PortalRun.data("""
            "healthIssues": [{"ID": "HI-1", "Name": "Essential hypertension", "DateNoted": "2024-05-10"}],
            "personalNotes": {"11": {"PersonalNoteList": ["Walk 30 minutes a day"]}}""")
        val summary = PortalRun.open(data, "Health summary")
        summary.findViewById<TabLayout>(R.id.wp_healthsummary_tab_layout).getTabAt(2)!!.select()
        AppRun.idle(3000)
        AppRun.click(summary, "Edit")
        val box = summary.findViewById<EditText>(R.id.wp_patient_goals_edit_box)
        box.setText("")
        AppRun.click(summary, "Save")
        AppRun.idle()
        // All goals are gone; adding goals starts from an empty box.
        summary.findViewById<android.view.View>(R.id.wp_add_patient_goals).performClick()
        AppRun.idle()
        assertEquals("", box.text.toString())
    }
}

/*
 * Robolectric tests that sign in, open the account menu, and follow its items to the profile,
 * feedback, report-a-bug and about screens. data() builds a JSON data file through TestData with
 * one user, one patient, a two-item account menu and two application string values.
 * openFromAccount signs in, picks the account toolbar item and taps a menu entry, then returns the
 * account screen so each test can wait for the screen it expects. The tests check shown text,
 * colour contrast, the feedback the server records, and the intents started for the store page and
 * the licence.
 */
package edu.alrizo.alrizo

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import android.widget.EditText
import com.alrizo.patient.R
import edu.alrizo.alrizo.activity.profile.AboutActivity
import edu.alrizo.alrizo.activity.profile.ReportBugActivity
import edu.alrizo.alrizo.activity.profile.SendFeedbackActivity
import edu.alrizo.alrizo.ui.account.AccountActivity
import edu.alrizo.alrizo.ui.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Feedback, profile and about from the start, on its own small data file or the shipped one
 * (whose account menu holds About): the screen the app's own way opens, its data, its write.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileFeedbackAboutTest {

    /** The user and patient; the account menu's Profile and Send feedback; the application's help and feedback values. */
    private fun data(vararg more: String) = TestData.data(TestData.user("P4471902"),
        listOf(TestData.patient("P4471902", "Jordan", "Avery", 42)),
        """"navigation": {${TestData.navigation("PATIENT", emptyList(), listOf(TestData.item("Profile", "profile"), TestData.item("Send feedback", "sendfeedback")))}}""",
        """"application": {"stringValues": [{"Key": "ONLINESERVICESASSISTANT", "Value": "507-555-0100"},
            {"Key": "APPFEEDBACK", "Value": "https://feedback.example/app"}]}""", *more)

    /** Signs in from the start and opens the account menu's item. */
    private fun openFromAccount(data: File, item: String): Activity {
        // ContentScreens.start signs in as TestData.USER on the given file and returns the main
        // screen, whose toolbar menu must already hold the account item found next.
        val main = ContentScreens.start(data, TestData.USER)
        // Calls onOptionsItemSelected directly with the item looked up by id, the same path a tap
        // on the toolbar takes.
        main.onOptionsItemSelected(main.toolbar.menu.findItem(R.id.patient_account))
        val account = ContentScreens.next(main, AccountActivity::class.java)
        // Returns the account screen, not what the tap opened, so each caller names the class it
        // expects to follow.
        ContentScreens.click(account, item)
        return account
    }

    @Test
    fun theProfileListsItsActionsAndAReportedBugIsPostedToTheApplicationService() {
        // The "Profile" entry leads to ProfileActivity, which shows the patient's first name and
        // the sign-out label.
        val profile = ContentScreens.next(openFromAccount(data(), "Profile"), ProfileActivity::class.java)
        ContentScreens.shows(profile, "Jordan", profile.getString(R.string.fragment_profile_sign_out))
        ContentScreens.click(profile, profile.getString(R.string.fragment_profile_send_us_feedback))
        val feedback = ContentScreens.next(profile, SendFeedbackActivity::class.java)
        // The phone number is the ONLINESERVICESASSISTANT value from data().
        ContentScreens.shows(feedback, "507-555-0100")
        ContentScreens.click(feedback, feedback.getString(R.string.cell_profile_send_us_feedback_report_a_bug_text))
        val report = ContentScreens.next(feedback, ReportBugActivity::class.java)
        assertEquals(report.getString(R.string.cell_profile_send_us_feedback_report_a_bug_text), report.title.toString())
        val send = report.findViewById<View>(R.id.fragment_profile_give_product_feedback_send_feedback_cardview)
        // Send feedback reads as a button: its words stand out from its colour, which stands out from the screen.
        val words = (send as ViewGroup).getChildAt(0) as TextView
        val button = (send as androidx.cardview.widget.CardView).cardBackgroundColor.defaultColor
        // A ratio of at least 4.5 between text and background is the usual contrast minimum for
        // normal text, and 3.0 the minimum for a control against its surroundings;
        // calculateContrast gives ratios from 1 to 21.
        assertTrue(ColorUtils.calculateContrast(words.currentTextColor, button) >= 4.5 && ColorUtils.calculateContrast(button, report.getColor(R.color.white)) >= 3.0)
        // The form's own check refuses an empty message.
        send.performClick()
        ContentScreens.shows(report, "Please enter some feedback before submitting.")
        // The server's feedback array is still empty, so the refusal happened on the device before
        // any post.
        assertEquals(0, ContentScreens.server.record().array("feedback").length())
        report.findViewById<EditText>(R.id.fragment_profile_give_product_feedback_tell_us_more_subtitle).setText("The map froze on floor two.")
        send.performClick()
        // optJSONObject(0) is null while the array is empty, so await keeps polling until the
        // first post arrives.
        val sent = AppRun.await("no feedback reached the server") { ContentScreens.server.record().array("feedback").optJSONObject(0) }
        // The post carries the signed-in user's e-mail, the typed message, the user id, and the
        // patient's first and last name joined.
        assertEquals(listOf(TestData.USER, "The map froze on floor two.", "7D3E", "Jordan Avery"),
            listOf("Email", "Message", "UserId", "UserDisplayName").map { sent.getString(it) })
        // takeIf turns false into null, so await waits until the form is finishing.
        AppRun.await("the form did not close") { report.isFinishing.takeIf { it } }
    }

    @Test
    fun sendFeedbackFromTheAccountMenuOpensTheFeedbackScreenWhoseRatingOpensTheStorePage() {
        // The account menu's "Send feedback" goes straight to SendFeedbackActivity without passing
        // through the profile.
        val feedback = ContentScreens.next(openFromAccount(data(), "Send feedback"), SendFeedbackActivity::class.java)
        ContentScreens.click(feedback, feedback.getString(R.string.cell_profile_send_us_feedback_rate_this_app_text))
        val store = AppRun.await("no store page opened") { shadowOf(feedback).nextStartedActivity }
        // The rating opens a market URI built from the app's own package name.
        assertEquals("market://details?id=${feedback.packageName}", store.dataString)
    }

    @Test
    fun aboutFromTheAccountMenuShowsTheVersionAndOpensTheLicence() {
        // Uses the shipped data because the menu built by data() has no About entry.
        val about = ContentScreens.next(openFromAccount(StandIn.shippedData, "About"), AboutActivity::class.java)
        ContentScreens.shows(about, "14.0", "20250930")
        ContentScreens.click(about, about.getString(R.string.fragment_about_end_user_license_agreement))
        // Drains every started intent and keeps the first one that carries a URI, passing over any
        // started without one.
        val opened = AppRun.await("no page opened") { generateSequence { shadowOf(about).nextStartedActivity }.firstOrNull { it.data != null } }
        assertEquals(Urls.WebsiteUrl.get(Urls.WebsiteUrl.TERMS_OF_USE), opened.dataString)
    }
}

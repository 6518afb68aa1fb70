package edu.alrizo.alrizo

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.alrizo.patient.R
import edu.alrizo.alrizo.activity.profile.AboutActivity
import edu.alrizo.alrizo.activity.profile.ReportBugActivity
import edu.alrizo.alrizo.activity.profile.SendFeedbackActivity
import edu.alrizo.alrizo.ui.account.AccountActivity
import edu.alrizo.alrizo.ui.feedback.UserFeedbackActivity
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
 * Job 36 (feedback, profile, about) from the start, on its own small data file or the shipped one
 * (whose account menu holds Send feedback and About): the screen the app's own way opens, its data, its write.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExpiryFeedbackJobsTest {

    /** The user and patient; the account menu's Profile; the application's help and feedback values. */
    private fun data(vararg more: String) = TestData.data(TestData.user("P4471902"),
        listOf(TestData.patient("P4471902", "Jordan", "Avery", 42)),
        """"navigation": {${TestData.navigation("PATIENT", emptyList(), listOf(TestData.item("Profile", "profile")))}}""",
        """"application": {"stringValues": [{"Key": "ONLINESERVICESASSISTANT", "Value": "507-555-0100"},
            {"Key": "APPFEEDBACK", "Value": "https://feedback.example/app"}]}""", *more)

    /** Signs in from the start and opens the account menu's item. */
    private fun openFromAccount(data: File, item: String): Activity {
        val main = ContentScreens.start(data, TestData.USER)
        main.onOptionsItemSelected(main.toolbar.menu.findItem(R.id.patient_account))
        val account = ContentScreens.next(main, AccountActivity::class.java)
        ContentScreens.click(account, item)
        return account
    }

    @Test
    fun theProfileListsItsActionsAndAReportedBugIsPostedToTheApplicationService() {
        val profile = ContentScreens.next(openFromAccount(data(), "Profile"), ProfileActivity::class.java)
        ContentScreens.shows(profile, "Jordan", profile.getString(R.string.fragment_profile_sign_out))
        ContentScreens.click(profile, profile.getString(R.string.fragment_profile_send_us_feedback))
        val feedback = ContentScreens.next(profile, SendFeedbackActivity::class.java)
        ContentScreens.shows(feedback, "507-555-0100")
        ContentScreens.click(feedback, feedback.getString(R.string.cell_profile_send_us_feedback_report_a_bug_text))
        val report = ContentScreens.next(feedback, ReportBugActivity::class.java)
        val send = report.findViewById<View>(R.id.fragment_profile_give_product_feedback_send_feedback_cardview)
        // The form's own check refuses an empty message.
        send.performClick()
        ContentScreens.shows(report, "Please enter some feedback before submitting.")
        assertEquals(0, ContentScreens.server.record().array("feedback").length())
        report.findViewById<EditText>(R.id.fragment_profile_give_product_feedback_tell_us_more_subtitle).setText("The map froze on floor two.")
        send.performClick()
        val sent = AppRun.await("no feedback reached the server") { ContentScreens.server.record().array("feedback").optJSONObject(0) }
        assertEquals(listOf(TestData.USER, "The map froze on floor two.", "7D3E", "Jordan Avery"),
            listOf("Email", "Message", "UserId", "UserDisplayName").map { sent.getString(it) })
        AppRun.await("the form did not close") { report.isFinishing.takeIf { it } }
    }

    @Test
    fun ratingTheAppFromTheAccountMenuClosesThePanelWithTheRatingAsItsResult() {
        val rating = ContentScreens.next(openFromAccount(StandIn.shippedData, "Send feedback"), UserFeedbackActivity::class.java)
        val stars = rating.findViewById<View>(R.id.rating_view)
        // The fourth star is tapped (five stars of 40 px, 10 px apart, centred in the view).
        val x = stars.width / 2 - 120 + 3 * 50 + 20f
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, stars.height / 2f, 0)) }
        rating.findViewById<View>(R.id.rating_done_button).performClick()
        AppRun.await("no rating was handed back") { shadowOf(rating).resultIntent }
        assertEquals(4, shadowOf(rating).resultCode)
        assertEquals(4, shadowOf(rating).resultIntent.getIntExtra("USER_RATING", 0))
        AppRun.await("the panel did not close") { rating.isFinishing.takeIf { it } }
    }

    @Test
    fun aboutFromTheAccountMenuShowsTheVersionAndOpensTheLicence() {
        val about = ContentScreens.next(openFromAccount(StandIn.shippedData, "About"), AboutActivity::class.java)
        ContentScreens.shows(about, "14.0", "20250930")
        ContentScreens.click(about, about.getString(R.string.fragment_about_end_user_license_agreement))
        val opened = AppRun.await("no page opened") { generateSequence { shadowOf(about).nextStartedActivity }.firstOrNull { it.data != null } }
        assertEquals(Urls.WebsiteUrl.get(Urls.WebsiteUrl.TERMS_OF_USE), opened.dataString)
    }
}

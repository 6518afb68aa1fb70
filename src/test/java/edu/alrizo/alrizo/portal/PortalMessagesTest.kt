package edu.alrizo.alrizo.portal

import android.app.Activity
import android.os.Bundle
import android.os.Parcel
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.alrizo.patient.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.StandIn
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

/** The portal's messages from the app's messages tab: the inbox, a message with its attachment and reply, a new message sent, a message's task. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalMessagesTest {

    /** The portal screen that the screen started (the run's started screens are read in order). */
    private fun opened(from: Activity): Activity {
        val intent = AppRun.await("no portal screen opened") {
            generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className?.startsWith("epic.") == true }
        }
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        AppRun.idle(3000)
        println("== Screen ${screen.javaClass.simpleName}: ${AppRun.texts(screen)}")
        return screen
    }

    @Test
    fun inboxMessageAndANewMessageSent() {
        // The shipped data, with the patient allowed to ask medical questions.
        val data = JSONObject(StandIn.shippedData.readText())
        data.getJSONObject("portal").getJSONObject("7D3E9A12-4B6C-4F1E-8A2D-5C9B0E7F3A61").getJSONArray("PatientAccesses")
            .getJSONObject(0).getJSONObject("FeatureInformation").getJSONArray("EnabledFeatures").put("MEDICALADVICE")
        // The flu shot message asks for the patient's questionnaire.
        data.getJSONObject("portal").getJSONArray("patients").getJSONObject(0).getJSONArray("messages").getJSONObject(1).put("HasIncompleteTask", true)
            .put("MessageTask", JSONArray().put(JSONObject("""{"Name": "Depression screening", "ObjectID": "Q-PHQ2", "Type": 2, "IsCompleted": false}""")))
        val main = AppRun.signIn("jordan.avery@example.org", "Harbor-Light-42", StandIn.data(data.toString()))
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.messages_screen
        AppRun.await("the messages tab has no View all") { AppRun.texts(main).contains("View all messages").takeIf { it } }
        AppRun.click(main, "View all messages")
        val inbox = PortalRun.next(main)
        AppRun.assertShows(inbox, "Your lipid panel results", "Lena Ortiz, MD", "Flu shot clinic")
        // An inbox row reads its sender, its subject, then its body.
        val row = AppRun.await("the inbox shows no row") { inbox.findViewById<View>(epic.mychart.android.library.R.id.wp_from_view)?.parent as? View }
        val (from, subject, body) = listOf(epic.mychart.android.library.R.id.wp_from_view, epic.mychart.android.library.R.id.wp_subject_view,
            epic.mychart.android.library.R.id.wp_body_view).map { row.findViewById<View>(it).top }
        assertTrue("$from $subject $body", from < subject && subject < body)

        val newMessage = inbox.findViewById<View>(epic.mychart.android.library.R.id.wp_message_new)
        assertEquals(inbox.getString(epic.mychart.android.library.R.string.wp_compose_title), newMessage.contentDescription)
        newMessage.performClick()
        AppRun.idle()
        val compose = opened(inbox)
        val page = PortalRun.page(compose)
        assertTrue(page, page.contains("Lena Ortiz, MD"))
        val action = Regex("<form method=\"post\" action=\"([^\"]*)\"").find(page)!!.groupValues[1]
        PortalRun.submit(compose, action, "to=PRV-1207&subject=Diet+question&body=Is+oatmeal+a+good+breakfast%3F")
        val sent = PortalRun.patient().getJSONArray("messages").let { it.getJSONObject(it.length() - 1) }
        assertEquals("2", sent.getString("folder"))
        assertEquals("Is oatmeal a good breakfast?", sent.getString("Body"))
        assertEquals("Lena Ortiz, MD", sent.getJSONObject("To").getString("Name"))

        // A message of the inbox opens, is read, and shows its body and its attachment.
        AppRun.click(inbox, "Your lipid panel results")
        AppRun.await("the message was not opened") { PortalRun.patient().getJSONArray("messages").getJSONObject(0).optBoolean("Read").takeIf { it } }
        AppRun.await("the message shows no body or attachment", 10) {
            AppRun.texts(inbox).containsAll(listOf(PortalRun.patient().getJSONArray("messages").getJSONObject(0).getString("Body"),
                inbox.getString(epic.mychart.android.library.R.string.wp_message_body_load_attachments_count, "1"))).takeIf { it }
        }
        AppRun.show("portal-message", inbox)
        // Its links take the palette's link colour, which reads on the white page (Material's teal, 1.8:1, did not).
        val text = edu.alrizo.alrizo.Screens.views(inbox).first { it is android.widget.TextView && it.text.toString() == PortalRun.patient().getJSONArray("messages").getJSONObject(0).getString("Body") }
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast((text as android.widget.TextView).linkTextColors.defaultColor, android.graphics.Color.WHITE) >= 4.5)

        // Reply opens the message's conversation, to its recipient by name (the patient, as the portal names the inbox's).
        inbox.findViewById<View>(epic.mychart.android.library.R.id.wp_message_reply).run { assertEquals("Reply", contentDescription); performClick() }
        val reply = opened(inbox)
        assertEquals("Jordan Avery", reply.intent.getStringExtra("extras_to_name"))
        assertTrue(PortalRun.address(reply), PortalRun.address(reply).contains("id=MSG-30017"))
        // The conversation shows the original, the reply goes to its sender and is recorded in it: the conversation shows it then.
        val conversation = PortalRun.page(reply)
        assertTrue(conversation, conversation.contains("LDL is a little high") && conversation.contains("<select name=\"to\"><option value=\"PRV-1207\">Lena Ortiz, MD</option></select>"))
        PortalRun.submit(reply, Regex("<form method=\"post\" action=\"([^\"]*)\"").find(conversation)!!.groupValues[1], "to=PRV-1207&subject=Lipids&body=Can+I+try+diet+first%3F")
        val replied = PortalRun.patient().getJSONArray("messages").let { it.getJSONObject(it.length() - 1) }
        assertEquals("MSG-30017" to "Lena Ortiz, MD", replied.getString("conversation") to replied.getJSONObject("To").getString("Name"))
        inbox.findViewById<View>(epic.mychart.android.library.R.id.wp_message_reply).performClick()
        assertTrue(PortalRun.page(opened(inbox)).contains("Can I try diet first?"))

        // A message's task: its questionnaire, answered in the portal's page, is recorded and the task completed.
        inbox.onBackPressed()
        AppRun.click(inbox, "Flu shot clinic")
        AppRun.await("the message shows no task", 10) { AppRun.texts(inbox).contains("This message has a task for you").takeIf { it } }
        AppRun.click(inbox, "Answer questions")
        val task = opened(inbox)
        val questions = PortalRun.page(task)
        assertTrue(questions, questions.contains("Feeling down, depressed, or hopeless?"))
        PortalRun.submit(task, Regex("<form method=\"post\" action=\"([^\"]*)\"").find(questions)!!.groupValues[1], "questionnaire=Q-PHQ2&interest=Not+at+all&mood=Several+days")
        assertEquals("Several days", PortalRun.patient().getJSONArray("questionnaires").getJSONObject(0).getJSONObject("answers").getString("mood"))
        assertTrue(PortalRun.patient().getJSONArray("messages").getJSONObject(1).getJSONArray("MessageTask").getJSONObject(0).getBoolean("IsCompleted"))
    }

    @Test
    fun aMessageWithAnAttachmentStaysOpenWhenTheUserLeavesTheApp() {
        val main = AppRun.signIn("jordan.avery@example.org", "Harbor-Light-42")
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.messages_screen
        AppRun.await("the messages tab has no View all") { AppRun.texts(main).contains("View all messages").takeIf { it } }
        AppRun.click(main, "View all messages")
        val inbox = PortalRun.next(main)
        AppRun.click(inbox, "Your lipid panel results")
        AppRun.await("the message shows no attachment", 10) {
            AppRun.texts(inbox).contains(inbox.getString(epic.mychart.android.library.R.string.wp_message_body_load_attachments_count, "1")).takeIf { it }
        }
        // The user leaves the app: the screen stops and its saved state goes to the system in a parcel.
        val state = Bundle()
        ReflectionHelpers.getField<ActivityController<*>>(Shadow.extract(inbox), "controller").pause().stop().saveInstanceState(state)
        Parcel.obtain().run { writeBundle(state); recycle() }
    }
}

package edu.alrizo.alrizo

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.startup.InitializationProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.task.LoginAsyncTask
import edu.alrizo.alrizo.ui.login.AuthHelper
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.ui.splash.SplashActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.StandInServer
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Drives a run of the app the way its user does: the program's start signed in as the data's user, what a
 * screen shows (views, Compose content and the dialog on top), a tap on a text, the screen a tap opens.
 */
object Screens {

    /** The program's start (Application, splash, main navigation) on the data file given, signed in as the user. */
    fun startSignedIn(data: File, userName: String, password: String): Pair<StandInServer, MainNavigationActivity> {
        HostKeyStore.install()
        val server = StandIn.start(data)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.alrizo.patient.androidx-startup")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = until("the splash opens the main navigation") { shadowOf(splash).nextStartedActivity }
        val main = Robolectric.buildActivity(MainNavigationActivity::class.java, next).setup().get()
        signIn(main, userName, password)
        return server to main
    }

    /**
     * Signs in as the sign-in screen does: the sign-in client's interactive request for the user, then the
     * app's LoginAsyncTask with its token, the identity and its first account handed to the main navigation.
     */
    fun signIn(main: MainNavigationActivity, userName: String, password: String) {
        StandIn.signInAs(userName, password)
        var token: String? = null
        var asking = false
        val listener = object : AuthHelper.AuthenticationListener {
            override fun canceled() = fail("sign-in canceled")
            // The client is made on the first request, which reports it as not ready: the screen asks again.
            override fun failed(exception: Exception) { asking = false }
            override fun successful(accessToken: String?) { token = accessToken }
        }
        val accessToken = until("a token for $userName") {
            if (token == null && !asking) {
                asking = true
                AuthHelper.getAccessTokenWithPrompt(main, listener)
            }
            token
        }
        var identity: Identity? = null
        thread { identity = runBlocking { LoginAsyncTask(main, accessToken).run() }?.identity }
        val signedIn = until("the identity of $userName") { identity }
        main.currentIdentity = signedIn
        main.currentPatient = signedIn.accounts!!.first()
        idle()
    }

    /** Runs the main thread's due work, letting a little time pass. */
    fun idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }

    /** The value once it is there (not null or false), running the main thread meanwhile; fails after 20 seconds. */
    fun <T> until(what: String, value: () -> T?): T = until({ what }, value)

    private fun <T> until(what: () -> String, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            idle()
            val current = value()
            if (current != null && current != false) return current
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for ${what()}")
            Thread.sleep(50)
        }
    }

    /** The screen that the activity started last of the class named, set up. */
    fun <A : Activity> opened(from: Activity, screen: Class<A>): A {
        val intent = until("${screen.simpleName} to open") {
            generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
        }
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** The texts the screen shows, after waiting for one of them. */
    fun shown(activity: Activity, text: String): List<String> = until({ "\"$text\" on ${activity.javaClass.simpleName}, which shows ${texts(activity)}" }) {
        texts(activity).takeIf { all -> all.any { it.contains(text) } }
    }

    /** The texts the screen shows: its views, its Compose content and the dialog over it. */
    fun texts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        roots(activity).forEach { collect(it) { view -> if (view is TextView) texts += view.text.toString() } }
        roots(activity).forEach { root -> composeNodes(root).forEach { node -> texts += nodeTexts(node) } }
        return texts.filter { it.isNotBlank() }
    }

    /** The screen's views, shown or not (a web page stays hidden until the host has loaded it). */
    fun views(activity: Activity): List<View> = mutableListOf<View>().also { views ->
        fun all(view: View) { views += view; if (view is ViewGroup) for (i in 0 until view.childCount) all(view.getChildAt(i)) }
        roots(activity).forEach(::all)
    }

    /** Taps the text: the Compose element that handles the tap, or the view (or the nearest clickable view around it). */
    fun tap(activity: Activity, text: String) {
        shown(activity, text)
        for (root in roots(activity)) {
            composeNodes(root).firstOrNull { text in nodeTexts(it) }?.let { node ->
                var at: SemanticsNode? = node
                while (at != null && at.config.getOrNull(SemanticsActions.OnClick) == null) at = at.parent
                at?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() ?: fail("\"$text\" takes no tap")
                idle()
                return
            }
            var found: View? = null
            collect(root) { if (found == null && it is TextView && it.text.toString() == text) found = it }
            var view = found
            while (view != null && !view.isClickable) view = view.parent as? View
            if (view != null) {
                view.performClick()
                idle()
                return
            }
        }
        fail("no \"$text\" to tap on ${activity.javaClass.simpleName}")
    }

    private fun roots(activity: Activity): List<View> =
        listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, activity.window.decorView)

    private fun collect(view: View, visit: (View) -> Unit) {
        if (view.visibility != View.VISIBLE) return
        visit(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), visit)
    }

    private fun composeNodes(root: View): List<SemanticsNode> {
        val nodes = mutableListOf<SemanticsNode>()
        collect(root) { if (it is ViewRootForTest) nodes += it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
        return nodes
    }

    private fun nodeTexts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
}

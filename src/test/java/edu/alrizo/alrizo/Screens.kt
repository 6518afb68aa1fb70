package edu.alrizo.alrizo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.task.LoginAsyncTask
import edu.alrizo.alrizo.ui.login.AuthHelper
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import java.io.File
import kotlin.concurrent.thread

/**
 * What the account and health record tests add to AppRun: the start signed in on a data file, the
 * screen a tap opens, waiting for a screen's text, a later sign-in in the same run.
 */
object Screens {

    /** The program's start on the data file, signed in as the data's user (AppRun.signIn). */
    fun startSignedIn(data: File, userName: String, password: String): Pair<StandInServer, MainNavigationActivity> =
        AppRun.signIn(userName, password, data).let { AppRun.server to it }

    /**
     * Signs in again in the same run, as the sign-in screen does: the sign-in client's interactive request
     * for the user, then the app's LoginAsyncTask with its token.
     */
    fun signIn(main: MainNavigationActivity, userName: String, password: String): Identity {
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
        return until("the identity of $userName") { identity }
    }

    /** The value once it is there (not null or false), running the main thread meanwhile. */
    fun <T> until(what: String, value: () -> T?): T = AppRun.await("timed out waiting for $what") { value()?.takeIf { it != false } }

    /** The screen of the class that the activity started (the first such since the last look), set up. */
    fun <A : Activity> opened(from: Activity, screen: Class<A>): A {
        val intent = until("${screen.simpleName} to open") {
            generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
        }
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** The texts the screen shows, once one of them holds the text. */
    fun shown(activity: Activity, text: String): List<String> = try {
        AppRun.await("") { AppRun.texts(activity).takeIf { all -> all.any { text in it } } }
    } catch (e: AssertionError) {
        throw AssertionError("\"$text\" is not on ${activity.javaClass.simpleName}, which shows ${AppRun.texts(activity)}")
    }

    /** Taps the text once the screen shows it. */
    fun tap(activity: Activity, text: String) {
        shown(activity, text)
        AppRun.click(activity, text)
    }

    /** The screen's views (and the dialog's), shown or not: a web page stays hidden until the host has loaded it. */
    /** The view's top in the window. */
    fun top(view: View): Int = IntArray(2).also { view.getLocationInWindow(it) }[1]

    fun views(activity: Activity): List<View> = mutableListOf<View>().also { views ->
        fun all(view: View) { views += view; if (view is ViewGroup) for (i in 0 until view.childCount) all(view.getChildAt(i)) }
        listOfNotNull(ShadowDialog.getLatestDialog()?.window?.decorView, activity.window.decorView).forEach(::all)
    }

    /** How many pixels where the Compose text stands are dark (drawn in a colour that shows on the white surface). */
    fun darkPixels(screen: Activity, text: String): Int {
        val (root, node) = views(screen).filterIsInstance<ViewRootForTest>().firstNotNullOf { root ->
            generateSequence(listOf(AppRun.semantics(root))) { it.flatMap { n -> n.children }.ifEmpty { null } }.flatten()
                .firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }?.let { root to it }
        }
        val picture = Bitmap.createBitmap(root.view.width, root.view.height, Bitmap.Config.ARGB_8888).also { root.view.draw(Canvas(it)) }
        val bounds = node.boundsInRoot
        return (bounds.left.toInt() until bounds.right.toInt()).sumOf { x ->
            (bounds.top.toInt() until bounds.bottom.toInt()).count { y -> Color.red(picture.getPixel(x, y)) < 128 }
        }
    }
}

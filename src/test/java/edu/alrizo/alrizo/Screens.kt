package edu.alrizo.alrizo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.startup.InitializationProvider
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.ui.splash.SplashActivity
import edu.alrizo.alrizo.utility.authentication.AuthState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.StandInServer
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Drives the app's screens in a test: the start (Application, splash, main navigation) signed in as a
 * data file's user, the screens it opens next, and what they show (views' and Compose texts).
 */
object Screens {
    lateinit var server: StandInServer

    /** The app from its start on the data file, signed in as the user: its main navigation. */
    fun start(dataFile: File, userName: String): MainNavigationActivity {
        HostKeyStore.install()
        server = StandIn.start(dataFile)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.alrizo.patient.androidx-startup")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val main = next(splash, MainNavigationActivity::class.java)
        // The signed-in state as the sign-in leaves it: the identity the service details for the user's token, its first patient.
        val token = server.record().issue(userName, "app").value
        val detail = runBlocking { RepositoryProvider.identityRepository.detail(token, userName, null) }
        val identity = (detail as ResponseData.Success).value.identity!!
        (main.application as AlriZoApplication).authenticationManager.setAuthState(AuthState.AUTHENTICATED)
        main.identityManager.updateIdentity(identity)
        main.identityManager.updatePatient(identity.accounts!!.first())
        main.getSharedViewModel().updateAppBar()
        idle()
        // The sign-in screen the start asked for before (its stand-in is the state above).
        while (shadowOf(main).nextStartedActivity != null) continue
        return main
    }

    /** Lets the main looper and the app's background work run for a while. */
    fun idle(millis: Long = 500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(25)
        }
        ShadowLooper.idleMainLooper()
    }

    /** Waits for the screen the activity starts next, which must be of the type, and creates it. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = started(from)
        assertTrue("${from.javaClass.simpleName} opened ${intent.component?.className}, not ${type.simpleName}", intent.component?.className == type.name)
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** Waits for the intent of the next screen the activity (or the app) starts. */
    fun started(from: Activity): Intent {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            (shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)?.let { return it }
            idle(100)
        }
        fail("${from.javaClass.simpleName} opened no screen")
        throw AssertionError()
    }

    /** The texts the screen shows: its text views' and its Compose nodes'. */
    fun texts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewRootForTest) {
                view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).forEach { node ->
                    node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                }
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    /** Waits until the screen shows a text holding each of the values. */
    fun shows(activity: Activity, vararg values: String) {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            val texts = texts(activity)
            if (values.all { value -> texts.any { it.contains(value) } }) return
            idle(200)
        }
        fail("${activity.javaClass.simpleName} shows ${texts(activity)}, not all of ${values.toList()}")
    }

    /** Clicks what shows the text: the clickable view or Compose node around it. */
    fun click(activity: Activity, text: String) {
        shows(activity, text)
        fun clickIn(view: View): Boolean {
            if (view.visibility != View.VISIBLE) return false
            if (view is TextView && view.text.toString().contains(text)) {
                var target: View? = view
                while (target != null && !target.isClickable) target = target.parent as? View
                return (target ?: view).performClick()
            }
            if (view is ViewRootForTest) {
                val node = view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).firstOrNull { node ->
                    node.config.getOrNull(SemanticsActions.OnClick) != null &&
                        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.contains(text) }
                }
                if (node != null) return node.config[SemanticsActions.OnClick].action?.invoke() ?: false
            }
            return view is ViewGroup && (0 until view.childCount).any { clickIn(view.getChildAt(it)) }
        }
        assertTrue("nothing to click shows \"$text\"", clickIn(activity.window.decorView))
        idle()
    }
}

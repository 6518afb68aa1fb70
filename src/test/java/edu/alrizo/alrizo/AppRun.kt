package edu.alrizo.alrizo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.WorkManagerInitializer
import androidx.work.impl.WorkManagerImpl
import edu.alrizo.alrizo.ui.login.LoginActivity
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import epic.mychart.android.library.customobjects.MyChartManager
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager
import server.StandInServer
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The program's start for the tests and the start command: the Application, the launcher
 * (SplashActivity) and the main navigation it opens, then sign-in the app's own way (the home tab
 * asks for it on resume: LoginActivity, the sign-in client's stand-in, identity detail, the portal
 * login, the result back to the main navigation), against the stand-in server on a data file.
 */
object AppRun {
    lateinit var server: StandInServer
    lateinit var main: ActivityController<MainNavigationActivity>

    /**
     * Starts the server on the data file, then the app (its Application is created here: the tests of
     * this package load it lazily) up to its main navigation.
     */
    fun start(dataFile: File = StandIn.shippedData, print: Boolean = false): MainNavigationActivity {
        HostKeyStore.install()
        server = StandIn.start(dataFile)
        // A fresh process: the portal library's singleton (with its idle timer's activity callbacks)
        // belongs to an earlier test's Application, so the new one initializes the library again;
        // its web session queue starts empty, and FileProvider finds its roots (this test's files directory) anew.
        ReflectionHelpers.setStaticField(MyChartManager::class.java, "sMyChartManager", null)
        WebSessionManager.resetState()
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
        assertTrue(RuntimeEnvironment.getApplication() is AlriZoApplication)
        // The manifest's androidx.startup provider, which a device creates with the process. WorkManager's initializer runs
        // again for this Application, as in a new process; the others keep what the first test's run set up (the library
        // singletons they start live on through the run).
        val started = ReflectionHelpers.getStaticField<AppInitializer?>(AppInitializer::class.java, "sInstance")
        listOf(AppInitializer::class.java to "sInstance", WorkManagerImpl::class.java to "sDefaultInstance", WorkManagerImpl::class.java to "sDelegatedInstance")
            .forEach { (type, field) -> ReflectionHelpers.setStaticField(type, field, null) }
        if (started != null) ReflectionHelpers.getField<MutableMap<Class<*>, Any>>(AppInitializer.getInstance(RuntimeEnvironment.getApplication()), "mInitialized")
            .putAll(ReflectionHelpers.getField<Map<Class<*>, Any>>(started, "mInitialized").filterKeys { it != WorkManagerInitializer::class.java })
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.alrizo.patient.androidx-startup")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        if (print) show("1-splash", splash)
        // The splash's view model opens the main navigation after about a second, off the main thread.
        val next = await("the splash opened no screen") { shadowOf(splash).nextStartedActivity }
        assertEquals(MainNavigationActivity::class.java.name, next.component!!.className)
        main = Robolectric.buildActivity(MainNavigationActivity::class.java, next).setup()
        idle()
        if (print) show("2-main-navigation", main.get())
        return main.get()
    }

    /**
     * Starts the app and signs in as the user (the sign-in client's stand-in completes the
     * interactive request as that user); returns the main navigation once the login screen has
     * finished and its result has reached it. The device's state (permissions, settings) is set up
     * before the sign-in, once the Application is there.
     */
    @JvmOverloads
    fun signIn(userName: String?, password: String?, dataFile: File = StandIn.shippedData, print: Boolean = false, device: () -> Unit = {}): MainNavigationActivity {
        start(dataFile, print)
        device()
        val login = openLogin(userName, password)
        runCatching { await("the login screen did not finish") { login.isFinishing.takeIf { it } } }
            .onFailure { show("3-login", login); throw it }
        val result = shadowOf(login)
        main.get().let { shadowOf(it).receiveResult(loginRequest, result.resultCode, result.resultIntent) }
        // The login screen covered the main navigation: back in front, its tab resumes and loads for the user.
        main.pause().stop().restart().start().resume()
        idle()
        return main.get()
    }

    private lateinit var loginRequest: Intent

    /** The login screen that the main navigation opened, running as the user named. */
    fun openLogin(userName: String?, password: String?): LoginActivity {
        StandIn.signInAs(userName, password)
        val request = await("the main navigation asked for no sign-in") { shadowOf(main.get()).nextStartedActivityForResult }
        assertEquals(LoginActivity::class.java.name, request.intent.component!!.className)
        loginRequest = request.intent
        return Robolectric.buildActivity(LoginActivity::class.java, request.intent).setup().get()
    }

    /** The intent that started a screen of this class (the run's started screens are read in order). */
    fun started(screen: Class<out Activity>, seconds: Int = 20): Intent = await("${screen.simpleName} did not open", seconds) {
        generateSequence { shadowOf(main.get()).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
    }

    /** Runs the main looper (and lets the app's background work go on) until the value is there. */
    fun <T> await(failure: String, seconds: Int = 20, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError(failure)
    }

    /** Lets the main looper and the background work run for a while. */
    fun idle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
    }

    /** Prints the texts that the screen shows (views, Compose, an open dialog) and saves its picture under target/screens/. */
    fun show(name: String, activity: Activity): List<String> {
        val root = activity.window.decorView
        val texts = texts(activity)
        println("== Screen ${activity.javaClass.simpleName}")
        texts.forEach { println("   $it") }
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   picture: ${file.path}")
        return texts
    }

    /** The texts the screen shows now, with those of a dialog open over it. */
    fun texts(activity: Activity): List<String> = mutableListOf<String>().also { texts ->
        collect(activity.window.decorView, texts)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { collect(it.window!!.decorView, texts) }
    }

    fun assertShows(activity: Activity, vararg expected: String) {
        val texts = texts(activity).joinToString("\n")
        expected.forEach { assertTrue("the screen doesn't show \"$it\":\n$texts", texts.contains(it)) }
    }

    /** The screen shows the texts in this order (each where it first stands). */
    fun assertReads(activity: Activity, vararg texts: String) {
        val shown = AppRun.texts(activity)
        val at = texts.map { shown.indexOf(it) }
        assertTrue("the screen doesn't read ${texts.toList()} in order: $shown", at.none { it < 0 } && at == at.sorted())
    }

    /** Taps what shows the text (a view, or a Compose element that takes clicks), as a person would. */
    fun click(activity: Activity, text: String) {
        val root = activity.window.decorView
        if (!clickView(root, text) && !clickCompose(root, text)) throw AssertionError("nothing shows \"$text\" to tap")
        idle()
    }

    private fun clickView(view: View, text: String): Boolean {
        if (view.visibility != View.VISIBLE) return false
        if (view is TextView && view.text.toString() == text) {
            var target: View? = view
            while (target != null && !target.isClickable) target = target.parent as? View
            return (target ?: view).performClick()
        }
        return view is ViewGroup && (0 until view.childCount).any { clickView(view.getChildAt(it), text) }
    }

    private fun clickCompose(view: View, text: String): Boolean {
        if (view is ViewRootForTest) return clickNode(semantics(view), text)
        return view is ViewGroup && (0 until view.childCount).any { clickCompose(view.getChildAt(it), text) }
    }

    /** The Compose root's semantics, laid out first: nothing draws here, so new content is measured only when asked. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun semantics(root: ViewRootForTest): SemanticsNode = root.run { measureAndLayoutForTest(); semanticsOwner.unmergedRootSemanticsNode }

    private fun clickNode(node: SemanticsNode, text: String): Boolean {
        if (node.children.any { clickNode(it, text) }) return true
        val action = node.config.getOrNull(SemanticsActions.OnClick)?.action ?: return false
        return mutableListOf<String>().also { collect(node, it) }.contains(text) && action()
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewRootForTest) collect(semantics(view), texts)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }

    private fun collect(node: SemanticsNode, texts: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.isNotBlank()) texts.add(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.isNotBlank()) texts.add(it.text) }
        node.children.forEach { collect(it, texts) }
    }
}

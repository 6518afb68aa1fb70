package edu.alrizo.alrizo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The program's start, with Robolectric as its host: the Application, the launcher (SplashActivity), and the
 * main navigation that the splash opens, against the stand-in server on the shipped data. Each screen's text is printed and its picture saved under
 * target/screens/. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun startReachesTheMainNavigationWithItsTabs() {
        assertTrue(RuntimeEnvironment.getApplication() is AlriZoApplication)
        HostKeyStore.install()
        StandIn.start()
        // The manifest's androidx.startup provider, which a device creates with the process (the device SDK's initializers).
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.alrizo.patient.androidx-startup")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show("1-splash", splash)

        // The splash's view model opens the main navigation after about a second, off the main thread.
        var next: Intent? = null
        val deadline = System.currentTimeMillis() + 20_000
        while (next == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
            next = shadowOf(splash).nextStartedActivity
        }
        assertNotNull("the splash opened no screen", next)
        assertEquals(MainNavigationActivity::class.java.name, next!!.component!!.className)

        val main = Robolectric.buildActivity(MainNavigationActivity::class.java, next).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        show("2-main-navigation", main)
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_nav)
        val titles = (0 until tabs.menu.size()).map { tabs.menu.getItem(it).title.toString() }
        println("Tabs: $titles")
        assertTrue("the main navigation shows no tabs", titles.size >= 2)
    }

    /** Prints the text that the screen shows and saves its picture. */
    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        println("== Screen ${activity.javaClass.simpleName}")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   picture: ${file.path}")
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("   ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}

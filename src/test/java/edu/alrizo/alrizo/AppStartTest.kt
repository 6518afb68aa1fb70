package edu.alrizo.alrizo

import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The program's start, with Robolectric as its host: the Application, the launcher (SplashActivity), and the
 * main navigation that the splash opens, against the stand-in server on the shipped data. Each screen's text is
 * printed and its picture saved under target/screens/. Given a user and password (-Duser=... -Dpassword=...), it
 * signs in as that user and goes on to the home screen. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun startReachesTheMainNavigationWithItsTabs() {
        val user = System.getProperty("user")?.takeIf { it.isNotEmpty() }
        val main = if (user == null) AppRun.start(print = true) else AppRun.signIn(user, System.getProperty("password"), print = true)
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_nav)
        val titles = (0 until tabs.menu.size()).map { tabs.menu.getItem(it).title.toString() }
        println("Tabs: $titles")
        assertTrue("the main navigation shows no tabs", titles.size >= 2)
        if (user != null) AppRun.show("4-home", main)
    }
}

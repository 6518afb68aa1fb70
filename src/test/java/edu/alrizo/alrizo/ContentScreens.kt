package edu.alrizo.alrizo

import android.app.Activity
import android.content.Intent
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.io.File

/**
 * The screens a test opens after the start (AppRun): the next screen a screen starts, waiting for a
 * screen's texts, tapping what shows a text.
 */
object ContentScreens {
    val server: StandInServer get() = AppRun.server

    /** The app from its start on the data file, signed in as the user (TestData's password): its main navigation. */
    fun start(dataFile: File, userName: String): MainNavigationActivity = AppRun.signIn(userName, TestData.PASSWORD, dataFile)

    fun idle(millis: Long = 500) = AppRun.idle(millis)

    /** Waits for the screen the activity starts next, which must be of the type, and creates it. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = AppRun.await("${from.javaClass.simpleName} opened no screen") {
            shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        }
        assertTrue("${from.javaClass.simpleName} opened ${intent.component?.className}, not ${type.simpleName}", intent.component?.className == type.name)
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    fun texts(activity: Activity): List<String> = AppRun.texts(activity)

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

    /** Taps what shows the text, once the screen shows it. */
    fun click(activity: Activity, text: String) {
        shows(activity, text)
        AppRun.click(activity, text)
    }
}

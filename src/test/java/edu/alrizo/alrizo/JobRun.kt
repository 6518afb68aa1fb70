package edu.alrizo.alrizo

import androidx.startup.InitializationProvider
import edu.alrizo.alrizo.task.LoginAsyncTask
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.ui.splash.SplashActivity
import edu.alrizo.alrizo.utility.UserPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Calendar

/**
 * Until the shared sign-in (AppRun.signIn) completes with the portal: the start as AppRun's, with the
 * data's user signed in by the app's LoginAsyncTask (identity detail with a token of the token
 * endpoint) and the state LoginViewModel keeps, before the main navigation's tabs resume.
 */
object JobRun {
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class, kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    fun signIn(userName: String, data: File): MainNavigationActivity {
        HostKeyStore.install()
        AppRun.server = StandIn.start(data)
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.alrizo.patient.androidx-startup")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = AppRun.await("the splash opened no screen") { shadowOf(splash).nextStartedActivity }
        val controller = Robolectric.buildActivity(MainNavigationActivity::class.java, next).create()
        val token = AppRun.server.record().issue(userName, "idm").value
        val login = GlobalScope.async(Dispatchers.IO) { LoginAsyncTask(app, token).run() }
        val identity = AppRun.await("the sign-in answered nothing") { if (login.isCompleted) login.getCompleted() else null }.identity!!
        controller.get().identityManager.updateIdentity(identity)
        controller.get().identityManager.updatePatient(identity.accounts!!.first())
        UserPreferences(app).prefLastAuth = Calendar.getInstance()
        UserPreferences(app).setLastKnownTokenExp(Calendar.getInstance().apply { add(Calendar.HOUR, 1) })
        AppRun.main = controller.start().postCreate(null).resume().visible()
        AppRun.idle()
        return controller.get()
    }
}

package edu.alrizo.alrizo.portal

import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReactApplicationContext
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.nativeModules.MobileNavigationPackage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * Job 60 from the start on the shipped data: the patient home (the React Native screen "patient", whose
 * native side the test calls as the bridge would) links the current hospital stay in EPICLINK mode, and
 * tapping it opens MyChart Now with the stay's widgets. Job 56 (campaigns) and the portal home feed have
 * no way in from the app: only the portal's own main screen shows them, and the app never opens it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "w400dp-h3000dp")
class PortalFeedJobsTest {

    @Test
    fun thePatientHomesStayLinkOpensTheCurrentStaysWidgets() {
        val main = AppRun.signIn("jordan.avery@example.org", "Harbor-Light-42")
        val context = ReactApplicationContext(main.application)
        context.onHostResume(main)
        val navigation = MobileNavigationPackage().createViewManagers(context)[0]
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50))
        val root = FrameLayout(main).apply { id = 5758 }
        main.addContentView(root, ViewGroup.LayoutParams(-1, -1))
        navigation.setScreenName(root, "patient")
        navigation.receiveCommand(root, "1", JavaOnlyArray.of(5758))
        AppRun.await("the patient home shows no stay link", 60) { AppRun.texts(main).contains("Hospital stay").takeIf { it } }
        AppRun.click(main, "Hospital stay")
        AppRun.assertShows(PortalRun.next(main), "Your hospital stay", "12/12/2026", "Waiting for your chest X-ray", "Radiology will call for you shortly.")
    }
}

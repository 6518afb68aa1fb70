/*
 * Checks URL handling in two web-view activities built with new, so no lifecycle runs and only the
 * URL logic and result code are exercised. The check-in activity reads the moworkflow query value:
 * completeandclose ends with RESULT_OK and start remembers the URL. The education activity allows
 * its base URL's host and the listed hosts.
 */
package epic.mychart.android.library.customactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;

import epic.mychart.android.library.appointments.WebPostCheckInOnlineActivity;
import epic.mychart.android.library.todo.EducationWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptWebViewActivityTest {

    @Test
    public void completeAndCloseUrlEndsTheWorkflowWithAPositiveResult() {
        WebPostCheckInOnlineActivity activity = new WebPostCheckInOnlineActivity();

        // completeandclose ends the workflow with RESULT_OK.
        activity.handleWorkflowUrl("https://127.0.0.1/MyChart/inside.asp?mode=apptdetails&moworkflow=completeandclose");

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void startUrlIsRememberedWithoutEndingTheWorkflow() {
        WebPostCheckInOnlineActivity activity = new WebPostCheckInOnlineActivity();
        String url = "https://127.0.0.1/MyChart/inside.asp?moworkflow=start";

        activity.handleWorkflowUrl(url);

        assertEquals(url, activity.workflowStartUrl);
        // An Activity's result code starts as RESULT_CANCELED, so this shows that start set no
        // result.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void educationLoadsItsOwnHostAndListedHostsAndOffersOthersToTheBrowser() {
        EducationWebViewActivity activity = new EducationWebViewActivity();
        // Fields are set directly, since no intent or lifecycle fills them here.
        activity.baseUrl = "https://127.0.0.1/MyChart/education";
        activity.allowedHosts = new ArrayList<>(Arrays.asList("127.0.0.1", "cdn.test"));

        assertTrue(activity.isUrlAllowed("https://127.0.0.1/MyChart/next"));
        assertTrue(activity.isUrlAllowed("https://cdn.test/video"));
        // A host that is neither the base URL's nor listed is refused, even over https.
        assertFalse(activity.isUrlAllowed("https://elsewhere.test/"));
        // The same refused URL is still claimed by shouldHandleUrl, so the activity takes it
        // rather than loading it in place.
        assertTrue(activity.shouldHandleUrl("https://elsewhere.test/"));
    }
}

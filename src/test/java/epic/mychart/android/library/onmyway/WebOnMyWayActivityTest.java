/*
 * Checks WebOnMyWayActivity.handleUri, which starts a map view for a link with a destination
 * parameter and returns false for other links so the web view loads them. The activities are built
 * but not created, since handleUri needs no lifecycle.
 */
package epic.mychart.android.library.onmyway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WebOnMyWayActivityTest {

    @Test
    public void destinationLinkOpensDrivingDirections() {
        WebOnMyWayActivity activity = Robolectric.buildActivity(WebOnMyWayActivity.class).get();

        // The destination 1%20Main%20St is decoded to 1 Main St when read, then encoded again with
        // Uri.encode into the geo query.
        assertTrue(activity.handleUri(Uri.parse("https://127.0.0.1/MyChart/inside.asp?mode=onmyway&destination=1%20Main%20St")));

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // A geo URI at 0,0 with a q parameter searches for the destination rather than a fixed
        // point.
        assertEquals("geo:0,0?q=" + Uri.encode("1 Main St"), started.getData().toString());
    }

    @Test
    public void linkWithoutDestinationIsLeftToTheWebView() {
        WebOnMyWayActivity activity = Robolectric.buildActivity(WebOnMyWayActivity.class).get();

        // Without a destination, false tells the caller to let the web view load the link.
        assertFalse(activity.handleUri(Uri.parse("https://127.0.0.1/MyChart/inside.asp?mode=onmyway")));
        // Nothing is started either.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}

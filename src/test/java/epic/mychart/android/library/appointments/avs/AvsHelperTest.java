/*
 * Checks the two-flag rule of AvsHelper.shouldShowVisitSummary with no one signed in.
 */
package epic.mychart.android.library.appointments.avs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvsHelperTest {

    @Test
    public void onlyVisitsOpenTheirSummary() {
        assertTrue(AvsHelper.shouldShowVisitSummary(true, true));
        // The first flag false gives false even with the second true.
        assertFalse(AvsHelper.shouldShowVisitSummary(false, true));
    }

    @Test
    public void ownOrganizationVisitNeedsTheVisitSummarySecurityPoint() {
        // No one is signed in, so no person holds VISITSUMMARY.
        assertFalse(AvsHelper.shouldShowVisitSummary(true, false));
    }
}

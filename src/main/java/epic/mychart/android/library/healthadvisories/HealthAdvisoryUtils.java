/*
 * Decides whether the Mark Complete action is offered by combining a security point held by the
 * active ProxyUser person with a check that the server feature is available.
 */
package epic.mychart.android.library.healthadvisories;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.general.ProxyUser;

public class HealthAdvisoryUtils {

    /**
     * Retrieves the action available for the health advisory.
     */
    public static HealthAdvisoryActions getActionFor(HealthAdvisory advisory) {
        // All five conditions must hold, and getUpdateInfo must not return null because it is
        // dereferenced here. A pending update blocks the action even when marking complete is
        // otherwise allowed.
        if (hasMarkCompleteSecurityPoint()
                && isMarkCompleteServiceAvailable()
                && advisory.getUpdateInfo().getCanMarkComplete()
                && !advisory.getUpdateInfo().getUpdatePending()
                && advisory.isActionable())
        {
            return HealthAdvisoryActions.MARK_COMPLETE_AVAILABLE;
        } else {
            return HealthAdvisoryActions.NO_ACTION_AVAILABLE;
        }
    }

    public static boolean isMarkCompleteServiceAvailable() {
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.MARK_HMTOPIC_COMPLETE);
    }

    public static boolean hasMarkCompleteSecurityPoint() {
        return MyChartPerson.hasSecurityPoint("HMMARKASCOMPLETE", ProxyUser.getActivePerson());
    }

    /**
     * The set of the possible "things you get to do" with a Health Advisory
     */
    public enum HealthAdvisoryActions {
        MARK_COMPLETE_AVAILABLE,
        NO_ACTION_AVAILABLE
    }
}

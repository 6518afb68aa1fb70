package epic.mychart.android.library.appointments.avs;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.general.ProxyUser;

/**
 * Decides which after-visit page an appointment opens.
 */
public final class AvsHelper
{
    private AvsHelper()
    {
    }

    /**
     * A visit opens its summary, when the user may see visit summaries: the security point for
     * the organization's own visits, the external organization's own rules otherwise. Other
     * appointments open their visit details.
     *
     * @param isVisit    True for a visit, false for details.
     * @param isExternal True when the appointment is with an external organization.
     */
    public static boolean shouldShowVisitSummary(boolean isVisit, boolean isExternal)
    {
        return isVisit && (isExternal || MyChartPerson.hasSecurityPoint("VISITSUMMARY", ProxyUser.getActivePerson()));
    }
}

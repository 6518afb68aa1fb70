/*
 * Sends a scheduling/slots request for a single day and writes the parsed slots back into the
 * SlotDate that was current when the request began. The caller sets the current date and then
 * calls loadSlots; the date is captured at that moment, so changing it afterwards does not
 * redirect a load in flight. Each load captures the generation when it starts and reports to the
 * callback only if reset has not raised it since. The request carries the reason index, the team
 * flag, the team ids when given, and each provider with its departments, taken from a map of
 * provider id to a list of department ids.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.custominterfaces.ResultCallback;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Loads the open slots of one date at a time for the chosen reason for visit and providers, the
 * date being the current one when the load starts. The slots go into that SlotDate, which then
 * says whether any are available.
 */
public class SlotLoader
{
    private final long reasonIndex;
    private final ArrayList<String> teamIds;
    private final boolean useTeams;
    /**
     * The keys are cast to String and the values to ArrayList<String> when the request is built,
     * so any other types cause a ClassCastException there.
     */
    private final HashMap providerIds;
    private SlotDate currentDate;
    // Loads started before the last reset still fill their dates but report to no one.
    private int generation;

    public SlotLoader(long reasonIndex, ArrayList<String> teamIds, boolean useTeams, HashMap providerIds)
    {
        this.reasonIndex = reasonIndex;
        this.teamIds = teamIds;
        this.useTeams = useTeams;
        this.providerIds = providerIds;
    }

    public SlotDate getCurrentDate()
    {
        return currentDate;
    }

    public void setCurrentDate(SlotDate currentDate)
    {
        this.currentDate = currentDate;
    }

    public void reset()
    {
        // For example, a load started at generation 3 is skipped by report() once reset has raised
        // the count to 4.
        generation++;
    }

    public void loadSlots(MyChartActivity activity, final ResultCallback callback)
    {
        // Copying the field into a final local ties the whole load to this date, even if
        // setCurrentDate is called before the reply arrives.
        final SlotDate date = currentDate;
        final int startedGeneration = generation;
        CustomAsyncTask<String> task = new CustomAsyncTask<>(activity, new AsyncCallback<String>()
        {
            @Override
            public void onSuccess(String response) throws Throwable
            {
                ArrayList<Slot> slots = new ArrayList<>();
                XmlPullParser parser = XmlUtils.createParser(response);
                int eventType = parser.getEventType();
                // The scan stops at the first Slots start tag. A reply without one leaves the list
                // empty, and the date is still updated with no entries.
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    if (eventType == XmlPullParser.START_TAG && XmlUtils.currentLocalName(parser).equals("Slots"))
                    {
                        slots.addAll(XmlUtils.parseList(parser, "Slot", "Slots", Slot.class).getItems());
                        break;
                    }
                    eventType = parser.next();
                }
                // The date is updated even when the generation has moved on, so a stale reply
                // still fills in its own date.
                date.updateEntries(slots);
                report(date);
            }

            @Override
            public void onFailure(ServiceResponse error)
            {
                // Unknown again, so that selecting the date asks for it once more.
                date.setStatus(SlotDate.SlotStatus.Unknown);
                report(date);
            }

            private void report(SlotDate date)
            {
                if (startedGeneration == generation)
                {
                    callback.onResult(date);
                }
            }
        });
        // Loads run in the background without a progress indicator.
        task.setShowProgress(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
        task.sendRequest("scheduling/slots", buildRequest(date));
    }

    private String buildRequest(SlotDate date)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(XmlUtils.openTagWithNamespace("SlotRequest", CustomAsyncTask.Namespace.MyChart_2011_Service));
        sb.append(XmlUtils.wrapElement("ReasonForVisitIndex", Long.toString(reasonIndex)));
        sb.append(XmlUtils.wrapElement("UseTeams", Boolean.toString(useTeams)));
        // When teamIds is null the Teams element is left out, but UseTeams is still sent.
        if (teamIds != null)
        {
            sb.append(XmlUtils.openTag("Teams"));
            for (String teamId : teamIds)
            {
                sb.append(XmlUtils.wrapElement("string", teamId));
            }
            sb.append(XmlUtils.closeTag("Teams"));
        }
        // ProviderDepartments is always written, as an empty element when the map is empty.
        sb.append(XmlUtils.openTag("ProviderDepartments"));
        for (Object providerId : providerIds.keySet())
        {
            sb.append(XmlUtils.openTag("SlotRequestProvider"));
            sb.append(XmlUtils.wrapElement("ProviderID", (String) providerId));
            sb.append(XmlUtils.openTag("Departments"));
            for (String departmentId : (ArrayList<String>) providerIds.get(providerId))
            {
                sb.append(XmlUtils.openTag("SlotDepartment"));
                sb.append(XmlUtils.wrapElement("ID", departmentId));
                // Each department is sent with an empty Name; only its ID is taken from the map.
                sb.append(XmlUtils.wrapElement("Name", ""));
                sb.append(XmlUtils.closeTag("SlotDepartment"));
            }
            sb.append(XmlUtils.closeTag("Departments"));
            sb.append(XmlUtils.closeTag("SlotRequestProvider"));
        }
        sb.append(XmlUtils.closeTag("ProviderDepartments"));
        // The same formatted day is used for both StartDate and EndDate, so each request covers
        // exactly one day.
        String day = DateUtil.formatDate(null, date.getDate(), DateUtil.DateFormatType.SERVER_DATE);
        sb.append(XmlUtils.wrapElement("StartDate", day));
        sb.append(XmlUtils.wrapElement("EndDate", day));
        sb.append(XmlUtils.closeTag("SlotRequest"));
        return sb.toString();
    }
}

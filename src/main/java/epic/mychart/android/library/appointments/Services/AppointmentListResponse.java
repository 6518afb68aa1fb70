/*
 * Fills three lists from an XML appointment-list payload. Each matching child element is handed to
 * XmlUtils.parseCollection, and the parsed objects are added to the list for that element. The
 * lists are created empty in the constructor and only change during parsing, so callers read them
 * through the getters after parseXml returns.
 */
package epic.mychart.android.library.appointments.Services;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A model object to represent an XML list of appointments, wait list entries and loading trackers.
 */
public class AppointmentListResponse implements XmlParsable {

    //region Member Variables
    private final ArrayList appointments;
    private final ArrayList waitListEntries;
    /**
     * Unlike the other two lists, this one is cleared before each fill, so if the element appears
     * twice only the last group is kept.
     */
    private final List nextAppointmentMap;
    //endregion


    //region Constructors
    public AppointmentListResponse() {
        appointments = new ArrayList(0);
        waitListEntries = new ArrayList(0);
        nextAppointmentMap = new ArrayList();
    }
    //endregion


    //region Overrides
    @Override
    public void parseXml(XmlPullParser xpResponseParser, String xmlTag) throws IOException, XmlPullParserException {
        // Advances past the current event first, so the loop starts with the first event after the
        // one the parser was positioned on.
        int xpEventType = xpResponseParser.next();
        String tagName;

        // Iterate through the xml until you reach the final close tag
        while (XmlUtils.shouldContinue(xpResponseParser, xpEventType, xmlTag)) {
            // If start tag, parse the values
            if (xpEventType == XmlPullParser.START_TAG) {
                // Lower-casing with Locale.US makes the match case-insensitive and keeps it
                // independent of the device locale.
                tagName = XmlUtils.currentLocalName(xpResponseParser).toLowerCase(Locale.US);
                switch (tagName) {
                    // Both spellings feed the same list, and addAll appends, so several such
                    // elements accumulate rather than replace one another.
                    case "appointments":
                    case "appointmentlist":
                        appointments.addAll(XmlUtils.parseCollection(xpResponseParser, "Appointment", "Appointments", Appointment.class).getObjectList());
                        break;
                    case "waitlistentries":
                        waitListEntries.addAll(XmlUtils.parseCollection(xpResponseParser, "WaitListEntry", "WaitListEntries", WaitListEntry.class).getObjectList());
                        break;
                    case "nextappointmentmap":
                        nextAppointmentMap.clear();
                        nextAppointmentMap.addAll(XmlUtils.parseCollection(xpResponseParser, "IncrementalLoadingTracker", "nextAppointmentMap", IncrementalLoadingTracker.class).getObjectList());
                        break;
                }
            }
            xpEventType = xpResponseParser.next();
        }
    }
    //endregion


    //region Accessors
    public ArrayList getAppointments() { return appointments; }
    public ArrayList getWaitListEntries() { return waitListEntries; }
    public List getNextAppointmentMap() { return nextAppointmentMap; }
    //endregion
}

/*
 * Reads the child elements of one EVisit element from a pull parser into a new EVisit, matching
 * element names without regard to case. Parsing runs for as long as XmlUtils.shouldContinue allows
 * for the given endTag. Unknown elements are skipped, and any field whose element is absent keeps
 * the EVisit default.
 */
package epic.mychart.android.library.appointments.Models;

import com.brivitra.patientengagement.todo.models.EVisit;

import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An XML parser for the EVisit model.
 *
 */

public class EVisitXmlParser {

    public static EVisit parseEVisit(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        EVisit eVisit = new EVisit();

        // The parser is advanced before the first check, so the event the caller left it on is
        // never read as a field.
        int eventType = xpp.next();
        String currentElement;

        while (XmlUtils.shouldContinue(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Lowering with Locale.US makes "ReasonForVisit" match "reasonforvisit" whatever
                // the device locale is.
                currentElement = XmlUtils.currentLocalName(xpp).toLowerCase(Locale.US);

                if (currentElement.equals("reasonforvisit")) {
                    eVisit.setReasonForVisit(xpp.nextText());

                } else if (currentElement.equals("reasonforvisitid")) {
                    eVisit.setReasonForVisitId(xpp.nextText());

                } else if (currentElement.equals("hasresponsibleprovider")) {
                    // Boolean.valueOf yields true only for "true" in any case, so "1", "yes" or
                    // empty text become false.
                    eVisit.setHasResponsibleProvider(Boolean.valueOf(xpp.nextText()));

                } else if (currentElement.equals("hasunreadresponse")) {
                    eVisit.setHasUnreadResponse(Boolean.valueOf(xpp.nextText()));

                } else if (currentElement.equals("hasanyresponse")) {
                    eVisit.setHasAnyResponse(Boolean.valueOf(xpp.nextText()));

                } else if (currentElement.equals("hasdeletedresponse")) {
                    eVisit.setHasDeletedResponse(Boolean.valueOf(xpp.nextText()));

                } else if (currentElement.equals("isproviderinitiated")) {
                    eVisit.setIsProviderInitiated(Boolean.valueOf(xpp.nextText()));
                }

            }

            // nextText leaves the parser on the element's end tag, so this call moves on to the
            // next event.
            eventType = xpp.next();
        }

        return eVisit;
    }
}

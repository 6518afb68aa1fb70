/*
 * Reads a medication list response from XML, either as community medications grouped by
 * organization or as a flat collection plus a possibly-filtered flag. parseXml walks parser events
 * until XmlUtils.shouldContinue stops it, lowercases the name of each start tag, and hands it to
 * one of two handlers. Which handler is used is decided once, from whether a feature is available
 * for the user. In the community path, each group's medications are given that group's
 * OrganizationInfo. In the flat path, the parsed container is stored through setFilter and the
 * medications list is not touched.
 */
package epic.mychart.android.library.medications;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MedicationListResponse implements XmlParsable {
    private boolean possiblyFiltered;
    private ObjectContainer filter;
    /**
     * The list is final and created once; setMedications changes its contents in place, so a list
     * already returned by getMedications shows every update.
     */
    private final List medications;

    public MedicationListResponse() {
        medications = new ArrayList();
    }

    private void parseCommunityMedications(XmlPullParser parser, String tag) {
        switch (tag) {
            // Tag names reach here already lowercased by parseXml, which is why the case labels
            // are lowercase.
            case "communitymedications": {
                //noinspection unchecked
                ObjectContainer container = XmlUtils.parseCollection(parser, "CommunityMedication", "CommunityMedications", CommunityMedication.class);
                //noinspection unchecked
                setMedications(container.getObjectList());
            }
            break;
        }
        // This runs after every start tag in the community path, not just the collection tag, so
        // each group's organization is assigned to its medications again each time.
        List communityMedications = getMedications();
        if (communityMedications != null) {
            //noinspection unchecked
            for (CommunityMedication communityMedication : (List<CommunityMedication>) communityMedications) {
                OrganizationInfo organizationInfo = communityMedication.getOrganizationInfo();
                if (communityMedication.getMedications() != null) {
                    //noinspection unchecked
                    for (Medication medication : (List<Medication>) communityMedication.getMedications()) {
                        medication.setOrganization(organizationInfo);
                    }
                }
            }
        }
    }

    private void parseMedications(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        switch (tag) {
            case "possiblyfiltered": {
                // nextText reads the element's text content; Boolean.parseBoolean returns true
                // only for "true" in any letter case, and false for anything else, including null.
                setPossiblyFiltered(Boolean.parseBoolean(parser.nextText()));
            }
            break;

            case "medications": {
                //noinspection unchecked
                ObjectContainer container = XmlUtils.parseCollection(parser, "Medication", "Medications", Medication.class);
                setFilter(container);
            }
            break;
        }
    }

    @Override
    public void parseXml(XmlPullParser parser, String sourceTag) throws IOException, XmlPullParserException {
        int event = parser.next();
        String tag;
        // Decided once before the loop, so a single response is parsed entirely one way.
        boolean shouldParseCommunityMeds = ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER);
        // Read through all the xml to find the tags we want
        while (XmlUtils.shouldContinue(parser, event, sourceTag)) {
            switch (event) {
                case XmlPullParser.START_TAG: {
                    // Names are lowercased before routing, so the handlers can compare against
                    // fixed lowercase strings.
                    tag = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser));
                    if (shouldParseCommunityMeds) {
                        parseCommunityMedications(parser, tag);
                    } else {
                        parseMedications(parser, tag);
                    }
                }
            }

            // Only START_TAG events lead to any work; all other events just move the parser on.
            event = parser.next();
        }
    }

    public boolean isPossiblyFiltered() {
        return possiblyFiltered;
    }

    public void setPossiblyFiltered(boolean possiblyFiltered) {
        this.possiblyFiltered = possiblyFiltered;
    }

    public void setFilter(ObjectContainer filter) {
        this.filter = filter;
    }

    public ObjectContainer getFilter() {
        return this.filter;
    }

    @SuppressWarnings("unchecked")
    public void setMedications(List medications) {
        // The list is cleared before the copy, so passing null clears it and then throws
        // NullPointerException from addAll.
        this.medications.clear();
        this.medications.addAll(medications);
    }

    public List getMedications() {
        return medications;
    }
}

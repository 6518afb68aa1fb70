/*
 * Holds one organization's medication list together with two flags (possibly filtered, admitted
 * for medication refill) and the organization info. An instance is filled in one of three ways: by
 * parseXml, which walks child elements up to the end tag and routes each known one to a setter; by
 * the list-copying constructor; or from a Parcel. writeToParcel and the Parcel constructor must
 * agree on field order: the two flags as one boolean array, then the typed medication list, then
 * the organization info.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommunityMedication implements IParcelable {
    /**
     * Final and owned by this object: constructors and setMedications copy into it rather than
     * replacing it, so a caller's list is not stored directly.
     */
    private final List medications;
    private boolean possiblyFiltered;
    private boolean admittedForMedRefill;
    private OrganizationInfo organizationInfo;

    public CommunityMedication() {
        medications = new ArrayList();
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        // Reading starts with the event after the current one, so the parser is expected to sit on
        // this element's start tag.
        int eventType = xpp.next();
        while (XmlUtils.shouldContinue(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Names are lower-cased with a US locale, so element matching ignores case;
                // elements not listed in the switch are skipped.
                String elemType = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp));
                switch (elemType) {
                    case "medications":
                        // The collection helper is given the item and enclosing tag names and
                        // consumes the whole block; its object list replaces the current
                        // medications.
                        setMedications(XmlUtils.parseCollection(xpp, "Medication", "Medications", Medication.class).getObjectList());
                        break;
                    case "possiblyfiltered":
                        String pfStr = xpp.nextText();
                        // parseBoolean gives true only for the text "true" in any letter case; any
                        // other text, including empty, gives false.
                        setPossiblyFiltered(Boolean.parseBoolean(pfStr));
                        break;
                    case "orginfo":
                        OrganizationInfo orgInfo = new OrganizationInfo();
                        // OrganizationInfo reads until its own end tag, passed here as "orgInfo".
                        orgInfo.parseXml(xpp, "orgInfo");
                        setOrganizationInfo(orgInfo);
                        break;
                    case "isadmittedformedrefill":
                        String isAdmittedForMedRefillStr = xpp.nextText();
                        setAdmittedForMedRefill(Boolean.parseBoolean(isAdmittedForMedRefillStr));
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    public List getMedications() {
        return medications;
    }

    public void setPossiblyFiltered(boolean possiblyFiltered) {
        this.possiblyFiltered = possiblyFiltered;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Both flags go in one two-element array, read back by the Parcel constructor into an
        // array of the same length.
        out.writeBooleanArray(new boolean[] {this.possiblyFiltered, this.admittedForMedRefill});
        // Written as a typed list, so reading it back needs Medication.CREATOR.
        out.writeTypedList(medications);
        out.writeParcelable(organizationInfo, flags);
    }

    public CommunityMedication(Parcel in) {
        // The length must match the two written flags; Parcel.readBooleanArray rejects an array of
        // a different length.
        boolean[] boolArr = new boolean[2];
        in.readBooleanArray(boolArr);
        possiblyFiltered = boolArr[0];
        admittedForMedRefill = boolArr[1];
        medications = new ArrayList();
        in.readTypedList(medications, Medication.CREATOR);
        organizationInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    public CommunityMedication(List medications, boolean possiblyFiltered, OrganizationInfo organizationInfo) {
        // admittedForMedRefill is not a parameter, so it stays false for objects built here.
        this.medications = new ArrayList();
        this.medications.clear();
        this.medications.addAll(medications);
        this.possiblyFiltered = possiblyFiltered;
        this.organizationInfo = organizationInfo;
    }

    public boolean isPossiblyFiltered() { return possiblyFiltered; }

    public void setMedications(List medications) {
        // Clearing first makes this a replacement rather than an append; a null argument fails at
        // addAll with NullPointerException.
        this.medications.clear();
        this.medications.addAll(medications);
    }

    public void setOrganizationInfo(OrganizationInfo organizationInfo) {
        this.organizationInfo = organizationInfo;
    }

    public void setAdmittedForMedRefill(boolean admittedForMedRefill) {
        this.admittedForMedRefill = admittedForMedRefill;
    }

    public OrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    public boolean isAdmittedForMedRefill() {
        return admittedForMedRefill;
    }

    public static final Parcelable.Creator<CommunityMedication> CREATOR
            = new Parcelable.Creator<CommunityMedication>() {
        @Override
        public CommunityMedication createFromParcel(Parcel in) {
            return new CommunityMedication(in);
        }

        @Override
        public CommunityMedication[] newArray(int size) {
            return new CommunityMedication[size];
        }
    };
}

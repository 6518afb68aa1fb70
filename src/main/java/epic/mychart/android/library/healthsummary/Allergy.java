/*
 * Holds one allergy of a patient, filled either by parseXml from server XML or from a Parcel
 * written by writeToParcel. Its inline education source decides whether education can be offered
 * and what to search for, based on whether the first organization is external and whether the ID
 * and name are blank. Only date, name, reactions, ID, type and status travel through the Parcel,
 * in a fixed order; organizations are not written, so an unparceled allergy has an empty
 * organization list and counts as internal.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider.InlineEducationType;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object representing the allergy information for a patient.
 */
public class Allergy implements IParcelable, IHealthSummaryPatientUpdate {
    /**
     * Null when no date is known; written to a Parcel as -1 in that case.
     */
    private Date date;
    private String name;
    /**
     * Starts as an empty list, which the Parcel constructor fills in place.
     */
    private List<String> reactions = new ArrayList<>();
    private String id;
    /**
     * Stays UNKNOWN unless parsed XML carries a non-blank type.
     */
    private AllergyType type = AllergyType.UNKNOWN;
    /**
     * Stays RECONCILED unless parsed XML carries a non-blank status.
     */
    private UpdateStatus status = UpdateStatus.RECONCILED;
    /**
     * Only the first element is consulted, by isExternal.
     */
    private List organizations = new ArrayList<>();

    /**
     * Gets the allergy ID
     * @return The allergy ID
     */
    public static String getId(Allergy allergy) {
        // Reads the ID of the given allergy, which is null when no id tag was parsed and none came
        // from a Parcel.
        return allergy.id;
    }

    /**
     * Sets the date
     * @param date The date
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Set the reactions
     * @param reactions The reactions
     */
    public void setReactions(List reactions) {
        this.reactions = reactions;
    }

    /**
     * Sets the name
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    public AllergyType getType() {
        return type;
    }

    /**
     * Gets the name
     * @return The name
     */
    public String getName() {
        return name;
    }

    public void setOrganizations(List organizations) {
        this.organizations = organizations;
    }

    //region Inline Education
    public IInlineEducationSource getInlineEducationSource() {
        return new IInlineEducationSource() {
            @Override
            public InlineEducationType getInlineEducationContext() {
                return InlineEducationType.ALLERGIES;
            }

            @Override
            public String getInlineEducationContextID() {
                return getId(Allergy.this);
            }

            @Override
            public String getInlineEducationSearchTerm() {
                // Returns the name only when a name lookup is needed; for example an external
                // allergy named Penicillin returns "Penicillin", while an internal one with ID 123
                // returns an empty string.
                if(StringUtils.isNullOrWhiteSpace(Allergy.this.getName())){
                    return "";
                }
                // Internal allergies with an id are looked up by id, so no search term is needed
                else if(!Allergy.this.isExternal() && !StringUtils.isNullOrWhiteSpace(Allergy.getId(Allergy.this))){
                    return "";
                } else{
                    return Allergy.this.getName();
                }
            }

            @Override
            public boolean hasEducationSource() {
                // Returns false when neither lookup path has data: an external allergy with no
                // name, or an internal one with neither ID nor name; otherwise availability of the
                // allergies context decides.
                if(Allergy.this.isExternal() && StringUtils.isNullOrWhiteSpace(Allergy.this.getName())){
                    return false;
                } else if(!Allergy.this.isExternal() && StringUtils.isNullOrWhiteSpace(Allergy.getId(Allergy.this)) && StringUtils.isNullOrWhiteSpace(Allergy.this.getName())){
                    return false;
                }
                return InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext());
            }
        };
    }
    //endregion

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        // Walks events until XmlUtils.shouldContinue returns false for the given end tag; only
        // start tags are matched, and tags without a case are skipped.
        for (int event = xpp.next(); XmlUtils.shouldContinue(xpp, event, endTag); event = xpp.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tagName = XmlUtils.currentLocalName(xpp);
                // Tag names are compared after usLowerCase, which is why every case label is lower
                // case.
                switch (StringUtils.usLowerCase(tagName)) {
                    case "id":
                        id = xpp.nextText();
                        break;
                    case "date":
                        setDate(DateUtil.parseServerDate(xpp.nextText()));
                        break;
                    case "name":
                        setName(xpp.nextText());
                        break;
                    case "reactions":
                        List<String> reactionList = new ArrayList<>();
                        // A fresh list replaces the earlier reactions each time a reactions tag
                        // appears.
                        XmlUtils.collectStrings(xpp, event, reactionList, "Reactions");
                        setReactions(reactionList);
                        break;
                    case "type":
                        String typeId = xpp.nextText();
                        if (!StringUtils.isNullOrWhiteSpace(typeId)) {
                            // Blank text keeps the current type; non-numeric text raises
                            // NumberFormatException out of parseXml.
                            type = AllergyType.getType(Integer.valueOf(typeId));
                        }
                        break;
                    case "status":
                        String statusInt = xpp.nextText();
                        if (!StringUtils.isNullOrWhiteSpace(statusInt)) {
                            // Blank text keeps the current status; non-numeric text raises
                            // NumberFormatException out of parseXml.
                            status = UpdateStatus.fromInt(Integer.parseInt(statusInt));
                        }
                        break;
                    case "orginfo":
                        // Replaces the organization list with the parsed collection, which then
                        // decides isExternal.
                        setOrganizations(XmlUtils.parseCollection(xpp, "OrganizationInfo", "orgInfo", OrganizationInfo.class).getObjectList());
                        break;
                }
            }
        }
    }

    public List getOrganizations() {
        return organizations;
    }

    //region Construction

    /**
     * Creates the allergy.
     */
    public Allergy() {}

    /**
     * Constructor for parcelable
     * @param in The incoming parcel
     */
    public Allergy(Parcel in) {
        // A value of -1 is what writeToParcel writes for a missing date, so the date stays null.
        long dateMillis = in.readLong();
        if (dateMillis != -1) {
            date = new Date(dateMillis);
        }
        name = in.readString();
        // Reads in the same order writeToParcel writes: long, string, string list, string, int,
        // int; any change to one side must match the other.
        in.readStringList(reactions);
        id = in.readString();
        // Type and status come back from the ints written by getValue and getStatus.
        type = AllergyType.getType(in.readInt());
        status = UpdateStatus.fromInt(in.readInt());
    }
    //endregion

    //region IParcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must mirror the Parcel constructor exactly.
        dest.writeLong(this.date == null ? -1 : this.date.getTime());
        dest.writeString(this.name);
        dest.writeStringList(this.reactions);
        dest.writeString(this.id);
        dest.writeInt(type.getValue());
        dest.writeInt(status.getStatus());
    }

    /**
     * A creator for the IParcelable implementation
     */
    public static final Parcelable.Creator<Allergy> CREATOR = new Parcelable.Creator<Allergy>() {
        @Override
        public Allergy createFromParcel(Parcel source) {
            return new Allergy(source);
        }

        @Override
        public Allergy[] newArray(int size) {
            return new Allergy[size];
        }
    };
    //endregion

    /**
     * Gets the reactions
     * @return The reactions
     */
    public List getReactions() {
        return reactions;
    }

    /**
     * Returns whether is allergy as EXTERNAL Organization or not
     * @return boolean is external allergy
     */
    public boolean isExternal() {
        // Only the first organization decides; an empty list means the allergy is treated as
        // internal.
        if (getOrganizations().size() > 0) {
            return ((OrganizationInfo) getOrganizations().get(0)).isExternal();
        }
        return false;
    }

    @Override
    public UpdateStatus getStatus() {
        return status;
    }
}

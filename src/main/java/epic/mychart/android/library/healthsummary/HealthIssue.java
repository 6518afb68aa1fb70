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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object representing the health issue information for a patient.
 */
public class HealthIssue implements IParcelable, IHealthSummaryPatientUpdate {

    private String id;
    /**
     * The date starts at epoch 0, not null, so that the parcel constructor can call setTime on it.
     */
    private Date date = new Date(0);
    private String name;
    private List codeList;
    private HealthIssueCode code;
    private UpdateStatus status = UpdateStatus.RECONCILED;
    private List organizations = new ArrayList<>();

    /**
     * Gets the health issue code
     *
     * @param healthIssue The health issue
     * @return The health issue code from that health issue
     */
    public static HealthIssueCode getCode(HealthIssue healthIssue) {
        return healthIssue.code;
    }

    /**
     * Sets the health issue ID
     * @param id The ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets the health issue name
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the date
     * @param date The date
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Gets the date
     * @return The date
     */
    public Date getDate() {
        return date;
    }

    //region Inline Education
    public IInlineEducationSource getInlineEducationSource() {
        return new IInlineEducationSource() {
            @Override
            public InlineEducationType getInlineEducationContext() {
                // Internal issues with an id are looked up by id, and issues with neither use
                // keyword lookup.
                if (!isExternal() && !StringUtils.isNullOrWhiteSpace(getId())) {
                    return InlineEducationType.DIAGNOSES;
                //  External diagnoses with a code are also looked up as diagnoses
                } else if (isExternal() && getCode(HealthIssue.this) != null) {
                    return InlineEducationType.DIAGNOSES;
                } else {
                    return InlineEducationType.KEYWORD_DIAGNOSES;
                }
            }

            @Override
            public String getInlineEducationContextID() {
                return getId();
            }

            @Override
            public String getInlineEducationSearchTerm() {
                if(StringUtils.isNullOrWhiteSpace(getName())){
                    return "";
                }
                else if (getCode(HealthIssue.this) != null) {
                    // When a code is chosen, the search term joins name, code value and code
                    // system with '^', for example "Asthma^J45^ICD10".
                    return getName() + "^" + getCode(HealthIssue.this).getCodeValue() + "^" + getCode(HealthIssue.this).getCodeSystem();
                // Internal diagnoses with an id are looked up by id, so no search term is needed
                } else if(!isExternal() && !StringUtils.isNullOrWhiteSpace(getId())){
                    return "";
                } else {
                    return getName();
                }
            }

            @Override
            public boolean hasEducationSource() {
                if(isExternal() && getCode(HealthIssue.this) == null  && StringUtils.isNullOrWhiteSpace(getName())){
                    return false;
                } else if(!isExternal() && StringUtils.isNullOrWhiteSpace(getId()) && StringUtils.isNullOrWhiteSpace(getName())){
                    return false;
                }
                return InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext());
            }
        };
    }
    //endregion

    /**
     * Sets the code list of the health issue
     * @param codeList The code list
     */
    public void setCodeList(List codeList) {
        this.codeList = codeList;
    }

    /**
     * Sets the organization of the health issue
     */
    public void setOrganizations(List organizations) {
        this.organizations = organizations;
    }

    /**
     * Sets the status of the health issue
     */
    public void setStatus(UpdateStatus status) {
        this.status = status;
    }

    //region parsing
    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        for(int event = xpp.next(); XmlUtils.shouldContinue(xpp, event, endTag); event = xpp.next()){
            if(event == XmlPullParser.START_TAG){
                String tagName = XmlUtils.currentLocalName(xpp).toLowerCase(Locale.US);
                switch(tagName){
                    case "id": this.setId(xpp.nextText()); break;
                    case "name": this.setName(xpp.nextText()); break;
                    // Both date and datenoted tags set the same field, so whichever comes later in
                    // the XML wins.
                    case "date": case "datenoted": this.setDate(DateUtil.parseServerDate(xpp.nextText())); break;
                    case "codelist": this.setCodeList(XmlUtils.parseCollection(xpp, "Code", "CodeList", HealthIssueCode.class).getObjectList()); break;
                    // Like Allergy, an empty or non-numeric status keeps the default.
                    case "status":
                        try {
                            this.setStatus(UpdateStatus.fromInt(Integer.parseInt(xpp.nextText())));
                        } catch (NumberFormatException e) {
                            // keep the default status
                        }
                        break;
                    case "orginfo": this.setOrganizations(XmlUtils.parseCollection(xpp, "OrganizationInfo", "orgInfo", OrganizationInfo.class).getObjectList()); break;
                }

            }
        }
    }
    //endregion

    /**
     * Finds the primary health issue code
     */
    public void chooseCode() {
        // If no entry is a valid primary, any code chosen earlier is kept.
        if (this.codeList != null && this.codeList.size() != 0 && isExternal()) {
            Iterator it = this.codeList.iterator();
            while (it.hasNext()) {
                HealthIssueCode currentCode = (HealthIssueCode) it.next();
                if (currentCode.isValidPrimary()) {
                    this.code = currentCode;
                    break;
                }
            }
        }
    }

    //region Construction
    public HealthIssue() {}

    /**
     * Only name and date travel through the parcel; id, codes, status and organizations fall back
     * to their defaults.
     */
    public HealthIssue(Parcel source) {
        name = source.readString();
        long millis = source.readLong();
        if (millis != -1) {
            // A -1 date leaves the default epoch-0 date in place rather than null.
            date.setTime(millis);
        }
    }
    //endregion

    /**
     * Gets the ID
     * @return The ID
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the name
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the organizations
     * @return The organizations
     */
    public List getOrganizations() {
        return organizations;
    }

    /**
     * Returns the value to whether is health issue as EXTERNAL Organization or not
     * @return boolean
     */
    public boolean isExternal() {
        if (getOrganizations().size() > 0) {
            return ((OrganizationInfo) getOrganizations().get(0)).isExternal();
        }
        return false;
    }

    @Override
    public UpdateStatus getStatus() {
        return status;
    }

    //region IParcelable stuff.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // A null date is written as -1, which the parcel constructor turns back into epoch 0.
        dest.writeLong(date == null ? -1 : date.getTime());
    }

    public static final Parcelable.Creator<HealthIssue> CREATOR = new Parcelable.Creator<HealthIssue>() {
        @Override
        public HealthIssue createFromParcel(Parcel source) {
            return new HealthIssue(source);
        }

        @Override
        public HealthIssue[] newArray(int size) {
            return new HealthIssue[size];
        }
    };
    //endregion
}

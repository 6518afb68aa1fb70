package epic.mychart.android.library.sharedmodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPProvider;
import epic.mychart.android.library.clinical.PcpType;
import epic.mychart.android.library.clinical.RoleInfo;
import epic.mychart.android.library.clinical.VisitType;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.custominterfaces.IProviderDetails;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**Represents a medical professional (physican, nurse, RN, etc)*/
public class Provider implements IParcelable, IProviderDetails, Comparable<Provider>, IWPProvider, IProviderImageDataSource, IAppointmentComponentAPI.IAppointmentProvider
{
    /**Creator for Parcelable implementation*/
    public static final Parcelable.Creator<Provider> CREATOR = new Parcelable.Creator<Provider>()
    {
        @Override
        public Provider createFromParcel(Parcel parcel)
        {
            return new Provider(parcel);
        }

        @Override
        public Provider[] newArray(int size)
        {
            return new Provider[size];
        }
    };

    /**
     * Gson maps the JSON strings "0" and "1" to these constants. The parcel form uses the int from
     * getValue instead.
     */
    public enum ProviderCareTeamStatus {
        @SerializedName("0") NoStatus(0),
        @SerializedName("1") Hidden(1);

        private int _value;

        ProviderCareTeamStatus(int value){
            _value = value;
        }

        public int getValue(){
            return _value;
        }

        /**
         * Returns ProviderCareTeamStatus from the given value.
         * @param value The int value to convert.
         * @return The corresponding ProviderCareTeamStatus.  If there is no status corresponding to that value, null is returned.
         */
        public static ProviderCareTeamStatus fromValue(int value){
            for(ProviderCareTeamStatus status : values()){
                if(status.getValue() == value){
                    return status;
                }
            }

            // Unknown values such as 2 or -1 give null rather than a default, so callers must
            // accept a null status.
            return null;
        }
    }

    private final ArrayList departmentIds = new ArrayList();
    private boolean stripHtml = false;

    @SerializedName("ObjectID")
    private String _id = "";
    private boolean pcp;
    @SerializedName("CanDirectSchedule")
    private boolean _canDirectSchedule = false;
    @SerializedName("CanRequestAppointment")
    private boolean _canRequestAppointment = false;
    @SerializedName("CanMessage")
    private boolean _canMessage = false;
    private boolean canRequestCustomAppointment = false;
    private boolean hasNoProviderRecord = false;
    @SerializedName("IsNewSchedulingEnabled")
    private boolean _isNewSchedulingEnabled = false;
    private boolean idEncrypted = false;
    private final ArrayList languages = new ArrayList(1);
    @SerializedName("Name")
    private String _name = "";
    @SerializedName("PhotoURL")
    private String _photoUrl = "";
    private final Category sex;
    private String departmentName = "";
    private String phone = "";
    private String pcpType = "";
    private String outOfContactEndDate = "";
    private String address = "";
    @SerializedName("Specialties")
    private final ArrayList<Category> _specialties = new ArrayList<>(1);
    private final Department department;
    private String photoUrlOverride;
    @SerializedName("HasPhotoOnBlob")
    private boolean _hasProviderImageOnBlob;
    @SerializedName("ProviderRoles")
    private List<RoleInfo> _providerRoles = new ArrayList<>();
    private List schedulableVisitTypes = new ArrayList<>();
    @SerializedName("Departments")
    private List<Department> _departments = new ArrayList<>();
    private ProviderType providerType;
    private String infoBlurbUrl = "";
    private String webPageUrl ="";
    private int waitTimeSeconds;
    @SerializedName("HasAccessToCommCenter")
    private boolean _hasAccessToCommCenter;

    @SerializedName("orgInfo")
    private final List<OrganizationInfo> _orgInfo = new ArrayList<>();

    @SerializedName("ProviderCareTeamStatus")
    private ProviderCareTeamStatus _providerCareTeamStatus;

    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("MessageOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _messageOrgsWithProvIDs = new HashMap<>();
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("DirectScheduleOrgsWithProvIDs")

    private Map<OrganizationInfo, String> _directScheduleOrgsWithProvIDs = new HashMap<>();
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("RequestAppointmentOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _requestAppointmentOrgsWithProvIDs = new HashMap<>();


    public Provider() {
        sex = new Category();
        department = new Department();
    }

    public Provider(boolean stripHtml){
        this();

        this.stripHtml = stripHtml;
    }

    /**
     * Constructor for creating a Provider from individual values
     * @param id ID of the provider
     * @param name Name of the provider
     * @param photoUrl Url of the provider's photo
     */
    public Provider(String id, String name, String photoUrl, String photoUrlOverride, String outOfContactEndDate, boolean canMessage, boolean stripHtml, boolean hasImageOnBlob,
                    boolean pcp, String pcpType, boolean isExternal, String pcpName, String relationshipName, boolean idEncrypted)
    {
        sex = new Category();
        department = new Department();
        setId(id);
        setName(name);
        setPhotoUrl(photoUrl);
        this.photoUrlOverride = photoUrlOverride;
        setOutOfContactEndDate(outOfContactEndDate);
        _canMessage = canMessage;
        this.stripHtml = stripHtml;
        _hasProviderImageOnBlob = hasImageOnBlob;
        this.pcp = pcp;
        setPcpType(pcpType);
        // Starts the organization list with exactly one default entry, so getOrganization returns
        // it and isExternalOrganization reports isExternal.
        OrganizationInfo orgInfo = new OrganizationInfo(isExternal);
        _orgInfo.clear();
        _orgInfo.add(orgInfo);
        Category pcpCategory = new Category();
        pcpCategory.setName(pcpName);
        Category relationship = new Category();
        relationship.setName(relationshipName);
        // A single role built from the names given, which getSpecialtyName and getRoleTitle read
        // first.
        RoleInfo roleInfo = new RoleInfo(pcpCategory, relationship);
        _providerRoles.clear();
        _providerRoles.add(roleInfo);
        setIdEncrypted(idEncrypted);
    }

    /**
     * Constructor creating a Provider from another {@link IWPProvider}
     * @param provider Source {@link IWPProvider} of data for Provider
     */
    public Provider(IWPProvider provider) {
        sex = new Category();
        department = new Department();
        _id = provider.getId();
        _name = provider.getName();
        pcpType = provider.getPcpType();
        pcp = provider.isPcp();
        // The date is stored as a "yyyy-MM-dd" string and is parsed back in getOutOfContactEndDate
        // using the server date format.
        outOfContactEndDate = DateUtil.formatWithPattern(provider.getOutOfContactEndDate(), "yyyy-MM-dd");
        _photoUrl = provider.getPhotoUrl();
        _orgInfo.clear();
        // Only the messaging organization of the source is kept, as the single default
        // organization.
        _orgInfo.add(new OrganizationInfo(provider.getPEOrganizationForMessage()));
    }

    /**
     * Creates a new Provider object from an existing Provider. Note: This constructor does a shallow copy, not a deep copy.
     * @param provider The provider to copy.
     */
    public Provider(Provider provider) {
        departmentIds.addAll(provider.departmentIds);
        _id = provider._id;
        pcp = provider.pcp;
        _canDirectSchedule = provider._canDirectSchedule;
        _canRequestAppointment = provider._canRequestAppointment;
        _canMessage = provider._canMessage;
        _name = provider._name;
        _photoUrl = provider._photoUrl;
        sex = provider.sex;
        departmentName = provider.departmentName;
        pcpType = provider.pcpType;
        department = provider.department;
        photoUrlOverride = provider.photoUrlOverride;

        _orgInfo.addAll(provider._orgInfo);
        _providerCareTeamStatus = provider._providerCareTeamStatus;
        _messageOrgsWithProvIDs = provider._messageOrgsWithProvIDs;
        _directScheduleOrgsWithProvIDs = provider._directScheduleOrgsWithProvIDs;
        _requestAppointmentOrgsWithProvIDs = provider._requestAppointmentOrgsWithProvIDs;
        _hasAccessToCommCenter = provider._hasAccessToCommCenter;
    }

    /**Constructor to create a provider from a parcel object
     * @param parcel Parcel containing information about the Provider
     */
    public Provider(Parcel parcel)
    {
        parcel.readStringList(departmentIds);
        _id = parcel.readString();
        // Reads must follow exactly the order and types used in writeToParcel. The array length
        // and slot order must match the boolean array written there, 11 slots with pcp at index 0
        // and idEncrypted at index 10. Adding a flag means changing both sides together.
        boolean[] booleans = new boolean[11];
        parcel.readBooleanArray(booleans);
        pcp = booleans[0];
        _canDirectSchedule = booleans[1];
        _canRequestAppointment = booleans[2];
        _canMessage = booleans[3];
        canRequestCustomAppointment = booleans[4];
        hasNoProviderRecord = booleans[5];
        stripHtml = booleans[6];
        _isNewSchedulingEnabled = booleans[7];
        _hasProviderImageOnBlob = booleans[8];
        _hasAccessToCommCenter = booleans[9];
        idEncrypted = booleans[10];
        _name = parcel.readString();
        _photoUrl = parcel.readString();
        sex = (Category)parcel.readParcelable(Category.class.getClassLoader());
        departmentName = parcel.readString();
        phone = parcel.readString();
        pcpType = parcel.readString();
        outOfContactEndDate = parcel.readString();
        address = parcel.readString();
        parcel.readTypedList(languages, Category.CREATOR);
        parcel.readTypedList(_specialties, Category.CREATOR);
        department = (Department)parcel.readParcelable(Department.class.getClassLoader());
        photoUrlOverride = parcel.readString();
        parcel.readList(_providerRoles, RoleInfo.class.getClassLoader());
        parcel.readList(schedulableVisitTypes, VisitType.class.getClassLoader());
        parcel.readList(_departments, Department.class.getClassLoader());
        this.infoBlurbUrl = parcel.readString();
        this.webPageUrl = parcel.readString();
        parcel.readList(_orgInfo, OrganizationInfo.class.getClassLoader());
        // The status travels as one byte; an unknown value such as 5 reads back as null, and a
        // null status was written as NoStatus (0), so a null status comes back as NoStatus after a
        // round trip.
        _providerCareTeamStatus = ProviderCareTeamStatus.fromValue(parcel.readByte());
        // The three maps are read into the HashMaps created at field initialisation, in the same
        // order they are written: message, direct schedule, then request appointment.
        parcel.readMap(_messageOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        parcel.readMap(_directScheduleOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        parcel.readMap(_requestAppointmentOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
    }

    /**
     * ProviderType enum represents the type of provider.
     * The value is parsed from a string holding an integer instead of the actual name.
     */
    public enum ProviderType {

        /** Provider type is not known because in an error state. */
        ERROR(-1),
        /** Provider type is not known. */
        UNKNOWN(0),
        /** Provider type physician. */
        PROVIDER(1),
        /** Provider type resource. */
        RESOURCE(2),
        /** Provider type class. */
        CLASS(3);

        private int value;

        /** Returns the enum value represented by the specified underlying intValue. In the case no enum value
         * corresponds to the intValue, the error enum value will be used instead.
         * @param intValue The underlying integer value to use to find the enum equivalent.
         *  @return The enum value corresponding to the the specified underlying intValue.*/
        public static ProviderType valueOf(int intValue) {
            for(ProviderType providerType : ProviderType.values()) {
                if(providerType.getValue() == intValue) {
                    return providerType;
                }
            }
            return ERROR;
        }

        /**
         * Constructs a new instance of {@link ProviderType} with the given underlying value.
         * @param value The underlying value to init the object.
         */
        ProviderType(int value) {
            this.value = value;
        }

        /**
         * @return The integer value representing this {@link ProviderType}.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Parses the provider's values from XML
     */
    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws IOException, XmlPullParserException {
        int eventType = parser.next();

        while(XmlUtils.shouldContinue(parser, eventType, startTag)){
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Element names are matched in lower case with a fixed locale, so "ObjectID"
                    // and "objectid" hit the same case. Unrecognised elements are skipped.
                    String elemName = XmlUtils.currentLocalName(parser).toLowerCase(Locale.US);
                    switch(elemName){
                        // Both spellings fill the same ID field, and whichever appears later in
                        // the XML wins.
                        case "id":
                        case "objectid":
                            setId(parser.nextText());
                            break;
                        case "name":
                            setName(parser.nextText());
                            break;
                        case "photourl":
                            setPhotoUrl(parser.nextText());
                            break;
                        case "ispcp":
                            setPcp(parser.nextText());
                            break;
                        case "oocenddate":
                            setOutOfContactEndDate(parser.nextText());
                            break;
                        case "sex":
                            sex.parseXml(parser, "Sex");
                            break;
                        case "departmentname":
                            // HTML is removed at parse time here, unlike the name, which is
                            // stripped on read only when stripHtml is set.
                            setDepartmentName(StringUtils.removeHtml(parser.nextText()));
                            break;
                        case "phone":
                            setPhone(parser.nextText());
                            break;
                        case "candirectschedule":
                            _canDirectSchedule = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "canmessage":
                            _canMessage = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "canrequestappointment":
                            _canRequestAppointment = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "canrequestcustomappointment":
                            canRequestCustomAppointment = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "hasnoproviderrecord":
                            hasNoProviderRecord = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "address":
                            setAddress(parser.nextText());
                            break;
                        case "pcptype":
                            setPcpType(parser.nextText());
                            break;
                        // These collections are appended to, so parsing into an already filled
                        // Provider adds to its existing entries.
                        case "specialties":
                            _specialties.addAll(XmlUtils.parseCollection(parser, "Specialty", "Specialties", Category.class).getObjectList());
                            break;
                        case "languages":
                            languages.addAll(XmlUtils.parseCollection(parser, "Language", "Languages", Category.class).getObjectList());
                            break;
                        case "department":
                            department.parseXml(parser, "Department");
                            break;
                        case "hasphotoonblob":
                            _hasProviderImageOnBlob = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "hasaccesstocommcenter":
                            _hasAccessToCommCenter = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "providerroles":
                            _providerRoles.addAll(XmlUtils.parseCollection(parser, "RoleInfo", "ProviderRoles", RoleInfo.class).getObjectList());
                            break;
                        case "isnewschedulingenabled":
                            _isNewSchedulingEnabled = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "departments":
                            _departments.addAll(XmlUtils.parseCollection(parser, "Department", "Departments", Department.class).getObjectList());
                            break;
                        case "type":
                            setProviderType(parser.nextText());
                            break;
                        case "schedulablevisittypes":
                            schedulableVisitTypes.addAll(XmlUtils.parseCollection(parser, "VisitType", "SchedulableVisitTypes", VisitType.class).getObjectList());
                            break;
                        case "infoblurburl":
                            this.infoBlurbUrl = parser.nextText();
                            break;
                        case "webpageurl":
                            this.webPageUrl = parser.nextText();
                            break;
                        case "waittimeseconds":
                            setWaitTimeSeconds(parser.nextText());
                            break;
                        case "departmentids":
                            XmlUtils.collectStrings(parser, eventType, departmentIds, "DepartmentIDs");
                            break;
                        case "messageorgswithprovids":
                            // The existing map is cleared and refilled, so only the last
                            // occurrence of this element is kept.
                            this._messageOrgsWithProvIDs = parseOrganizationIdMap("MessageOrgsWithProvIDs", "key", "value", parser, this._messageOrgsWithProvIDs);
                            break;
                        case "directscheduleorgswithprovids":
                            this._directScheduleOrgsWithProvIDs = parseOrganizationIdMap("DirectScheduleOrgsWithProvIDs", "key", "value", parser, this._directScheduleOrgsWithProvIDs);
                            break;
                        case "requestappointmentorgswithprovids":
                            this._requestAppointmentOrgsWithProvIDs = parseOrganizationIdMap("RequestAppointmentOrgsWithProvIDs", "key", "value", parser, this._requestAppointmentOrgsWithProvIDs);
                            break;
                        // Both element names replace the whole organization list rather than
                        // appending to it. Index 0 becomes the default organization.
                        case "orginfo":
                            this.setOrganizations(XmlUtils.parseCollection(parser, "OrganizationInfo", "orgInfo", OrganizationInfo.class).getObjectList());
                            break;
                        case "organizations":
                            this.setOrganizations(XmlUtils.parseCollection(parser, "OrganizationInfo", "Organizations", OrganizationInfo.class).getObjectList());
                            break;
                        case "providercareteamstatus":
                            // The XML carries the constant name, for example "Hidden", not the
                            // numeric value. A name outside NoStatus and Hidden throws
                            // IllegalArgumentException from Enum.valueOf.
                            _providerCareTeamStatus = ProviderCareTeamStatus.valueOf(parser.nextText());
                            break;
                    }
                    break;
            }
            eventType = parser.next();
        }
    }

    /** Set the provider type from its string value. Falls back to {@link ProviderType#ERROR} if the text cannot be parsed.*/
    private void setProviderType(String providerType) {
        // Input "2" gives RESOURCE, "7" gives ERROR through valueOf, and "abc" or null gives ERROR
        // through the catch.
        try {
            // Parse the provider type int value.
            int providerTypeValue = Integer.parseInt(providerType);
            // We expect a provider type value of an integer that we support.
            this.providerType = ProviderType.valueOf(providerTypeValue);
        } catch(Exception ex) {
            // Let's fallback to something safe here if the parsing fails.
            this.providerType = ProviderType.ERROR;
        }
    }

    /** Set the wait time seconds integer value.*/
    private void setWaitTimeSeconds(String waitTime) {
        // Non-numeric or missing text gives 0, so 0 cannot tell "no wait" apart from "unparsable".
        try {
            // Parse the wait time seconds int value.
            this.waitTimeSeconds = Integer.parseInt(waitTime);
        } catch(Exception ex) {
            // If the parsing fails, set it to 0.
            this.waitTimeSeconds = 0;
        }
    }

    /**
     * Gets the formatted address
     * @return formatted address
     */
    public String getAddress(){
        // The department is never null for the constructors shown, except when a parcel holds a
        // null department. The display address wins over the structured address, and the stored
        // address is the last fallback.
        if (department != null){
            // prefer the department's display address, then its actual address
            if(!StringUtils.isNullOrWhiteSpace(department.getDisplayAddress())){
                return department.getDisplayAddress();
            } else if (department.getAddress() != null && !StringUtils.isNullOrWhiteSpace(department.getAddress().toString())) {
                return department.getAddress().toString();
            }
        }
        return address;
    }

    /**
     * Retrieves the department name
     * @return department name
     */
    public String getDepartmentName()
    {
        // if the department has a name, use that instead of the stored department name
        if(department!=null && !StringUtils.isNullOrWhiteSpace(department.getName())){
            return department.getName();
        }
        return departmentName;
    }

    /**
     * Retrieves the provider's phone number
     * @return The provider's phone number
     */
    public String getPhone()
    {
        return phone;
    }

    /**
     * The IDs of the departments the provider works in, as the server listed them
     */
    @SuppressWarnings("unchecked")
    public List<String> getDepartmentIds()
    {
        return departmentIds;
    }

    /**
     * Returns the provider's department object
     * @return Provider's department object
     */
    public Department getDepartment()
    {
        return department;
    }

    /**
     * Returns the provider's organization object for direct scheduling. If the provider can't be directly scheduled, it returns
     * the default organization object.
     * @return Provider's organization object
     */
    public OrganizationInfo getDirectScheduleOrganization()
    {
        if (this.canScheduleDirectly())
        {
            if (_directScheduleOrgsWithProvIDs != null &&  _directScheduleOrgsWithProvIDs.size() > 0)
            {
                // Any mapped entry also makes canScheduleDirectly true, so this branch is reached
                // even if the CanDirectSchedule flag is false.
                return _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getKey();
            }

            // This can be null when the organization list is empty.
            return this.getOrganization();
        }
        else
        {
            // A fresh default object, never null, when direct scheduling is not possible.
            return new OrganizationInfo();
        }
    }

    /**
     * Returns the provider's organization object for Messaging. If the provider can't be messaged, it returns
     * the default organization object.
     * @return Provider's organization object
     */
    public OrganizationInfo getMessageOrganization()
    {
        if (this.canMessage())
        {
            if (_messageOrgsWithProvIDs != null &&  _messageOrgsWithProvIDs.size() > 0)
            {
                // Same first-entry rule as the direct schedule map; getMessageProviderId picks the
                // value from the same entry.
                return _messageOrgsWithProvIDs.entrySet().iterator().next().getKey();
            }

            return this.getOrganization();
        }
        else
        {
            return new OrganizationInfo();
        }
    }

    /**
     * Gets the organization ID needed for the request appointment flow for this provider.
     * @return The request appointment organizationID if one exists otherwise the default organization.
     */
    public OrganizationInfo getRequestAppointmentOrganization() {
        if(this.canRequestAppointment())
        {
            if (_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0)
            {
                // Same first-entry rule; getRequestAppointmentProviderId takes the value of this
                // entry.
                return _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getKey();
            }
            else
                return this.getOrganization();
        }
        return new OrganizationInfo();
    }

    /**
     * Returns the list of organizations for a provider
     * @return provider's organizations
     */
    public List getOrganizations()
    {
        return _orgInfo;
    }

    /**
     * Returns the provider's organization object.
     * The 0th index of the organizations list is treated as their default organization.
     * @return Provider's organization object
     */
    @Override
    public OrganizationInfo getOrganization()
    {
        // Index 0 is the default organization. With an empty list the result is null, which
        // callers such as getPEOrganization replace with an empty OrganizationInfo.
        if(getOrganizations().size() > 0)
        {
            return (OrganizationInfo) getOrganizations().get(0);
        }
        return null;
    }

    /**
     * Retrieves the provider's ID
     * @return provider's ID
     */
    @Override
    public String getId() {
        return _id;
    }

    /** Returns the name of the provider; and employee's name */
    @Override
    public String getName()
    {
        // Only the returned value is stripped; the stored name keeps its HTML, and the parcel
        // carries both the raw name and the flag.
        if(stripHtml){
            return StringUtils.removeHtml(_name);
        } else {
            return _name;
        }
    }


    /**
     * This getter returns {@link #getPhotoUrl()} to satisfy the {@link IProviderImageDataSource} requirements.
     *
     * @return Employee's Profile Photo URL
     */
    @Override
    public String getImageURL() {
        return getPhotoUrl();
    }

    /** Returns the URL of the provider's profile picture */
    @Override
    public String getPhotoUrl() {
        // A non-empty override always replaces the parsed PhotoURL.
        if(!TextUtil.isEmpty(photoUrlOverride)){
            return photoUrlOverride;
        }

        return _photoUrl;
    }

    /**
     * Retrieves the provider's roles
     * @return a list of {@link RoleInfo} for the provider
     */
    private List getProviderRoles() { return _providerRoles; }

    /**
     * Retrieves the provider's specialties
     * @return a list of {@link Category} representing the provider's specialties
     */
    private ArrayList getSpecialties() {
        return _specialties;
    }

    /** Providers are equal when their IDs are equal. */
    @Override
    public boolean equals(Object obj)
    {
        //Check if same object
        if (obj == this)
            return true;

        //Check if same class
        if(!(obj instanceof Provider))
            return false;

        Provider provider = (Provider)obj;

        //We are really just looking at the id to determine uniqueness
        return provider.getId().equals(this.getId());
    }

    /** Returns the number of special objects in the parcel object */
    @Override
    public int describeContents() {
        return 0;
    }

    /** Returns the hash of the provider's UID */
    @Override
    public int hashCode() {
        //We are really just looking at the id to determine uniqueness
        return this.getId().hashCode();
    }


    @Override
    public boolean isPcp() {
        return pcp;
    }

    @Override
    public String getPcpType() {
        return pcpType;
    }

    @Override
    public String getProviderID() {
        // Trimmed, and empty rather than null when there is no ID, unlike getId.
        return TextUtil.trimOrEmpty(getId());
    }

    @Override
    public boolean isIdEncrypted() {
        return idEncrypted;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        // Always false, independent of the idEncrypted flag reported by isIdEncrypted.
        return false;
    }

    @Override
    public boolean canDirectSchedule() {
        return _canDirectSchedule;
    }

    @Override
    public boolean hasImageOnBlob() {
        return _hasProviderImageOnBlob;
    }

    private void setId(String id) {
        _id = id;
    }

    public void setProviderId(String id) {
        this._id = id;
    }

    private void setName(String name) {
        _name = name;
    }

    private void setPhotoUrl(String url) {
        _photoUrl = url;
    }

    private void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private void setPcp(String pcp) {
        this.pcp = Boolean.parseBoolean(pcp);
    }

    private void setPcpType(String pcpType) {
        this.pcpType = pcpType;
    }

    private void setIdEncrypted(boolean idEncrypted) {
        this.idEncrypted = idEncrypted;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    private void setOutOfContactEndDate(String outOfContactEndDate) {
        this.outOfContactEndDate = outOfContactEndDate;
    }

    /** Replaces the organizations of a provider with the given list. */
    public void setOrganizations(List orgList)
    {
        this._orgInfo.clear();
        this._orgInfo.addAll(orgList);
    }

    /** Compares providers: equal IDs first, then PCPs before others, then by name. */
    @Override
    public int compareTo(Provider another) {
        //We are really just looking at the ID to determine equality
        if(this.equals(another))
            return 0;

        //PCP's show first in the list
        if(this.pcp && !another.isPcp())
            return -1;

        if(another.isPcp() && !this.pcp)
            return 1;

        // Compare Names in the current locale
        Collator usCollator = Collator.getInstance(LocaleUtil.getCurrentLocale());
        usCollator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        usCollator.setStrength(Collator.SECONDARY);

        // getName is used, so the HTML-stripped name is compared when stripHtml is set.
        return usCollator.compare(this.getName(), another.getName());    }

    /**
     * Determines whether this {@link Provider} can be scheduled directly
     * @return boolean type returning whether the provider can be scheduled directly
     */
    public boolean canScheduleDirectly() {
        if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0)
            return true;

        return _canDirectSchedule;
    }

    /**
     * Determines whether this {@link Provider} can be messaged
     * @return boolean type returning whether the provider can be messaged
     */
    public boolean canMessage() {
        if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0)
            return true;

        return _canMessage;
    }

    /** Determines whether this {@link Provider} can be scheduled via appointment request */
    public boolean canRequestAppointment()
    {
        // The request appointment map overrides the CanRequestAppointment flag in the same way.
        if (_requestAppointmentOrgsWithProvIDs != null &&  _requestAppointmentOrgsWithProvIDs.size() > 0)
        {
            return true;
        }

        return _canRequestAppointment;
    }

    /** Returns the specialty of the provider */
    public CharSequence getSpecialtyName(){
        // The first non-blank role name wins, then the first non-blank provider specialty, then
        // the first non-blank department specialty. An empty string is returned when none is
        // found.
        List providerRoles = this.getProviderRoles();

        // Check if a Provider Role is populated
        if(providerRoles != null && providerRoles.size() > 0)
        {
            for (Iterator it = providerRoles.iterator(); it.hasNext();){
                RoleInfo roleInfo = (RoleInfo)it.next();
                Category role = roleInfo.getSpecialty();
                if(role != null && !StringUtils.isNullOrWhiteSpace(role.getName()))
                {
                    return role.getName();
                }
            }
        }

        // Check if Provider Specialty is populated
        List specialities = this.getSpecialties();
        if (specialities != null && specialities.size() > 0)
        {
            for (Iterator it = specialities.iterator(); it.hasNext();){
                Category speciality = (Category)it.next();
                if(speciality != null && !StringUtils.isNullOrWhiteSpace(speciality.getName()))
                {
                    return speciality.getName();
                }
            }
        }

        // Check if Department Specialty is populated
        List departments = this.getDepartments();
        if(departments != null && departments.size() > 0)
        {
            for (Iterator it = departments.iterator(); it.hasNext();){
                Department department = (Department) it.next();
                Category speciality = department.getSpecialty();

                if(speciality != null && !StringUtils.isNullOrWhiteSpace(speciality.getName()))
                {
                    return speciality.getName();
                }
            }
        }

        // If there is no role/specialty, show no specialty information
        return "";
    }

    /**Returns title of the role stored in provider role object, if it exists; defaults to empty string if not found*/
    public CharSequence getRoleTitle(Context context)
    {
        List roleList = getProviderRoles();
        //Check for valid providerRole information
        if(roleList != null && roleList.size() > 0)
        {
            for (Iterator it = roleList.iterator(); it.hasNext();){
                RoleInfo roleInfo = (RoleInfo)it.next();
                //If the relationship exists, return that value; otherwise check the pcpType
                if(roleInfo.getRelationship() != null && !StringUtils.isNullOrWhiteSpace(roleInfo.getRelationship().getName()))
                {
                    return roleInfo.getRelationship().getName();
                }
                //If the relationship does not exist display pcpType.  If null object or invalid pcpType, check the next role.
                else{
                    PcpType pcpType = roleInfo.getPcpType();
                    if (pcpType != null) {
                        // A pcpType value of "1" shows the localized PCP label. Otherwise its name
                        // is shown as text, and a blank name moves on to the next role.
                        if ("1".equals(pcpType.getValue())) {
                            return context.getString(R.string.wp_provider_pcp);
                        } else if (!StringUtils.isNullOrWhiteSpace(pcpType.getName())) {
                            return pcpType.getName();
                        }
                    }
                }

            }
        }

        //role & relationship do not exist
        return "";
    }

    /** Parses a map of organizations to provider IDs from the given tag */
    private Map parseOrganizationIdMap(String orgIdMapTag, String keyName, String valueName, XmlPullParser parser, Map orgIdMap) throws IOException, XmlPullParserException
    {
        // A passed-in map is cleared and reused, so the same instance the caller holds ends up
        // with the new contents.
        if (orgIdMap == null)
        {
            orgIdMap = new HashMap<OrganizationInfo, String>();
        }
        else
        {
            orgIdMap.clear();
        }

        int eventType = parser.next();
        OrganizationInfo org = new OrganizationInfo();

        while (!(eventType == XmlPullParser.END_TAG && XmlUtils.currentLocalName(parser).equalsIgnoreCase(orgIdMapTag)) && eventType != XmlPullParser.END_DOCUMENT)
        {
            if (eventType == XmlPullParser.START_TAG && XmlUtils.currentLocalName(parser).equalsIgnoreCase(keyName))
            {
                org = new OrganizationInfo();
                org.parseXml(parser, keyName);
            }
            else if (eventType == XmlPullParser.START_TAG && XmlUtils.currentLocalName(parser).equalsIgnoreCase(valueName))
            {
                String providerId = parser.nextText();
                orgIdMap.put(org, providerId);
            }

            eventType = parser.next();
        }

        return orgIdMap;
    }

    /**Returns a list of departments for a given provider*/
    private List getDepartments() {
        return this._departments;
    }

    /**
     * Gets the provider's out of contact end date
     * @return provider's out of contact end date
     */
    @Override
    public Date getOutOfContactEndDate(){
        return DateUtil.parseDate(outOfContactEndDate, DateUtil.DateFormatType.SERVER_DATE);
    }

    /**
     * Gets the organization for this provider: the direct schedule organization, else the request appointment
     * organization, else the default organization.
     */
    @Override
    public PEOrganizationInfo getPEOrganization() {
        OrganizationInfo org;
        // Direct scheduling takes precedence over request appointment, and the default
        // organization is used only when neither is possible.
        if (canScheduleDirectly()) {
            org = getDirectScheduleOrganization();
        } else if (canRequestAppointment()) {
            org = getRequestAppointmentOrganization();
        } else {
            org = getOrganization();
        }
        // Guards the case where the default organization list is empty, so a PEOrganizationInfo is
        // always returned.
        if (org == null) {
            org = new OrganizationInfo();
        }
        return new PEOrganizationInfo(org.getOrganizationID(), org.getOrganizationName(), org.getImageURL(), org.getLinkStatus(), org.isExternal());
    }

    /**
     * Gets the organization for messaging this provider: the message organization, else the default organization.
     */
    @Override
    public PEOrganizationInfo getPEOrganizationForMessage() {
        OrganizationInfo org;
        if (canMessage()) {
            org = getMessageOrganization();
        } else {
            org = getOrganization();
        }
        // Same guard for an empty organization list.
        if (org == null) {
            org = new OrganizationInfo();
        }
        return new PEOrganizationInfo(org.getOrganizationID(), org.getOrganizationName(), org.getImageURL(), org.getLinkStatus(), org.isExternal());
    }

    /** Writes the contents of the associated to the provided {@link Parcel} object */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Everything below must be written in the same order and with the same types that
        // Provider(Parcel) reads.
        parcel.writeStringList(departmentIds);
        parcel.writeString(_id);

        // The order of these flags is the order the parcel constructor unpacks them by index. Keep
        // both in step.
        boolean[] booleans = new boolean[]{ pcp, _canDirectSchedule, _canRequestAppointment, _canMessage, canRequestCustomAppointment, hasNoProviderRecord, stripHtml, _isNewSchedulingEnabled, _hasProviderImageOnBlob, _hasAccessToCommCenter, idEncrypted };
        parcel.writeBooleanArray(booleans);

        parcel.writeString(_name);
        parcel.writeString(_photoUrl);
        parcel.writeParcelable(sex, flags);
        parcel.writeString(departmentName);
        parcel.writeString(phone);
        parcel.writeString(pcpType);
        parcel.writeString(outOfContactEndDate);
        parcel.writeString(address);
        parcel.writeTypedList(languages);
        parcel.writeTypedList(_specialties);
        parcel.writeParcelable(department, flags);
        parcel.writeString(photoUrlOverride);
        parcel.writeList(_providerRoles);
        parcel.writeList(schedulableVisitTypes);
        parcel.writeList(_departments);
        parcel.writeString(infoBlurbUrl);
        parcel.writeString(webPageUrl);
        parcel.writeList(_orgInfo);

        // A null status is written as NoStatus because the byte form has no null.
        ProviderCareTeamStatus status = _providerCareTeamStatus;
        if (status == null)
            status = ProviderCareTeamStatus.NoStatus;

        parcel.writeByte((byte)status.getValue());

        parcel.writeMap(_messageOrgsWithProvIDs);
        parcel.writeMap(_directScheduleOrgsWithProvIDs);
        parcel.writeMap(_requestAppointmentOrgsWithProvIDs);
    }

    /**
     * <p>Determines if this provider should be shown in the care team list.  The care team list should never show providers with a
     * true CareTeamHidden status.  If a provider does not have a particular status for the CareTeamHidden property, the care team list can
     * decide how to show them</p>
     * @return true if the provider has a valid status and their CareTeamHidden status in that status is true. Otherwise false.
     */
    public boolean isCareTeamHidden() {
        // A null or NoStatus value both count as not hidden.
        return _providerCareTeamStatus == ProviderCareTeamStatus.Hidden;
    }

    /**
     * @return The direct schedule provider Id.
     */
    public String getDirectScheduleProviderId() {
        // Returns null when direct scheduling is not allowed. Without a mapping, the provider's
        // own ID is used with the default organization.
        if(!canScheduleDirectly()) {
            return null;
        } else if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            return _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getValue();
        } else {
            return getId();
        }
    }

    /**
     * @return The message provider Id.
     */
    public String getMessageProviderId() {
        // Returns null when messaging is not allowed; otherwise it follows the same
        // mapping-then-own-ID rule.
        if(!canMessage()) {
            return null;
        } else if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            return _messageOrgsWithProvIDs.entrySet().iterator().next().getValue();
        } else {
            return getId();
        }
    }
    /**
     * @return The mapped provider ID of the request appointment organization, or the provider ID for the default organization if there is no mapping.
     */
    public String getRequestAppointmentProviderId() {
        // Returns null when appointment requests are not allowed; otherwise it follows the same
        // mapping-then-own-ID rule.
        if(!canRequestAppointment()) {
            return null;
        } else if (_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            return _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getValue();
        } else {
            return getId();
        }
    }

    /**
     * @return True if the provider has access to the communication center, False otherwise.
     */
    public boolean hasAccessToCommCenter() { return _hasAccessToCommCenter; }

    /**
     * Returns a new copy of the provider with the org info set to the direct schedule organization.
     */
    public Provider withDirectScheduleOrganization() {
        // The copy shares the organization maps with this provider, but setOrganizations only
        // touches the copy's own list. The ID is read from the mapping before the organization
        // list is replaced, and both come from the same first map entry.
        Provider newProvider = new Provider(this);
        List<OrganizationInfo> newOrgs = new ArrayList<>();
        if(newProvider.canScheduleDirectly()) {
            newProvider.setProviderId(newProvider.getDirectScheduleProviderId());
            newOrgs.add(newProvider.getDirectScheduleOrganization());
            newProvider.setOrganizations(newOrgs);
        } else if(newProvider.canRequestAppointment()) {
            newProvider.setProviderId(newProvider.getRequestAppointmentProviderId());
            newOrgs.add(newProvider.getRequestAppointmentOrganization());
            newProvider.setOrganizations(newOrgs);
        }
        return newProvider;
    }

    /**
     * Returns a new copy of the provider with the org info set to the message organization.
     */
    public Provider withMessageOrganization() {
        // When messaging is not allowed, the copy ends up with a null ID and a single empty
        // default organization, because getMessageProviderId returns null and
        // getMessageOrganization returns a new OrganizationInfo.
        Provider newProvider = new Provider(this);
        newProvider.setProviderId(newProvider.getMessageProviderId());
        List<OrganizationInfo> newOrgs = new ArrayList<>();
        newOrgs.add(newProvider.getMessageOrganization());
        newProvider.setOrganizations(newOrgs);
        return newProvider;
    }

    /**
     * @return Whether or not the provider's default organization is external.
     */
    public boolean isExternalOrganization() {
        if (getOrganization() != null) {
            return getOrganization().isExternal();
        } else {
            return false;
        }
    }

    /**
     * @return Whether new scheduling is enabled for the provider, otherwise false.
     */
    public boolean isNewSchedulingEnabled()
    {
        return _isNewSchedulingEnabled;

    }
}

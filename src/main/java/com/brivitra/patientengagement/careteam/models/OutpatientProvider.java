/*
 * Models one outpatient care-team provider that Gson fills from JSON and that travels between
 * Android components as a Parcelable, extending BaseParcelableProvider. Three maps pair an
 * organization with the provider ID to use there for messaging, direct scheduling and appointment
 * requests; each availability check and its organization and provider-ID getters read the same
 * map, falling back to a boolean flag and the base organization or ID. The with-organization
 * methods copy the provider and narrow it to one such pairing. getSortOptions builds the list
 * comparators around one shared Collator field, and writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OutpatientProvider extends BaseParcelableProvider implements ProviderListItem,
        IAppointmentComponentAPI.IAppointmentProvider, IMessagingComponentAPI.IMessageProvider {

    /**
     * Rebuilds instances through the private Parcel constructor, which reads fields in the same
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<OutpatientProvider> CREATOR = new Parcelable.Creator<OutpatientProvider>() {
        @Override
        public OutpatientProvider createFromParcel(Parcel in) {
            return new OutpatientProvider(in);
        }

        @Override
        public OutpatientProvider[] newArray(int size) {
            return new OutpatientProvider[size];
        }
    };

    /**
     * Organization-to-provider-ID pairs for messaging, built by ListToMapAdapter from a JSON list.
     * A non-empty map makes messaging available even when _canMessage is false, and its first
     * iterated entry supplies both the messaging organization and the messaging provider ID.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("MessageOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _messageOrgsWithProvIDs = new HashMap<>();

    /**
     * Same pairing for direct scheduling; it is checked before the request map by
     * getPEOrganization and withDirectScheduleOrganization.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("DirectScheduleOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _directScheduleOrgsWithProvIDs = new HashMap<>();

    /**
     * Same pairing for appointment requests, consulted only when direct scheduling is not
     * available.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("RequestAppointmentOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _requestAppointmentOrgsWithProvIDs = new HashMap<>();

    /**
     * May be null; each reader of the roles returns "" or false for a null array instead of
     * iterating.
     */
    @SerializedName("ProviderRoles")
    @Nullable
    private final RoleInfo[] _roles;

    @SerializedName("Specialties")
    @Nullable
    private final SpecialtyCategory[] _specialties;

    @SerializedName("Departments")
    @Nullable
    private final Department[] _departments;

    @SerializedName("CanMessage")
    private final boolean _canMessage;

    @SerializedName("CanRequestAppointment")
    private final boolean _canRequestAppointment;

    @SerializedName("IsNewSchedulingEnabled")
    private final boolean _isNewSchedulingEnabled;

    @SerializedName("HasNoProviderRecord")
    private final boolean _hasNoProviderRecord;

    @SerializedName("CanDirectSchedule")
    private final boolean _canDirectSchedule;

    @SerializedName("CanViewProviderDetails")
    private final boolean _canViewProviderDetails;

    @SerializedName("CanHideProvider")
    private final boolean _canHideProvider;

    /**
     * Not final because setProviderCareTeamStatus changes it after creation; null is parceled as
     * NoStatus and counts as not hidden.
     */
    @SerializedName("ProviderCareTeamStatus")
    private ProviderCareTeamStatus _providerCareTeamStatus;

    @SerializedName("HasAccessToCommCenter")
    private boolean _hasAccessToCommCenter;
    /**
     * Replaced on each getSortOptions call; the comparators read this field at compare time, so
     * they all use whichever collator the latest call created.
     */
    private Collator collator;
    
    /**
     * True when at least one direct-schedule pairing exists, otherwise the raw _canDirectSchedule
     * flag. For example an empty map with the flag true gives true, and the schedule organization
     * and ID then fall back to the base organization and getId().
     */
    public boolean isDirectScheduleAvailable() {
        if(_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            return true;
        }
        return _canDirectSchedule;
    }

    /**
     * Returns only the raw flag, so it can be false while isDirectScheduleAvailable is true
     * because the map is non-empty.
     */
    @Override
    public boolean canDirectSchedule() {
        return _canDirectSchedule;
    }

    /**
     * Same rule as isDirectScheduleAvailable, applied to the messaging map and _canMessage.
     */
    public boolean isMessageAvailable() {
        if(_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            return true;
        }
        return _canMessage;
    }

    /**
     * Same rule, applied to the appointment-request map and _canRequestAppointment.
     */
    public boolean isRequestAppointmentAvailable() {
        if(_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            return true;
        }
        return _canRequestAppointment;
    }

    public boolean canHideProvider() { return _canHideProvider; }

    /**
     * Delegates to the base provider ID, which the three provider-ID getters fall back to when
     * their map is empty.
     */
    @Nullable
    @Override
    public String getId() {
        return getProviderID();
    }

    /**
     * No out-of-contact period is kept for this provider type, so callers always get null.
     */
    @Override
    public Date getOutOfContactEndDate() {
        return null;
    }

    /**
     * Picks the organization for appointment work in precedence order: direct scheduling, then
     * appointment request, then the base organization. A null pick is replaced by an empty
     * OrganizationInfo so the PEOrganizationInfo constructor always has an object to read from.
     */
    @Override
    public PEOrganizationInfo getPEOrganization() {
        OrganizationInfo organizationInfo;
        // For example, with one direct-schedule pairing and two request pairings, the
        // direct-schedule organization wins and the request map is never read.
        if(isDirectScheduleAvailable()) {
            organizationInfo = getDirectScheduleOrganization();
        } else if(isRequestAppointmentAvailable()) {
            organizationInfo = getRequestAppointmentOrganization();
        } else {
            organizationInfo = getOrganization();
        }
        if(organizationInfo == null) {
            organizationInfo = new OrganizationInfo();
        }
        return new PEOrganizationInfo(
            organizationInfo.getOrganizationID(),
            organizationInfo.getOrganizationName(),
            organizationInfo.getLogoUrl(),
            organizationInfo.getLinkStatus(),
            organizationInfo.isExternal());
    }

    /**
     * Like getPEOrganization, but only messaging availability is checked before falling back to
     * the base organization.
     */
    @Override
    public PEOrganizationInfo getPEOrganizationForMessage() {
        OrganizationInfo organizationInfo;
        if(isMessageAvailable()) {
            organizationInfo = getMessageOrganization();
        } else {
            organizationInfo = getOrganization();
        }

        if(organizationInfo == null) {
            organizationInfo = new OrganizationInfo();
        }

        return new PEOrganizationInfo(
                organizationInfo.getOrganizationID(),
                organizationInfo.getOrganizationName(),
                organizationInfo.getLogoUrl(),
                organizationInfo.getLinkStatus(),
                organizationInfo.isExternal());
    }

    /**
     * Returns the ID of the first role whose PCP type has a non-null ID, skipping roles without
     * one; "" when roles are null or none match.
     */
    @Override
    public String getPcpType() {
        RoleInfo[] providerRoleInfos = _roles;
        String pcpTypeId = "";
        if(providerRoleInfos == null) {
            return pcpTypeId;
        }

        for(RoleInfo roleInfo : providerRoleInfos) {
            PcpTypeCategory pcpType = roleInfo._pcpType;
            if (pcpType != null && pcpType._id != null) {
                pcpTypeId = pcpType._id;
                break;
            }
        }
        return pcpTypeId;
    }

    @Override
    public String getPhotoUrl() {
        return getImageURL();
    }

    public boolean canViewProviderDetails() { return _canViewProviderDetails; }

    /**
     * Returns an empty OrganizationInfo, not null, when direct scheduling is unavailable. With
     * pairings present the first iterated key is used, and with several pairings which one comes
     * first depends on the map's iteration order; with no pairings but the flag set, the base
     * organization is used.
     */
    public OrganizationInfo getDirectScheduleOrganization() {
        if(!isDirectScheduleAvailable()) {
            return new OrganizationInfo();
        }

        if(_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            return _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        return getOrganization();
    }

    /**
     * Both ID-encryption flags are fixed to false for this provider type.
     */
    @Override
    public boolean isIdEncrypted() {
        return false;
    }

    /**
     * True if any role's PCP type ID equals "1", the same value getRoleDisplayName turns into the
     * PCP label; roles lacking a PCP type are skipped, not treated as a stop.
     */
    @Override
    public boolean isPcp() {
        RoleInfo[] roles = _roles;
        if (roles == null) {
            return false;
        }
        for (RoleInfo roleInfo : roles) {
            PcpTypeCategory pcpCategory = roleInfo._pcpType;
            if (pcpCategory != null && pcpCategory._id != null && pcpCategory._id.equals("1")) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    /**
     * Mirrors getDirectScheduleOrganization, using the messaging map and messaging availability.
     */
    public OrganizationInfo getMessageOrganization() {
        if(!isMessageAvailable()) {
            return new OrganizationInfo();
        }

        if(_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            return _messageOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        return getOrganization();
    }

    /**
     * Mirrors getDirectScheduleOrganization, using the appointment-request map and request
     * availability.
     */
    public OrganizationInfo getRequestAppointmentOrganization() {
        if(!isRequestAppointmentAvailable()) {
            return new OrganizationInfo();
        }

        if(_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            return _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        return getOrganization();
    }

    /**
     * Returns null when unavailable, unlike the organization getters, which return an empty
     * object. The ID comes from the same first entry as getDirectScheduleOrganization, so the two
     * stay paired while the map is unchanged between calls.
     */
    public String getDirectScheduleProviderId() {
        if(!isDirectScheduleAvailable()) {
            return null;
        }

        if(_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            return _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }

        return getId();
    }

    /**
     * Messaging counterpart of getDirectScheduleProviderId, paired with getMessageOrganization.
     */
    public String getMessageProviderId() {
        if(!isMessageAvailable()) {
            return null;
        }

        if(_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            return _messageOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }

        return getId();
    }

    /**
     * Appointment-request counterpart of getDirectScheduleProviderId, paired with
     * getRequestAppointmentOrganization.
     */
    public String getRequestAppointmentProviderId() {
    if(!isRequestAppointmentAvailable()) {
        return null;
    }

    if(_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
        return _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getValue();
    }

    return getId();
}

    public ProviderCareTeamStatus getProviderCareTeamStatus(){
        return _providerCareTeamStatus;
    }

    public void setProviderCareTeamStatus(ProviderCareTeamStatus careTeamStatus){
        _providerCareTeamStatus = careTeamStatus;
    }

    /**
     * Only index 0 of each array is looked at, so a first role without a specialty skips any later
     * role and moves on to _specialties. Blank or whitespace-only names count as missing, and ""
     * comes back when all three sources fail.
     */
    public String getSpecialtyName() {
        // Get the specialty category of the provider's first role if available
        if (_roles != null && _roles.length > 0) {
            RoleInfo roleInfo = _roles[0];
            SpecialtyCategory specialty = roleInfo._specialty;
            if (specialty != null && !StringUtils.isNullOrWhiteSpace(specialty._name)) {
                return _roles[0]._specialty._name;
            }
        }
        // Get the specialty of the provider if available
        if (_specialties != null && _specialties.length > 0 && !StringUtils.isNullOrWhiteSpace(_specialties[0]._name)) {
            return _specialties[0]._name;
        }
        // Get the specialty of the department associated with this provider if available
        if (_departments != null && _departments.length > 0) {
            Department depInfo = _departments[0];
            SpecialtyCategory specialty = depInfo._specialty;
            if (specialty != null && !StringUtils.isNullOrWhiteSpace(specialty._name)) {
                return _departments[0]._specialty._name;
            }
        }
        return "";
    }

    /**
     * Builds four sort options in menu order relevance, name, role, specialty, each pairing a menu
     * item ID and label resource with a comparator.
     */
    @Override
    public ArrayList getSortOptions(Context context) {
        ArrayList<CareTeamProviderList.SortOrder> sortOptions = new ArrayList<>();
        // The collator follows the app's current locale. Canonical decomposition makes precomposed
        // and decomposed accented letters compare equal, and secondary strength keeps accent
        // differences but ignores case, so "anna" and "Anna" tie while "Ana" and "Aná" do not.
        collator = Collator.getInstance(LocaleUtil.currentPELocale().toLocale());
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        collator.setStrength(Collator.SECONDARY);
        Comparator<ProviderListItem> sortKeyIndex;

        // Always 0, so a stable sort keeps the list's incoming order for the relevance option.
        sortKeyIndex = new Comparator<ProviderListItem>() {
            @Override
            public int compare(ProviderListItem a1, ProviderListItem a2) {
                return 0;
            }
        };
        sortOptions.add(new CareTeamProviderList.SortOrder(R.id.wp_careteam_providerlist_filter_menu_sortby_relevance_item,
                context.getResources().getString(R.string.wp_care_team_sorting_relevance_option),
                sortKeyIndex));

        sortKeyIndex = new Comparator<ProviderListItem>() {
            @Override
            public int compare(ProviderListItem a1, ProviderListItem a2) {
                return collator.compare(a1.getName(), a2.getName());
            }
        };
        sortOptions.add(new CareTeamProviderList.SortOrder(R.id.wp_careteam_providerlist_filter_menu_sortby_name_item,
                context.getResources().getString(R.string.wp_care_team_sorting_name_option),
                sortKeyIndex));

        // Role names are recomputed from getRoleDisplayName on every comparison, so one sort calls
        // it many times.
        sortKeyIndex = new Comparator<ProviderListItem>() {
            @Override
            public int compare(ProviderListItem a1, ProviderListItem a2) {
                String roleA1 = a1.getRoleDisplayName(context);
                String roleA2 = a2.getRoleDisplayName(context);

                //Providers without a display role are always put last
                if (!StringUtils.isNullOrWhiteSpace(roleA1) && StringUtils.isNullOrWhiteSpace(roleA2)) {
                    return -1;
                } else if (StringUtils.isNullOrWhiteSpace(roleA1) && !StringUtils.isNullOrWhiteSpace(roleA2)) {
                    return 1;
                }

                // Reached when both roles are present or both blank; for example "Attending" sorts
                // before "Consulting", and two empty roles compare equal here and fall through to
                // the name order.
                int result = collator.compare(roleA1, roleA2);
                if (result != 0) {
                    return result;
                }
                //Equal roles are ordered by name
                return collator.compare(a1.getName(), a2.getName());
            }
        };

        sortOptions.add(new CareTeamProviderList.SortOrder(R.id.wp_careteam_providerlist_filter_menu_sortby_role_item,
                context.getResources().getString(R.string.wp_care_team_sorting_role_option),
                sortKeyIndex));

        sortKeyIndex = new Comparator<ProviderListItem>() {
            @Override
            public int compare(ProviderListItem a1, ProviderListItem a2) {
                // Specialty exists only on this class, so any pair involving another item type is
                // ordered by name alone.
                if (!(a1 instanceof OutpatientProvider && a2 instanceof OutpatientProvider)) {
                    return collator.compare(a1.getName(), a2.getName());
                }
                OutpatientProvider provider1 = (OutpatientProvider) a1;
                OutpatientProvider provider2 = (OutpatientProvider) a2;

                String specialty1 = provider1.getSpecialtyName();
                String specialty2 = provider2.getSpecialtyName();

                //Providers without a specialty are always put last
                if (!StringUtils.isNullOrWhiteSpace(specialty1) && StringUtils.isNullOrWhiteSpace(specialty2)) {
                    return -1;
                } else if (StringUtils.isNullOrWhiteSpace(specialty1) && !StringUtils.isNullOrWhiteSpace(specialty2)) {
                    return 1;
                }

                // For example "Cardiology" sorts before "Dermatology"; when both specialties are
                // "" the names decide.
                int result = collator.compare(specialty1, specialty2);
                if (result != 0) {
                    return result;
                }
                //Equal specialties are ordered by name
                return collator.compare(a1.getName(), a2.getName());
            }
        };
        sortOptions.add(new CareTeamProviderList.SortOrder(R.id.wp_careteam_providerlist_filter_menu_sortby_specialty_item,
                context.getResources().getString(R.string.wp_care_team_sorting_specialty_option),
                sortKeyIndex));
        return sortOptions;
    }

    public boolean hasAccessToCommCenter() {
        return _hasAccessToCommCenter;
    }

    public boolean hasNoProviderRecord() {
        return _hasNoProviderRecord;
    }

    /**
     * Returns a copy narrowed to one scheduling organization: the first direct-schedule pairing if
     * available, else the first appointment-request pairing; if neither is available the copy
     * keeps the original ID and organizations.
     */
    public OutpatientProvider withDirectScheduleOrganization(){
        OutpatientProvider outpatientProvider = new OutpatientProvider(this);
        // The copy shares the three maps with this object, so these availability checks answer the
        // same as on the original.
        if(outpatientProvider.isDirectScheduleAvailable()) {
            outpatientProvider.setProviderID(outpatientProvider.getDirectScheduleProviderId());
            outpatientProvider.setOrganizations(new OrganizationInfo[]{outpatientProvider.getDirectScheduleOrganization()});
        } else if( outpatientProvider.isRequestAppointmentAvailable()) {
            outpatientProvider.setProviderID(outpatientProvider.getRequestAppointmentProviderId());
            outpatientProvider.setOrganizations(new OrganizationInfo[]{outpatientProvider.getRequestAppointmentOrganization()});
        }
        return outpatientProvider;
    }

    /**
     * Narrows the copy to the pairing from getMessageProviderId and getMessageOrganization, which
     * fall back to getId() and the base organization when only _canMessage is set.
     */
    public OutpatientProvider withMessageOrganization(){
        OutpatientProvider outpatientProvider = new OutpatientProvider(this);
        outpatientProvider.setProviderID(outpatientProvider.getMessageProviderId());
        outpatientProvider.setOrganizations(new OrganizationInfo[]{outpatientProvider.getMessageOrganization()});
        return outpatientProvider;
    }

    public boolean isExternalOrganization() {
        return getOrganization().isExternal();
    }

    /**
     * A null status is not Hidden, so a provider with no status counts as not hidden.
     */
    public boolean isHidden() {
        return _providerCareTeamStatus == ProviderCareTeamStatus.Hidden;
    }

    public boolean isNewSchedulingEnabled() { return _isNewSchedulingEnabled; }

    /**
     * Copy constructor; the org maps and arrays are shared with the source rather than duplicated.
     * _hasAccessToCommCenter is copied from the source as well.
     */
    private OutpatientProvider(OutpatientProvider provider) {
        super(provider);

        _roles = provider._roles;
        _specialties = provider._specialties;
        _departments = provider._departments;
        _canMessage = provider._canMessage;
        _canRequestAppointment = provider._canRequestAppointment;
        _isNewSchedulingEnabled = provider._isNewSchedulingEnabled;
        _hasNoProviderRecord = provider._hasNoProviderRecord;
        _canDirectSchedule = provider._canDirectSchedule;
        _canViewProviderDetails = provider._canViewProviderDetails;
        _canHideProvider = provider._canHideProvider;
        _providerCareTeamStatus = provider._providerCareTeamStatus;
        _messageOrgsWithProvIDs = provider._messageOrgsWithProvIDs;
        _directScheduleOrgsWithProvIDs = provider._directScheduleOrgsWithProvIDs;
        _requestAppointmentOrgsWithProvIDs = provider._requestAppointmentOrgsWithProvIDs;
        _hasAccessToCommCenter = provider._hasAccessToCommCenter;
    }

    /**
     * Field initializers run after super(in) and before this body, so the three maps already exist
     * for readMap to fill. Reads must follow writeToParcel exactly: base fields, three arrays,
     * seven boolean bytes, the status byte, the comm-center byte, then the three maps.
     */
    private OutpatientProvider(Parcel in) {
        super(in);

        _roles = in.createTypedArray(RoleInfo.CREATOR);
        _specialties = in.createTypedArray(SpecialtyCategory.CREATOR);
        _departments = in.createTypedArray(Department.CREATOR);
        _canMessage = in.readByte() != 0;
        _canRequestAppointment = in.readByte() != 0;
        _isNewSchedulingEnabled = in.readByte() != 0;
        _hasNoProviderRecord = in.readByte() != 0;
        _canDirectSchedule = in.readByte() != 0;
        _canViewProviderDetails = in.readByte() != 0;
        _canHideProvider = in.readByte() != 0;
        // The status travels as a single byte produced by getValue and decoded by fromValue.
        _providerCareTeamStatus = ProviderCareTeamStatus.fromValue(in.readByte());
        _hasAccessToCommCenter = in.readByte() != 0;

        in.readMap(_messageOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        in.readMap(_directScheduleOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        in.readMap(_requestAppointmentOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
    }

    /**
     * Each boolean is written as one byte, 1 for true and 0 for false; any change here needs the
     * same change, in the same position, in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeTypedArray(_roles, flags);
        dest.writeTypedArray(_specialties, flags);
        dest.writeTypedArray(_departments, flags);
        dest.writeByte((byte) (_canMessage ? 1 : 0));
        dest.writeByte((byte) (_canRequestAppointment ? 1 : 0));
        dest.writeByte((byte) (_isNewSchedulingEnabled ? 1 : 0));
        dest.writeByte((byte) (_hasNoProviderRecord ? 1 : 0));
        dest.writeByte((byte) (_canDirectSchedule ? 1 : 0));
        dest.writeByte((byte) (_canViewProviderDetails ? 1 : 0));
        dest.writeByte((byte) (_canHideProvider ? 1 : 0));
        // A null status is sent as NoStatus, so the receiver decodes NoStatus's value rather than
        // getting null back.
        ProviderCareTeamStatus tempCareTeamStatus = _providerCareTeamStatus;
        if(tempCareTeamStatus == null)
            tempCareTeamStatus = ProviderCareTeamStatus.NoStatus;
        dest.writeByte((byte)  (tempCareTeamStatus.getValue()));
        dest.writeByte((byte)  (_hasAccessToCommCenter ? 1 : 0));

        dest.writeMap(_messageOrgsWithProvIDs);
        dest.writeMap(_directScheduleOrgsWithProvIDs);
        dest.writeMap(_requestAppointmentOrgsWithProvIDs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Walks roles in order and returns from the first role that yields anything: a PCP type ID of
     * "1" gives the localized PCP label, else a non-blank relationship name, else a non-blank PCP
     * type name. For example a first role with relationship "R" and PCP type ID "1" shows the PCP
     * label, since that test runs first; "" comes back for null roles or no match.
     */
    @Override
    public String getRoleDisplayName(Context context) {
        RoleInfo[] providerRoleInfos = _roles;
        String displayRole = "";

        if(providerRoleInfos == null) {
            return displayRole;
        }

        for(RoleInfo roleInfo : providerRoleInfos) {

            PcpTypeCategory pcpType = roleInfo._pcpType;
            // A PCP type of "1" displays the PCP label
            if (pcpType != null && pcpType._id != null) {
                if (pcpType._id.equals("1"))
                    return context.getResources().getString(R.string.wp_care_team_roles_pcp);
            }

            // Display the relationship type if available
            RelationshipCategory relationshipCategory = roleInfo._relationship;
            if (relationshipCategory != null && !StringUtils.isNullOrWhiteSpace(relationshipCategory._name)) {
                return roleInfo._relationship._name;
            }

            // Display the PCP type if available
            if (pcpType != null && !StringUtils.isNullOrWhiteSpace(pcpType._name)) {
                return roleInfo._pcpType._name;
            }
        }

        return displayRole;
    }

    /**
     * One role entry from the JSON; relationship, PCP type and specialty may each be null and are
     * parceled in that order.
     */
    public static class RoleInfo implements Parcelable {
        @Nullable
        @SerializedName("Relationship")
        private final RelationshipCategory _relationship;

        @Nullable
        @SerializedName("PCPType")
        private final PcpTypeCategory _pcpType;

        @Nullable
        @SerializedName("Specialty")
        private final SpecialtyCategory _specialty;

        public static final Creator<RoleInfo> CREATOR = new Creator<RoleInfo>() {
            @Override
            public RoleInfo createFromParcel(Parcel source) {
                return new RoleInfo(source);
            }

            @Override
            public RoleInfo[] newArray(int size) {
                return new RoleInfo[size];
            }
        };

        private RoleInfo(Parcel in) {
            _relationship = in.readParcelable(RelationshipCategory.class.getClassLoader());
            _pcpType = in.readParcelable(PcpTypeCategory.class.getClassLoader());
            _specialty = in.readParcelable(SpecialtyCategory.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(_relationship, flags);
            dest.writeParcelable(_pcpType, flags);
            dest.writeParcelable(_specialty, flags);
        }
    }

    /**
     * Shared shape of the value-and-name entries; the fields are package-private so the outer
     * class reads _id and _name directly. Parcel order is ID then name, and subclasses add only a
     * CREATOR so readParcelable rebuilds the right type.
     */
    public static abstract class Category implements Parcelable {

        @Nullable
        @SerializedName("Value")
        final String _id;

        @Nullable
        @SerializedName("Name")
        final String _name;

        private Category(Parcel in) {
            _id = in.readString();
            _name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(_name);
        }
    }

    /**
     * PCP type entry; its _id is the value isPcp and getRoleDisplayName compare against "1", and
     * its _name is a role-label fallback.
     */
    public static class PcpTypeCategory extends Category {
        private PcpTypeCategory(Parcel in) {
            super(in);
        }

        public static final Creator<PcpTypeCategory> CREATOR = new Creator<PcpTypeCategory>() {
            @Override
            public PcpTypeCategory createFromParcel(Parcel source) {
                return new PcpTypeCategory(source);
            }

            @Override
            public PcpTypeCategory[] newArray(int size) {
                return new PcpTypeCategory[size];
            }
        };
    }

    /**
     * Specialty entry, used by roles, the specialties array and departments, all read by
     * getSpecialtyName.
     */
    public static class SpecialtyCategory extends Category {

        private SpecialtyCategory(Parcel in) {
            super(in);
        }

        public static final Creator<SpecialtyCategory> CREATOR = new Creator<SpecialtyCategory>() {
            @Override
            public SpecialtyCategory createFromParcel(Parcel source) {
                return new SpecialtyCategory(source);
            }

            @Override
            public SpecialtyCategory[] newArray(int size) {
                return new SpecialtyCategory[size];
            }
        };
    }

    /**
     * Relationship entry; only its _name is read, by getRoleDisplayName.
     */
    public static class RelationshipCategory extends Category {

        private RelationshipCategory(Parcel in) {
            super(in);
        }

        public static final Creator<RelationshipCategory> CREATOR = new Creator<RelationshipCategory>() {
            @Override
            public RelationshipCategory createFromParcel(Parcel source) {
                return new RelationshipCategory(source);
            }

            @Override
            public RelationshipCategory[] newArray(int size) {
                return new RelationshipCategory[size];
            }
        };
    }

    /**
     * Department entry; only its specialty is read, as the last fallback of getSpecialtyName.
     * Parcel order is ID, name, specialty.
     */
    public static class Department implements Parcelable {
        @Nullable
        @SerializedName("ID")
        private final String _id;

        @Nullable
        @SerializedName("Name")
        private final String _name;

        @Nullable
        @SerializedName("Specialty")
        private final SpecialtyCategory _specialty;

        private Department(Parcel in) {
            _id = in.readString();
            _name = in.readString();
            _specialty = in.readParcelable(Department.class.getClassLoader());
        }

        public static final Creator<Department> CREATOR = new Creator<Department>() {
            @Override
            public Department createFromParcel(Parcel in) {
                return new Department(in);
            }

            @Override
            public Department[] newArray(int size) {
                return new Department[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(_id);
            parcel.writeString(_name);
            parcel.writeParcelable(_specialty, i);
        }
    }
}

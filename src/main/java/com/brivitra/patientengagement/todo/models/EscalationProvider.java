/*
 * Models a provider returned by a search. It is filled from JSON by Gson through the
 * SerializedName keys, or built directly from a provider ID and one organization, and it travels
 * between Android components as a Parcelable. The parcel layout is a six-flag boolean array, then
 * five strings, then four lists, and the Parcel constructor reads them in the same order that
 * writeToParcel writes them. getRoleDescription and getSpecialtyName build display text by
 * scanning the role, specialty and department lists in a fixed priority, and each falls back to an
 * empty string. The first entry of the organization list is treated as the primary organization.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Provider returned from a provider search
 */
public class EscalationProvider implements Parcelable {
    /**
     * Android uses this creator to rebuild instances from a parcel, and it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<EscalationProvider> CREATOR = new Parcelable.Creator<EscalationProvider>() {
        public EscalationProvider createFromParcel(Parcel in) {
            return new EscalationProvider(in);
        }

        public EscalationProvider[] newArray(int size) {
            return new EscalationProvider[size];
        }
    };

    @SerializedName("ObjectID")
    private String _id;
    @SerializedName("PcpType")
    private String _pcpType;
    @SerializedName("IsPCP")
    private boolean _isPcp;
    @SerializedName("HasPhotoOnBlob")
    private boolean _hasPhotoOnBlob;
    @SerializedName("CanDirectSchedule")
    private boolean _canDirectSchedule;
    @SerializedName("CanRequestAppointment")
    private boolean _canRequestAppointment;
    @SerializedName("CanMessage")
    private boolean _canMessage;
    @SerializedName("Name")
    private String _name;
    @SerializedName("PhotoURL")
    private String _photoUrl;
    @SerializedName("OOCEndDate")
    private String _oocEndDate;
    /**
     * The list is final and created here, so the Parcel constructor's readList appends into it.
     * Index 0 is what getPrimaryOrgInfo returns.
     */
    @SerializedName("orgInfo")
    private final List<OrganizationInfo> _orgInfo = new ArrayList<>();
    @SerializedName("ProviderRoles")
    private List<RoleInfo> _providerRoles = new ArrayList<>();
    /**
     * This field is neither written to nor read from the parcel, so after a parcel round trip it
     * is null.
     */
    private String description;
    @SerializedName("Specialties")
    private ArrayList<Specialty> _specialties = new ArrayList<>(1);
    @SerializedName("Departments")
    private List<Department> _departments = new ArrayList<>();
    /**
     * The three-argument constructor sets this flag, and the parcel carries it at boolean index 3.
     */
    private boolean hasPrimaryOrgFlag;

    /**
     * The string fields are set to empty rather than left null. The given organization becomes the
     * only entry of _orgInfo, so it is also the primary one. The role, specialty and department
     * lists start empty, so getRoleDescription and getSpecialtyName return "" for a provider built
     * this way.
     */
    public EscalationProvider(String providerId, PEOrganizationInfo orgInfo, boolean hasPrimaryOrgFlagged) {
        this._id = providerId;
        this._pcpType = "";
        this._name = "";
        this._photoUrl = "";
        this._oocEndDate = "";
        this.hasPrimaryOrgFlag = hasPrimaryOrgFlagged;

        _orgInfo.add(new OrganizationInfo(orgInfo));
    }

    public boolean canMessage() {
        return _canMessage;
    }

    /**
     * Returns the first usable label found while walking the roles in list order. A non-blank
     * relationship title wins. Otherwise a PCP type whose value equals "1" gives the localized PCP
     * string, and failing that a non-blank PCP type name is used. Example: roles [no relationship,
     * PCP type value "2" with a blank name] and [relationship title "Cardiologist"] skip the first
     * and return "Cardiologist". A null or empty list returns "".
     */
    public CharSequence getRoleDescription(Context context) {
        String roleDescription = "";
        List<RoleInfo> providerRoles = getProviderRoles();
        if (providerRoles != null && providerRoles.size() > 0) {
            for (RoleInfo roleInfo : providerRoles) {
                if (roleInfo.getRelationship() != null && !StringUtils.isNullOrWhiteSpace(roleInfo.getRelationship().getTitle())) {
                    return roleInfo.getRelationship().getTitle();
                } else if (roleInfo.getPcpType() != null) {
                    // Calling equals on the literal keeps a null value from throwing.
                    if ("1".equals(roleInfo.getPcpType().getValue())) {
                        return context.getString(R.string.wp_todo_change_provider_pcp);
                    } else if(!StringUtils.isNullOrWhiteSpace(roleInfo.getPcpType().getName())) {
                        return roleInfo.getPcpType().getName();
                    }
                }
            }
        }
        return roleDescription;
    }

    public EscalationProvider(Parcel in) {
        // The six flags are packed into one boolean array. Their index order must match
        // writeToParcel exactly, or the flags swap silently.
        boolean[] untypedBooleans = new boolean[6];
        in.readBooleanArray(untypedBooleans);
        this._canDirectSchedule = untypedBooleans[0];
        this._canRequestAppointment = untypedBooleans[1];
        this._canMessage = untypedBooleans[2];
        this.hasPrimaryOrgFlag = untypedBooleans[3];
        this._isPcp = untypedBooleans[4];
        this._hasPhotoOnBlob = untypedBooleans[5];
        // The strings are read in the same order as writeToParcel writes them.
        this._name = in.readString();
        this._id = in.readString();
        this._photoUrl = in.readString();
        this._pcpType = in.readString();
        this._oocEndDate = in.readString();

        // readList appends into the lists created by the field initializers. The list order
        // matches writeToParcel.
        in.readList(this._providerRoles, RoleInfo.class.getClassLoader());
        in.readList(this._orgInfo, OrganizationInfo.class.getClassLoader());
        in.readList(this._specialties, Category.class.getClassLoader());
        in.readList(this._departments, Department.class.getClassLoader());
    }

    /**
     * These raw return types let getSpecialtyName and getRoleDescription assign the results to
     * typed lists without a cast.
     */
    private List getDepartments() {
        return this._departments;
    }

    private List getProviderRoles() {
        return this._providerRoles;
    }

    private ArrayList getSpecialties() {
        return this._specialties;
    }

    public String getId() {
        return this._id;
    }

    public String getDescription() {
        return this.description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return this._name;
    }

    /**
     * Gets the OOC end date/time
     *
     * @return the OOC date/time, can return empty or null if not set (Use StringUtils.isNullOrWhiteSpace to guard)
     */
    public String getOocEndDate() {
        return this._oocEndDate;
    }

    /**
     * Get the health system info for this provider
     *
     * @return the health system info
     */
    public List getOrgInfo() {
        return this._orgInfo;
    }

    /**
     * Returns the first organization, or null when the list is empty, as it can be for a provider
     * decoded from JSON with no organizations.
     */
    public OrganizationInfo getPrimaryOrgInfo() {
        if (this.getOrgInfo().size() > 0) {
            return (OrganizationInfo) this.getOrgInfo().get(0);
        }
        return null;
    }

    /**
     * Returns the code for the PCP type
     *
     * @return the PCP type code, which may be empty
     */
    public String getPcpType() {
        return this._pcpType;
    }

    public String getPhotoUrl() {
        return _photoUrl;
    }

    /**
     * Returns the first non-blank specialty title from three sources, checked in this order:
     * specialties attached to provider roles, then the provider's own specialties, then department
     * specialties. Example: with no role specialty, specialties holding one blank title, and a
     * department whose specialty is "Pediatrics", the method returns "Pediatrics". If no source
     * yields a title, it returns "".
     */
    public CharSequence getSpecialtyName() {
        String specialtyName = "";
        List<RoleInfo> providerRoles = this.getProviderRoles();
        if (providerRoles != null && providerRoles.size() > 0) {
            for (RoleInfo roleInfo : providerRoles) {
                Specialty specialty = roleInfo.getSpecialty();
                if (specialty != null && !StringUtils.isNullOrWhiteSpace(specialty.getTitle())) {
                    return specialty.getTitle();
                }
            }
        }
        List<Specialty> specialties = this.getSpecialties();
        if (specialties != null && specialties.size() > 0) {
            for (Specialty specialty : specialties) {
                if (specialty != null && !StringUtils.isNullOrWhiteSpace(specialty.getTitle())) {
                    return specialty.getTitle();
                }
            }
        }
        List<Department> departments = this.getDepartments();
        if (departments != null && departments.size() > 0) {
            for (Department department : departments) {
                Specialty specialty = department.getSpecialty();
                if (specialty != null && !StringUtils.isNullOrWhiteSpace(specialty.getTitle())) {
                    return specialty.getTitle();
                }
            }
        }
        return specialtyName;
    }

    /**
     * Whether this provider has a photo hosted on blob storage or not
     *
     * @return true if the provider's photo is stored on blob
     */
    public boolean hasPhotoOnBlob() {
        return this._hasPhotoOnBlob;
    }

    /**
     * Reports the external flag of the primary organization, or false when there is no
     * organization.
     */
    public boolean hasPrimaryOrgFlagged() {
        if (getPrimaryOrgInfo() != null) {
            return getPrimaryOrgInfo().getExternal();
        } else {
            return false;
        }
    }

    /**
     * Whether this provider is the PCP or not
     *
     * @return true if the provider is the PCP
     */
    public boolean isPcp() {
        return this._isPcp;
    }

    /**
     * The write order is the flags array, then five strings, then four lists. Any change here
     * needs the same change in the Parcel constructor, and the indices 0 to 5 must match
     * untypedBooleans there.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        boolean[] boolBuffer = new boolean[6];
        boolBuffer[0] = this._canDirectSchedule;
        boolBuffer[1] = this._canRequestAppointment;
        boolBuffer[2] = this._canMessage;
        boolBuffer[3] = this.hasPrimaryOrgFlag;
        boolBuffer[4] = this._isPcp;
        boolBuffer[5] = this._hasPhotoOnBlob;
        out.writeBooleanArray(boolBuffer);
        out.writeString(this._name);
        out.writeString(this._id);
        out.writeString(this._photoUrl);
        out.writeString(this._pcpType);
        out.writeString(this._oocEndDate);

        // Each list is written with writeList, so every element must be a type Parcel can write.
        // readList rebuilds the elements with the class loaders the Parcel constructor supplies.
        out.writeList(_providerRoles);
        out.writeList(_orgInfo);
        out.writeList(_specialties);
        out.writeList(_departments);
    }
}

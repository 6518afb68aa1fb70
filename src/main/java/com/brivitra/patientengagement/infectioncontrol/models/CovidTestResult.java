/*
 * Describes one COVID test result as Gson reads it: identifiers, names, ordering provider,
 * organization, status, and collection and resulting times kept as server strings. Most getters
 * return fields as received. The time getters parse on each call, getDisplayName chooses between
 * two name fields, and hasResultingInfo joins the parsed times and the lab name into one check.
 * CovidStatus holds these objects in its supporting test result list.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class CovidTestResult implements Serializable {
    @SerializedName("CanShowH2GDetailsLocally")
    private boolean _canShowH2GDetailsLocally;

    /**
     * The collection and resulting instants go through DateUtil.getDateTimeFromServerDateFormat,
     * while ResultDate uses getDateFromServerDateFormat; each instant's time zone string sits in
     * its matching TZ field.
     */
    @SerializedName("CollectInstISO")
    private String _collectInstIso;

    @SerializedName("CollectTZ")
    private String _collectTZ;

    /**
     * Server flags that hasCollectTime and hasResultingTime return directly, without looking at
     * the parsed times.
     */
    @SerializedName("HasCollectTime")
    private boolean _hasCollectTime;

    @SerializedName("HasResultingTime")
    private boolean _hasResultingTime;

    @SerializedName("Id")
    private String _id;

    @SerializedName("IsHealthWalletSupported")
    private boolean _isHealthWalletSupported;

    @SerializedName("Key")
    private String _key;

    @SerializedName("Name")
    private String _name;

    @SerializedName("NameUTF")
    private String _nameUTF;

    @SerializedName("OrderingProviderId")
    private String _orderingProviderId;

    @SerializedName("OrderingProviderName")
    private String _orderingProviderName;

    @SerializedName("OrganizationInfo")
    private PEOrganizationInfo _organizationInfo;

    @SerializedName("ResultDate")
    private String _resultDateIso;

    @SerializedName("ResultingInstISO")
    private String _resultingInstIso;

    @SerializedName("ResultingLabName")
    private String _resultingLabName;

    @SerializedName("ResultingTZ")
    private String _resultingTZ;

    @SerializedName("Status")
    private CovidTestingStatus _status;

    @SerializedName("StatusHoursAgo")
    private String _statusHoursAgo;

    public boolean canShowH2GDetailsLocally() {
        return _canShowH2GDetailsLocally;
    }

    public Date getCollectTime() { return DateUtil.getDateTimeFromServerDateFormat(_collectInstIso); }

    public String getCollectTZ() { return _collectTZ; }

    public String getId() {
        return _id;
    }

    public String getKey() {
        return _key;
    }

    /**
     * Prefers NameUTF unless it is null or empty. For example, NameUTF "" and Name "Test" give
     * "Test". A NameUTF of only spaces is still returned, because the check is isNullOrEmpty, not
     * isNullOrWhiteSpace.
     */
    public String getDisplayName() {
        return StringUtils.isNullOrEmpty(_nameUTF) ? _name : _nameUTF;
    }

    public String getOrderingProviderName() {
        return _orderingProviderName;
    }

    public PEOrganizationInfo getOrganizationInfo() {
        return _organizationInfo;
    }

    public Date getResultDate() {
        return DateUtil.getDateFromServerDateFormat(_resultDateIso);
    }

    public Date getResultingInstTime() { return DateUtil.getDateTimeFromServerDateFormat(_resultingInstIso); }

    public String getResultingLabName() { return _resultingLabName; }

    public String getResultingTZ() {
        return _resultingTZ;
    }

    public CovidTestingStatus getStatus() {
        return _status;
    }

    public String getStatusHoursAgo() {
        return _statusHoursAgo;
    }

    public boolean hasCollectTime() { return _hasCollectTime; }

    /**
     * True when any one of three is present: a collect time that getCollectTime returns as
     * non-null, a resulting time that getResultingInstTime returns as non-null, or a lab name with
     * a non-whitespace character. It ignores the HasCollectTime and HasResultingTime flags, so its
     * answer can differ from theirs.
     */
    public boolean hasResultingInfo() {
        return getCollectTime() != null || getResultingInstTime() != null || ! StringUtils.isNullOrWhiteSpace(_resultingLabName);
    }

    public boolean hasResultingTime() { return _hasResultingTime; }
}

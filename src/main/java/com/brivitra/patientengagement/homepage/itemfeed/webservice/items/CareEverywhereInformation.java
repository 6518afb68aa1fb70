/*
 * Adapts an organization record from the feed JSON to IOrganizationInfo: Gson fills the public
 * fields and the interface getters return them. Payer name and logo are exposed only when the
 * record is flagged payer-only.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CareEverywhereInformation implements IOrganizationInfo {
    @SerializedName("OrganizationId")
    public String _organizationId;

    @SerializedName("OrganizationName")
    public String _organizationName;

    @SerializedName("OrganizationLogo")
    public String _organizationLogoUrl;

    @SerializedName("IsPayerOnly")
    public boolean _isPayerOnly;

    @SerializedName("PayerCvgName")
    @Nullable
    public String _payerCvgName;

    @SerializedName("PayerCvgLogoData")
    @Nullable
    public byte[] _payerCvgLogoData;

    @NonNull
    @Override
    public String getOrganizationID()
    {
        return _organizationId;
    }

    /**
     * Link status and link type are always 0 and the refresh date is always null, because none of
     * them are read from the JSON.
     */
    @Override
    public int getLinkStatus()
    {
        return 0;
    }

    @Override
    public Date getLastRefreshDate()
    {
        return null;
    }

    @Override
    public int getOrganizationLinkType()
    {
        return 0;
    }

    @Override
    public String getLogoUrl() {
        return _organizationLogoUrl;
    }

    /**
     * Every instance reports itself as external.
     */
    @Override
    public boolean isExternal() {
        return true;
    }

    @Override
    public String getOrganizationName()
    {
        return _organizationName;
    }

    /**
     * Returns null for any record that is not payer-only, even when logo bytes were received.
     */
    @Override
    public byte[] getPayerLogoData()
    {
        if(_isPayerOnly) {
            return _payerCvgLogoData;
        } else {
            return null;
        }
    }

    /**
     * This is stricter than the getters, because all four conditions must hold. A payer-only
     * record with a name but an empty logo array returns false here, while getPayerLogoData still
     * returns that empty array.
     */
    public boolean shouldShowPayerInfo()
    {
        return _isPayerOnly && !StringUtils.isNullOrWhiteSpace(_payerCvgName) && _payerCvgLogoData != null && _payerCvgLogoData.length > 0;
    }

    @Override
    public String getPayerName() {
        if(_isPayerOnly) {
            return _payerCvgName;
        } else {
            return null;
        }
    }
}

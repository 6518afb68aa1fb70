/*
 * Gson model for a provider listed on an inpatient event, acting as an image data source that
 * exposes the photo URL, the blob flag and the provider ID. Organization details come through the
 * nested OrganizationInfo. getOrganization falls back to an empty instance, so it never returns
 * null.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class InpatientEventDetailsProvider implements IProviderImageDataSource {

    @SerializedName("Name")
    private String _name;

    @SerializedName("ProviderID")
    private String _ID;

    @SerializedName("HasPhotoOnBlob")
    private Boolean _hasImageOnBlob;

    @SerializedName("PhotoURL")
    private String _imageURL;

    @SerializedName("orgInfo")
    private ArrayList<OrganizationInfo> _orgInfo;

    public String getName(){
        return _name;
    }

    @Override
    public OrganizationInfo getOrganization() {
        // Uses only the first entry. A null list, an empty list or a null first entry each yield a
        // new OrganizationInfo with empty strings, false and 0.
        if( _orgInfo != null && _orgInfo.size() > 0 && _orgInfo.get(0) != null ) {
            return _orgInfo.get(0);
        } else {
            return new OrganizationInfo();
        }
    }

    /**
     * Its constructor is private, so among the shown code only the enclosing provider creates the
     * default. The refresh date, payer logo, payer name and link type members always return null
     * or 0, whatever the JSON holds.
     */
    public class OrganizationInfo implements IOrganizationInfo {

        @SerializedName("OrganizationID")
        private String _organizationID = "";

        @SerializedName("IsExternal")
        private Boolean _isExternal = false;

        @SerializedName("OrganizationName")
        private String _organizationName = "";

        @SerializedName("LogoUrl")
        private String _logoUrl = "";

        @SerializedName("LinkStatus")
        private int _linkStatus = 0;

        private OrganizationInfo() {}

        @Override
        public Date getLastRefreshDate() { return null; }
        @Override
        public byte[] getPayerLogoData(){ return null; }
        @Override
        public String getPayerName(){ return null; }
        @Override
        public int getOrganizationLinkType(){ return 0; }

        @Override
        public boolean isExternal() { return _isExternal; }

        @Override
        public String getOrganizationID() {
            return _organizationID;
        }
        @Override
        public String getOrganizationName(){ return _organizationName; }
        @Override
        public String getLogoUrl(){ return _logoUrl; }
        @Override
        public int getLinkStatus(){ return _linkStatus; }

    }

    @Override
    public String getImageURL() {
        return _imageURL;
    }

    @Override
    public String getProviderID() {
        // Trimmed so IDs that differ only in surrounding whitespace compare equal, which
        // getUniqueProviders depends on.
        return _ID.trim();
    }

    @Override
    public boolean hasImageOnBlob() {
        // Unboxes the Boolean, so HasPhotoOnBlob must have been set.
        return _hasImageOnBlob;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        //Provider IDs here are never encrypted
        return false;
    }
}

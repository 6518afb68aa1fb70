/*
 * Holds the provider fields that Gson fills from JSON keys and that Android parcels carry, and
 * exposes them through getters that return empty strings instead of null. The Parcel constructor
 * reads the fields in the same order writeToParcel writes them: organizations, id, name, photo
 * flag, photo URL, web page URL. Subclasses call super in both directions and then append their
 * own fields after these.
 */
package com.brivitra.patientengagement.careteam.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.google.gson.annotations.SerializedName;

/**
 * A base model for implementing a {@link android.os.Parcelable} {@link IProviderImageDataSource}
 */

public abstract class BaseParcelableProvider implements IProviderImageDataSource, Parcelable {
    @SerializedName("HasPhotoOnBlob")
    private final boolean _hasImageOnBlob;

    @SerializedName("PhotoURL")
    @Nullable
    private final String _photoURL;
    @SerializedName("orgInfo")
    @Nullable
    private OrganizationInfo[] _organizations;
    @SerializedName("ObjectID")
    @Nullable
    private String _id;
    @SerializedName("WebPageUrl")
    @Nullable
    private final String _webPageUrl;

    /**
     * @return The list of {@link OrganizationInfo} of this provider
     */
    public OrganizationInfo[] getOrganizations() {
        return _organizations;
    }

    /**
     * @return The _webPageUrl of the provider
     */
    public String getWebPageUrl() {
        return _webPageUrl != null ? _webPageUrl : "";
    }

    @SerializedName("Name")
    @Nullable
    private String _name;

    /**
     * The final fields get fixed defaults here; when Gson builds an instance through this
     * constructor, it then sets them by reflection from the JSON keys.
     */
    public BaseParcelableProvider() {
        _hasImageOnBlob = false;
        _photoURL = null;
        _webPageUrl = null;
    }

    /**
     * Copies references, so the organizations array is shared with the source and not duplicated.
     */
    public BaseParcelableProvider(BaseParcelableProvider copy) {
        _organizations = copy._organizations;
        _id = copy._id;
        _name = copy._name;
        _hasImageOnBlob = copy._hasImageOnBlob;
        _photoURL = copy._photoURL;
        _webPageUrl = copy._webPageUrl;
    }

    /**
     * Must read in exactly the order writeToParcel writes; one field out of place shifts every
     * later value, subclass fields included.
     */
    public BaseParcelableProvider(Parcel in) {
        _organizations = in.createTypedArray(OrganizationInfo.CREATOR);
        _id = in.readString();
        _name = in.readString();
        // Booleans travel as a byte, 1 for true and 0 for false.
        _hasImageOnBlob = in.readByte() != 0;
        _photoURL = in.readString();
        _webPageUrl = in.readString();
    }

    @Override
    @NonNull
    public String getImageURL() {
        return _photoURL != null ? _photoURL : "";
    }

    @NonNull
    public String getName() {
        return _name != null ? _name : "";
    }

    @Override
    @NonNull
    public String getProviderID() {
        // Surrounding whitespace is trimmed, so " 42 " yields "42"; a null id yields "".
        return _id != null ? _id.trim() : "";
    }

    @Override
    public boolean hasImageOnBlob() {
        return _hasImageOnBlob;
    }

    public void setProviderID(String newProviderID) {
        _id = newProviderID;
    }

    @Override
    public OrganizationInfo getOrganization() {
        // Only the first organization is used; a null or empty array, or a null first slot,
        // returns a fresh OrganizationInfo, so callers never get null.
        if (_organizations != null && _organizations.length > 0 && _organizations[0] != null) {
            return _organizations[0];
        }
        return new OrganizationInfo();
    }

    public void setOrganizations(OrganizationInfo[] organizations) {
        this._organizations = organizations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor above.
        dest.writeTypedArray(_organizations, flags);
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeByte((byte) (_hasImageOnBlob ? 1 : 0));
        dest.writeString(_photoURL);
        dest.writeString(_webPageUrl);
    }

}

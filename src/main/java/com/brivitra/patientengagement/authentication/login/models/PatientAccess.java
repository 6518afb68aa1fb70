/*
 * Holds one patient's access details, filled either by Gson from JSON through the SerializedName
 * keys or by copying from an AuthenticateResponse. The copy constructor takes most values from the
 * response but fixes some fields to set values. Getters return stored values directly. The one
 * exception is the photo's Base64 text, which is encoded on first request and then cached.
 */
package com.brivitra.patientengagement.authentication.login.models;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

/**
 * Access information for a patient, read from JSON or built from an AuthenticateResponse.
 */
public class PatientAccess {
    @SerializedName("AccountID")
    private String _accountID;
    @SerializedName("AllowedServiceAreas")
    private String[] _allowedServiceAreas;
    @SerializedName("DisplayName")
    private String _displayName;
    @SerializedName("FeatureInformation")
    private AccessInformation _featureInformation;
    @SerializedName("HomeURL")
    private String _homeURL;
    @SerializedName("InternalPatientID")
    private String _internalPatientID;
    @SerializedName("IsAdmitted")
    private boolean _isAdmitted;
    @SerializedName("IsCareCompanionEnrolled")
    private boolean _isCareCompanionEnrolled;
    @SerializedName("IsInED")
    private boolean _isInED;
    @SerializedName("LegalName")
    private String _legalName;
    @SerializedName("Name")
    private String _name;
    @SerializedName("NowContextID")
    private String _nowContextID;
    @SerializedName("Photo")
    private byte[] _photo;
    @SerializedName("PhotoBlobResourceTicket")
    private String _photoBlobResourceTicket;
    @SerializedName("Status")
    private String _status;
    @SerializedName("TillDate")
    private String _tillDate;
    @SerializedName("TillDateISO")
    private String _tillDateISO;
    @SerializedName("NeedsDataFromHomeDeployment")
    private boolean _needsDataFromHomeDeployment;
    @SerializedName("LaunchedForThisContext")
    private boolean _launchedForThisContext;
    @SerializedName("IsSelfProxy")
    private boolean _isSelfProxy;
    /**
     * Starts at 1 so JSON without a ColorIndex key keeps 1, since Gson uses the no-argument
     * constructor when one exists. The AuthenticateResponse constructor always overwrites it.
     */
    @SerializedName("ColorIndex")
    private int _colorIndex = 1;

    /**
     * Has no SerializedName key. It stays null until getPhotoBase64 fills it, after which it holds
     * that call's result.
     */
    private String _base64Photo;

    public PatientAccess() {

    }

    /**
     * authResponse must not be null, because every line here calls it. Fields not assigned here
     * keep their defaults: _internalPatientID stays null, and _isSelfProxy and
     * _launchedForThisContext stay false.
     */
    public PatientAccess (AuthenticateResponse authResponse) {
        _accountID = authResponse.getAccountID();
        _featureInformation = authResponse.getFeatureInformation();
        _homeURL = authResponse.getHomeUrl();
        _isAdmitted = authResponse.isAdmitted();
        _isInED = authResponse.isInED();
        _name = authResponse.getName();
        _legalName = authResponse.getLegalName();
        // Status, till dates and the home-deployment flag are set to fixed values here rather than
        // read from the response.
        _needsDataFromHomeDeployment = false;
        _status = "active";
        _tillDate = null;
        _tillDateISO = null;
        _photo = authResponse.getPhoto();
        _photoBlobResourceTicket = authResponse.getPhotoBlobResourceTicket();
        _displayName = authResponse.getDisplayName();
        _allowedServiceAreas = authResponse.getAllowedServiceAreas();
        _nowContextID = authResponse.getNowContextID();
        _isCareCompanionEnrolled = authResponse.isCareCompanionEnrolled();
        _colorIndex = authResponse.getColorIndex();
    }

    public String getAccountID() {
        return _accountID;
    }

    public String[] getAllowedServiceAreas() {
        return _allowedServiceAreas;
    }

    public int getColorIndex() {
        return _colorIndex;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public AccessInformation getFeatureInformation() {
        return _featureInformation;
    }

    public String getHomeURL() {
        return _homeURL;
    }

    public String getInternalPatientID() {
        return _internalPatientID;
    }

    public String getLegalName() {
        return _legalName;
    }

    public String getName() {
        return _name;
    }

    public String getNowContextID() {
        return _nowContextID;
    }

    public byte[] getPhoto() {
        return _photo;
    }

    public String getPhotoBase64() {
        // Checking the cache for null means the encoding runs at most once. A missing photo caches
        // an empty string, which is not null, so later calls return "" without checking again. For
        // example, a 3-byte photo encodes to 4 characters. Base64.DEFAULT pads with '=' and adds
        // newlines, so longer output contains line breaks.
        if (_base64Photo == null) {
            _base64Photo = (getPhoto() == null) ? "" : Base64.encodeToString(getPhoto(), Base64.DEFAULT);
        }
        return _base64Photo;
    }

    public String getPhotoBlobResourceTicket() {
        return _photoBlobResourceTicket;
    }

    public String getStatus() {
        return _status;
    }

    public String getTillDate() {
        return _tillDate;
    }

    public String getTillDateISO() {
        return _tillDateISO;
    }

    public boolean isAdmitted() {
        return _isAdmitted;
    }

    public boolean isCareCompanionEnrolled() {
        return _isCareCompanionEnrolled;
    }

    public boolean isInED() {
        return _isInED;
    }

    public boolean isLaunchedForThisContext() {
        return _launchedForThisContext;
    }

    public boolean isNeedsDataFromHomeDeployment() {
        return _needsDataFromHomeDeployment;
    }

    public boolean isSelfProxy() {
        return _isSelfProxy;
    }
}

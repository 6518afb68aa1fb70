/*
 * Holds one administered vaccine dose as deserialized by Gson, with each field mapped from a JSON
 * key by its SerializedName annotation, and it can be passed along as a Serializable. Every
 * accessor returns its stored value unchanged except getAdministrationDate, which parses the
 * stored date text on each call.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class CovidAdministeredVaccine implements Serializable {

    /**
     * Gson leaves fields absent from the JSON at their defaults, so a missing flag reads as false
     * and a missing dose number reads as 0.
     */
    @SerializedName("CanBeReconciled")
    private boolean _canBeReconciled;

    /**
     * Kept in the server's text form and converted only in getAdministrationDate.
     */
    @SerializedName("AdministrationDate")
    private String _administrationDateIso;

    @SerializedName("DoseNumber")
    private int _doseNumber;

    @SerializedName("GivenBy")
    private String _givenBy;

    @SerializedName("IsHealthWalletSupported")
    private boolean _isHealthWalletSupported;

    @SerializedName("IsReconciled")
    private boolean _isReconciled;

    @SerializedName("Location")
    private String _location;

    @SerializedName("LotNumber")
    private String _lotNumber;

    @SerializedName("Manufacturer")
    private String _manufacturer;

    @SerializedName("Name")
    private String _name;

    @SerializedName("URI")
    private String _uri;

    @SerializedName("HasJustBeenDiscarded")
    private boolean _hasJustBeenDiscarded;

    @SerializedName("HasJustBeenAdded")
    private boolean _hasJustBeenAdded;

    @SerializedName("HasPendingReconciliation")
    private boolean _hasPendingReconciliation;

    public boolean isCanBeReconciled() {
        return _canBeReconciled;
    }

    /**
     * Parses the stored text through DateUtil on every call; no parsed value is cached here.
     */
    public Date getAdministrationDate() {
        return DateUtil.getDateFromServerDateFormat(_administrationDateIso);
    }

    public int getDoseNumber() {
        return _doseNumber;
    }

    public String getGivenBy() {
        return _givenBy;
    }

    public boolean isHealthWalletSupported() {
        return _isHealthWalletSupported;
    }

    public boolean isReconciled() {
        return _isReconciled;
    }

    public String getLocation() {
        return _location;
    }

    public String getLotNumber() {
        return _lotNumber;
    }

    public String getManufacturer() {
        return _manufacturer;
    }

    public String getName() {
        return _name;
    }

    public String getUri() {
        return _uri;
    }

    public boolean hasJustBeenAdded() {
        return _hasJustBeenAdded;
    }

    public boolean hasJustBeenDiscarded() {
        return _hasJustBeenDiscarded;
    }

    public boolean hasPendingReconciliation() {
        return _hasPendingReconciliation;
    }

}

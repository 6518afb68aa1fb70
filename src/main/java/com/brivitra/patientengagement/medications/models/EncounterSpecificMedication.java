/*
 * Gson model of one medication in an encounter, which also serves as a source for inline
 * education. Its getters return the name, dose, units, route, frequency and last-administration
 * text, and these fields default to empty strings. The order ID also serves as the education
 * context ID. Whether education is available depends on a global context check combined with a
 * per-item flag from the JSON.
 */
package com.brivitra.patientengagement.medications.models;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.google.gson.annotations.SerializedName;

public class EncounterSpecificMedication implements IInlineEducationSource {
    /**
     * The explicit constructor sets the fields that have no initializers, including the final
     * education flag. A deserialized object missing those keys therefore holds false or empty
     * strings.
     */
    public EncounterSpecificMedication(){
        _hasEducationSource = false;
        _isHiddenFromProxies = false;
        _lastAdminDetails = "";
        _lastAdminSortInst = "";
    }
    public String getDose() {
        return _dose;
    }

    public String getDoseUnits() {
        return _doseUnits;
    }

    public String getFrequency() {
        return _frequency;
    }

    public String getLastAdminDetails(){
        return _lastAdminDetails;
    }

    public String getName() {
        return _name;
    }

    public String getRoute() {
        return _route;
    }

    public boolean isHiddenFromProxies() {
        return _isHiddenFromProxies;
    }

    @SerializedName("Name")
    private String _name = "";
    @SerializedName("ID")
    private String _ordId = "";
    @SerializedName("IsPRN")
    private boolean _prn = false;
    @SerializedName("LinkedOrdersInfo")
    private EncounterSpecificLinkedMedicationsInfo _linkedOrdersInfo = null;
    @SerializedName("Dose")
    private String _dose = "";
    @SerializedName("DoseUnits")
    private String _doseUnits = "";
    @SerializedName("Route")
    private String _route = "";
    @SerializedName("Frequency")
    private String _frequency = "";
    @SerializedName("HasEducationSource")
    private final boolean _hasEducationSource;
    @SerializedName("IsHiddenFromProxies")
    private boolean _isHiddenFromProxies;
    @SerializedName("LastAdminDetails")
    private String _lastAdminDetails;
    @SerializedName("LastAdminSortInst")
    private String _lastAdminSortInst;


    @Override
    public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
        return InlineEducationContextProvider.InlineEducationType.MEDICATIONS;
    }

    @Override
    public String getInlineEducationContextID() {
        // The order ID from the "ID" key is passed to the education feature as the context ID, and
        // it is empty when that key was absent.
        return _ordId;
    }

    @Override
    public String getInlineEducationSearchTerm() {
        // This is always empty, so only the context type and ID identify this medication to the
        // education feature.
        return "";
    }

    @Override
    public boolean hasEducationSource() {
        // This is true when the provider reports the medications context as available, whatever
        // this item's own flag says, or when the JSON set HasEducationSource. The provider
        // singleton is queried on every call.
        return InlineEducationContextProvider.getInlineEducationContextProviderInstance()
                .isContextAvailable(getInlineEducationContext()) || _hasEducationSource;
    }
}

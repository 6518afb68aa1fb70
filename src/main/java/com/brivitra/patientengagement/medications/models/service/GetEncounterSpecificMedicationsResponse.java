/*
 * Gson model of the encounter medications reply. It holds separate lists for scheduled, linked,
 * as-needed, linked as-needed and already-given medications. It also carries flags for filtering
 * and confidential-medication highlighting, plus the proxies barred from those medications. Every
 * list starts empty, so the emptiness checks below work when keys are absent from the JSON.
 */
package com.brivitra.patientengagement.medications.models.service;

import com.brivitra.patientengagement.medications.models.EncounterSpecificLinkedMedicationsGroup;
import com.brivitra.patientengagement.medications.models.EncounterSpecificMedication;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetEncounterSpecificMedicationsResponse {
    /**
     * Read by isPossibleFilter, and false unless the JSON sets it.
     */
    @SerializedName("PossibleFilter")
    private boolean _possibleFilter = false;

    public ArrayList<EncounterSpecificMedication> getGivenMedications() { return _givenMedications;}

    public boolean isHighlightConfMeds() {
        return _highlightConfMeds;
    }

    public ArrayList<EncounterSpecificLinkedMedicationsGroup> getLinkedMedications() {
        return _linkedMedications;
    }

    public ArrayList<EncounterSpecificLinkedMedicationsGroup> getLinkedPrnMedications() {
        return _linkedPrnMedications;
    }

    public ArrayList<EncounterSpecificMedication> getMedications() {
        return _medications;
    }

    public ArrayList<EncounterSpecificMedication> getPrnMedications() {
        return _prnMedications;
    }

    /**
     * Returns the field itself; the adapter passes this list unchanged into each medication item
     * it binds.
     */
    public List<String> getProxiesWhoCantAccessConfMeds() {
        return _proxiesWhoCantAccessConfMeds;
    }

    /**
     * True when any of the four upcoming or as-needed lists has an entry. Given medications are
     * not counted, so a reply holding only given medications returns false here.
     */
    public boolean hasAnyMedications() {
        return !_medications.isEmpty() || !_linkedMedications.isEmpty()
                || !_prnMedications.isEmpty() || !_linkedPrnMedications.isEmpty() ;
    }

    /**
     * Checks the same four lists plus the given list, so the given-only reply above returns true
     * here.
     */
    public boolean hasAnyMedicationsOrGiven(){
        return !_medications.isEmpty() || !_linkedMedications.isEmpty()
                || !_prnMedications.isEmpty() || !_linkedPrnMedications.isEmpty()
                || !_givenMedications.isEmpty();
    }

    public boolean isPossibleFilter() {
        return _possibleFilter;
    }


    @SerializedName("Medications")
    private ArrayList<EncounterSpecificMedication> _medications = new ArrayList<>();

    @SerializedName("LinkedMedications")
    private ArrayList<EncounterSpecificLinkedMedicationsGroup> _linkedMedications = new ArrayList<>();

    @SerializedName("PRNMedications")
    private ArrayList<EncounterSpecificMedication> _prnMedications = new ArrayList<>();

    @SerializedName("LinkedPRNMedications")
    private ArrayList<EncounterSpecificLinkedMedicationsGroup> _linkedPrnMedications = new ArrayList<>();

    @SerializedName("HighlightConfMeds")
    private boolean _highlightConfMeds = false;

    @SerializedName("ProxiesWhoCantAccessConfMeds")
    private List<String> _proxiesWhoCantAccessConfMeds = new ArrayList<>();

    @SerializedName("GivenMedications")
    private ArrayList<EncounterSpecificMedication> _givenMedications = new ArrayList<>();

}

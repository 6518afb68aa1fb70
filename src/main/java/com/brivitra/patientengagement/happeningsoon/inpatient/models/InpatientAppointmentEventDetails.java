/*
 * Holds appointment event details that Gson fills from the JSON keys in the annotations:
 * instructions in plain and HTML form, patient notes, providers, procedures and visit type names.
 * The has methods let callers check presence before reading. A string counts as present only when
 * it is neither null nor whitespace, and a list only when it is non-null and non-empty.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;

public class InpatientAppointmentEventDetails {

    @SerializedName("InstructionsPlainText")
    private String _instructions;

    @SerializedName("PatientNotes")
    private String _patientNotes;

    @SerializedName("Providers")
    private ArrayList<InpatientEventDetailsProvider> _providers;

    @SerializedName("Procedures")
    private ArrayList<InpatientEventDetailsAppointmentProcedure> _procedures;

    @SerializedName("InstructionsHTML")
    private String _instructionsHTML;

    @SerializedName("VisitTypeNames")
    private ArrayList<String> _visitTypeNames;


    public String getInstructions(){
        return _instructions;
    }
    public String getInstructionsHTML(){ return _instructionsHTML;}
    public String getPatientNotes(){
        return _patientNotes;
    }


    public ArrayList<InpatientEventDetailsAppointmentProcedure> getProcedures(){
        return _procedures;
    }

    /**
     * Keeps the first provider for each ID and drops later ones, in the original order; for
     * example IDs A, B, A give [A, B]. IDs come from getProviderID, which trims, so " A" and "A"
     * count as duplicates. It expects _providers to be non-null, which hasProviders reports.
     */
    public ArrayList<InpatientEventDetailsProvider> getUniqueProviders() {
        ArrayList retList = new ArrayList();

        HashSet hs = new HashSet();

        for(InpatientEventDetailsProvider p : _providers){
            if(!hs.contains(p.getProviderID())){
                retList.add(p);
                hs.add(p.getProviderID());
            }
        }

        return retList;
    }
    public ArrayList<String> getVisitTypeNames() { return _visitTypeNames; }

    public boolean hasInstructions(){

        // True when either form of the instructions has text, so HTML-only instructions still
        // count.
        return !StringUtils.isNullOrWhiteSpace(_instructions) || !StringUtils.isNullOrWhiteSpace(_instructionsHTML);

    }
    public boolean hasPatientNotes(){

        return !StringUtils.isNullOrWhiteSpace(_patientNotes);

    }


    public Boolean hasProviders() { return _providers != null && _providers.size() > 0;}
    public Boolean hasProcedures() { return _procedures != null && _procedures.size() > 0; }
    public Boolean hasVisitTypeNames() { return _visitTypeNames != null && _visitTypeNames.size() > 0; }

}

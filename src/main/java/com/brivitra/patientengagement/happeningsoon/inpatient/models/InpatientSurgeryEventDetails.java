/*
 * Holds the surgery details of an inpatient event, filled by Gson: providers, procedures, and
 * instructions in plain text and HTML. The has-methods report presence so callers can skip empty
 * parts. getUniqueProviders drops repeated provider IDs.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Model class for surgery details
 */
public class InpatientSurgeryEventDetails {
    @SerializedName(value = "Providers")
    private ArrayList<InpatientEventDetailsProvider> _providers;
    @SerializedName(value = "Procedures")
    private ArrayList<InpatientEventDetailsSurgicalProcedure> _procedures;
    @SerializedName(value = "InstructionsPlainText")
    private String _instructions;
    @SerializedName(value = "InstructionsHTML")
    private String _instructionsHTML;

    public String getInstructions(){
        return _instructions;
    }

    public String getInstructionsHTML(){
        return _instructionsHTML;
    }

    public ArrayList<InpatientEventDetailsSurgicalProcedure> getProcedures(){
        return _procedures;
    }

    /**
     * Either form counts, so a whitespace-only plain text with real HTML still reports
     * instructions.
     */
    public Boolean hasInstructions(){
        return !StringUtils.isNullOrWhiteSpace(_instructions) ||
                !StringUtils.isNullOrWhiteSpace(_instructionsHTML);
    }

    public Boolean hasProcedures(){
        return _procedures != null && _procedures.size()>0;
    }

    public Boolean hasProviders(){
        return _providers != null && _providers.size()>0;
    }

    /**
     * Gets all providers, but only unique providers, not providers with the same provider ID
     */
    public ArrayList<InpatientEventDetailsProvider> getUniqueProviders(){
        ArrayList<InpatientEventDetailsProvider> providers = new ArrayList<>();

        // This tracks IDs already taken. The first provider with a given ID is kept, and the
        // original order is preserved.
        HashSet<String> providerIDs = new HashSet<>();

        for(InpatientEventDetailsProvider provider : _providers){
            if(!providerIDs.contains(provider.getProviderID())){
                providers.add(provider);
                providerIDs.add(provider.getProviderID());
            }
        }

        return providers;
    }
}

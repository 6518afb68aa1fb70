/*
 * Gson model for one surgical procedure, offered as an inline education source. It reports the
 * ORP_PROCEDURES education context, uses the procedure ID as the context ID, and gives an empty
 * search term.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.google.gson.annotations.SerializedName;

public class InpatientEventDetailsSurgicalProcedure implements IInlineEducationSource {

    @SerializedName("Name")
    private String _name;

    @SerializedName("ProcedureID")
    private String _procedureID;

    @SerializedName("HasEducationSource")
    private boolean _hasEducationSource;


    public String getName() {
        return _name;
    }

    @Override
    public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
        return InlineEducationContextProvider.InlineEducationType.ORP_PROCEDURES;
    }

    @Override
    public String getInlineEducationContextID() {
        return _procedureID;
    }

    @Override
    public String getInlineEducationSearchTerm() {
        return "";
    }

    /**
     * True when the education provider reports the ORP_PROCEDURES context as available or the
     * server set HasEducationSource; either one alone is enough.
     */
    @Override
    public boolean hasEducationSource() {
        return (InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext()) || _hasEducationSource);
    }
}

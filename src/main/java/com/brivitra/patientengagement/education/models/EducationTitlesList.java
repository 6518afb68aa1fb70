/*
 * Wraps the Gson-read list of shared titles and finds one of them by its ID.
 */
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EducationTitlesList {

    @SerializedName("ChildEducationElements")
    private List<EducationTitle> _titles;

    public List<EducationTitle> getTitles(){
        return _titles;
    }

    /**
     * Matching ignores case and returns the first hit. It returns null when the list is absent or
     * nothing matches, and titleId must be non-null whenever titles exist.
     */
    public EducationTitle findTitle(String titleId){
        if(_titles != null) {
            for (EducationTitle title : (List<EducationTitle>) getTitles()) {
                if (titleId.equalsIgnoreCase(title.getElementId())) {
                    return title;
                }
            }
        }
        return null;
    }
}

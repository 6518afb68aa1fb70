/*
 * Response of the mixed feed call, parsed by Gson into the list of subjects that hold feed items.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The values pulled from GetMixedItemFeed
 */
public class GetMixedItemFeedResponse {
    @SerializedName("Subjects")
    private List<Subject> _subjects;

    public List getSubjects() {
        return _subjects;
    }
}

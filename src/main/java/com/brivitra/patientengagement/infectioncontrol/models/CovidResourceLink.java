package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A named link. It can be built directly or by Gson from URL and Name fields.
 */
public class CovidResourceLink implements Serializable {

    @SerializedName("URL")
    private String _url;

    @SerializedName("Name")
    private String _name;

    /**
     * Stores both values as given; neither is checked for null.
     */
    public CovidResourceLink(String name, String url) {
        _name = name;
        _url = url;
    }


    /**
     * Gets the name of the link.
     * @return The name of the link.
     */
    public String getName() {
        return _name;
    }

    /**
     * Gets the url for the link.
     * @return The url for the link.
     */
    public String getUrl() {
        return _url;
    }
}

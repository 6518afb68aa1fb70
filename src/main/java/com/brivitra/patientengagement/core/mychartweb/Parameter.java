package com.brivitra.patientengagement.core.mychartweb;

import com.google.gson.annotations.SerializedName;

/**
 * A name and value pair sent to the server with a web session request, or returned by it.
 */
public class Parameter {
    @SerializedName("Name")
    private final String _name;
    @SerializedName("Value")
    private final String _value;

    public Parameter(String name, String value) {
        _name = name;
        _value = value;
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }
}

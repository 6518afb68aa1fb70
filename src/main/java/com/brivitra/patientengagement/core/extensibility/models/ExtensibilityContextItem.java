package com.brivitra.patientengagement.core.extensibility.models;

import com.google.gson.annotations.SerializedName;

/**
 * A class that represents an extensibility context item.
 */
public class ExtensibilityContextItem {
    /**
     * Gson reads and writes these fields under the capitalized keys below, so renaming a field is
     * safe but changing a key breaks the wire format.
     */
    @SerializedName("Type")
    private final String _type;

    @SerializedName("Name")
    private final String _name;

    @SerializedName("Value")
    private final String _value;

    @SerializedName("IsEncrypted")
    private final boolean _isEncrypted;

    /**
     * Constructor for an ExtensibilityContextItem
     *
     * @param type  The type of the item
     * @param name  The name of the item
     * @param value The value of the item
     */
    public ExtensibilityContextItem(String type, String name, String value) {
        // Items built without the flag are treated as unencrypted.
        this(type, name, value, false);
    }

    /**
     * Constructor for an ExtensibilityContextItem
     *
     * @param type        The type of the item.
     * @param name        The name of the item.
     * @param value       The value of the item.
     * @param isEncrypted true if the value is encrypted, otherwise false.
     */
    public ExtensibilityContextItem(String type, String name, String value, boolean isEncrypted) {
        // Values are stored as given; null type, name or value is not rejected here.
        _type = type;
        _name = name;
        _value = value;
        _isEncrypted = isEncrypted;
    }

    /**
     * @return true if value is encrypted, otherwise false
     */
    public boolean getIsEncrypted() {
        return _isEncrypted;
    }

    /**
     * @return the name of the item
     */
    public String getName() {
        return _name;
    }

    /**
     * @return the type of the item
     */
    public String getType() {
        return _type;
    }

    /**
     * @return the value of the item
     */
    public String getValue() {
        return _value;
    }

}

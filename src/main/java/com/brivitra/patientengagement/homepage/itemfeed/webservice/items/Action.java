/*
 * Describes one tappable action on a feed card: a target uri, its label, an optional icon key and
 * id, and a uri type. The type is stored as the int that Gson reads from the numeric "UriType"
 * key, and getType turns it back into the ActionUriType enum.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.google.gson.annotations.SerializedName;

public class Action {
    @SerializedName("Uri")
    private String _uri;

    @SerializedName("UriDisplayText")
    private String _displayText;

    /**
     * Keeping the raw int rather than the enum means a number with no matching constant still
     * deserializes, and it is only mapped when getType is called.
     */
    @SerializedName("UriType")
    private int _uriType;

    @SerializedName("UriIconKey")
    private String _uriIconKey;

    @SerializedName("UriId")
    private String _id;

    /**
     * This constructor leaves the icon key and id null, and a null uriType throws
     * NullPointerException inside getValue.
     */
    public Action(String uri, String displayText, ActionUriType uriType){
        _uri = uri;
        _displayText = displayText;
        _uriType = ActionUriType.getValue(uriType);
    }

    public Action(String uri, String displayText, ActionUriType uriType, String iconKey){
        _uri = uri;
        _displayText = displayText;
        _uriType = ActionUriType.getValue(uriType);
        _uriIconKey = iconKey;
        // Unlike the three-argument constructor, this one sets the id to an empty string instead
        // of leaving it null.
        _id = "";
    }

    public String getDisplayText() {
        return _displayText;
    }

    public String getIconKey() { return _uriIconKey;}

    public String getId() { return _id; }

    public ActionUriType getType() {
        return ActionUriType.getTypeForInt(_uriType);
    }

    public String getUri() {
        return _uri;
    }

    public enum ActionUriType {
        UNKNOWN(-1),
        REDIRECT(0),
        INVISIBLE_POST(1),
        SOFT_POST(2),
        HARD_POST(3),
        FDI(4),
        PATIENT_SWITCH(998),
        RELOAD(999);
        private final int _value;

        ActionUriType(int value) {
            _value = value;
        }

        public static int getValue(ActionUriType type) {
            return type._value;
        }

        /**
         * Searches the constants in order, and any unmatched number maps to UNKNOWN: for example 5
         * returns UNKNOWN, while 998 returns PATIENT_SWITCH.
         */
        public static ActionUriType getTypeForInt(int value) {
            for (ActionUriType type : ActionUriType.values()) {
                if (type._value == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}

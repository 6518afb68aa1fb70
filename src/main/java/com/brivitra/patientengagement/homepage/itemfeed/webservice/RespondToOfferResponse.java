/*
 * Holds the reply to an offer action, parsed by Gson. The status and request type arrive as raw
 * ints and are converted to enums in the getters each time they are read, so unknown numbers never
 * fail parsing.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.google.gson.annotations.SerializedName;

public class RespondToOfferResponse {
    // ******************************** Status Enum ********************************

    public enum ResponseStatus {
        UNKNOWN(-1),
        FAILURE(0),
        SUCCESS(1);

        private final int _value;

        ResponseStatus(int value) {
            _value = value;
        }

        /**
         * Searches the constants in order; an int with no match maps to UNKNOWN instead of
         * throwing. For example, 1 gives SUCCESS, while 2 or -5 give UNKNOWN.
         */
        public static ResponseStatus getEnumForValue(int value) {
            ResponseStatus[] values = values();

            for (int i = 0; i < values.length; i++) {
                if (values[i]._value == value) {
                    return values[i];
                }
            }

            return UNKNOWN;
        }
    }

    @SerializedName("FastPassFeedItem")
    private FastPassFeedItem _fastPassFeedItem;

    /**
     * Stored as the raw number from the JSON, which is 0 if the field is absent, so a missing
     * status reads as FAILURE.
     */
    @SerializedName("ResponseStatus")
    private int _responseStatus;

    @SerializedName("StatusDisplayText")
    private String _statusDisplayText;

    @SerializedName("RequestType")
    private int _requestType;

    @SerializedName("AppointmentCSN")
    private String _appointmentCsn;

    public FastPassFeedItem getFastPassFeedItem() {
        return _fastPassFeedItem;
    }

    /**
     * Conversion is delegated to the feed item's own request type lookup.
     */
    public FastPassFeedItem.RequestType getRequestType() {
        return FastPassFeedItem.RequestType.getEnumForValue(_requestType);
    }

    public ResponseStatus getResponseStatus() {
        return ResponseStatus.getEnumForValue(_responseStatus);
    }

    public String getStatusDisplayText() {
        return _statusDisplayText;
    }

}

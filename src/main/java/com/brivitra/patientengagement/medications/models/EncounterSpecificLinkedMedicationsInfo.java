/*
 * Gson model for a medication's link details: its index, link type, linked order IDs and group ID.
 * Every field except the index has a non-null default for keys absent from the JSON.
 */
package com.brivitra.patientengagement.medications.models;

import com.google.gson.annotations.SerializedName;

class EncounterSpecificLinkedMedicationsInfo {
    @SerializedName("LinkIndex")
    private int _linkIndex;
    @SerializedName("OrderLinkType")
    private OrderLinkType _orderLinkType = OrderLinkType.BLANK;
    @SerializedName("LinkedOrders")
    private String[] _linkedOrders = new String[0];
    @SerializedName("LinkGroupID")
    private String _linkGroupId = "";
}

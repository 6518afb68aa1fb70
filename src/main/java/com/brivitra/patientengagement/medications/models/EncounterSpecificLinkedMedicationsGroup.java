/*
 * Gson model for a set of encounter medications joined by one link type. Both fields start
 * non-null, as BLANK and an empty list, so a JSON reply that omits either key still leaves both
 * getters with usable values.
 */
package com.brivitra.patientengagement.medications.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EncounterSpecificLinkedMedicationsGroup {
    @SerializedName("OrderLinkType")
    private OrderLinkType _orderLinkType = OrderLinkType.BLANK;

    public ArrayList<EncounterSpecificMedication> getLinkedMedications() {
        return _linkedMedications;
    }

    public OrderLinkType getOrderLinkType() {
        return _orderLinkType;
    }

    @SerializedName("LinkedMedications")
    private ArrayList<EncounterSpecificMedication> _linkedMedications = new ArrayList<>();
}

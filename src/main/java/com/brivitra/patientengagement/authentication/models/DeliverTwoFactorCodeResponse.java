/*
 * Gson maps the SendCodeStatus field of a code delivery response onto a delivery status enum; the
 * value stays null when the field is missing.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryStatus;
import com.google.gson.annotations.SerializedName;

/**
 * Response object for sending a two factor authentication code
 */
public class DeliverTwoFactorCodeResponse {

    @SerializedName("SendCodeStatus")
    private TwoFactorDeliveryStatus _deliveryStatus;

    public TwoFactorDeliveryStatus getDeliveryStatus() {
        return _deliveryStatus;
    }
}

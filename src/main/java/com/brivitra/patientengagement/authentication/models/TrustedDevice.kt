/*
 * Builds this device's identity for serialization: a user-specific ID, device name and model, and
 * the application ID, each read once at construction and written under its SerializedName key.
 */
package com.brivitra.patientengagement.authentication.models

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.utilities.DeviceUtil
import com.google.gson.annotations.SerializedName

/// Immutable object used to register user device trust for this device
class TrustedDevice (user: IPEUser) {
    @SerializedName("ID")
    val id: String = DeviceUtil.getID(user)

    @SerializedName("Name")
    val name: String = DeviceUtil.getName()

    @SerializedName("Model")
    val model: String = DeviceUtil.getModel()

    /**
     * Empty when no application component API is found or it gives no applicationId.
     */
    @SerializedName("App")
    val appID: String = ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.applicationId ?: ""
}

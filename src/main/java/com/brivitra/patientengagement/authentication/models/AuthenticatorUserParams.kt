/*
 * Carries the user's id, name and display name under PascalCase JSON keys; each may be null.
 */
package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

data class AuthenticatorUserParams(
    @SerializedName("Id")
    var id: String? = null,

    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("DisplayName")
    var displayName: String? = null,

)

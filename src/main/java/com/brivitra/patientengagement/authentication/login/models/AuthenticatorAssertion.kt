/*
 * Holds four nullable strings that default to null; Gson reads and writes each one under the
 * capitalised key in its @SerializedName.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class AuthenticatorAssertion (

  @SerializedName("ClientDataJSON")
  var clientDataJson: String? = null,

  @SerializedName("AuthenticatorData")
  var authenticatorData: String? = null,

  @SerializedName("Signature")
  var signature: String? = null,

  @SerializedName("UserHandle")
  var userHandle: String? = null
)

/*
 * Holds the fields of a token response, including the error and error_description fields a failed
 * request may carry. Every field is stored as a nullable String, including expires_in. getObject
 * reads them from a JsonReader using snake_case keys, and toJSONObject writes them back under the
 * same keys.
 */
package edu.alrizo.alrizo.data.model

import android.util.JsonReader
import android.util.JsonToken
import androidx.compose.runtime.internal.StabilityInferred
import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONObject

@StabilityInferred(parameters = 0)
data class TokenInformation(
  var accessToken: String? = null,
  var tokenType: String? = null,
  var expiresIn: String? = null,
  var refreshToken: String? = null,
  var idToken: String? = null,
  var error: String? = null,
  var errorDescription: String? = null
): JsonObject<TokenInformation>() {

  override fun getObject(jsonReader: JsonReader): TokenInformation {
    val tokenInformation = TokenInformation()
    if (jsonReader.peek() != JsonToken.NULL) {
      jsonReader.beginObject()
      while (jsonReader.hasNext()) {
        // Fields may arrive in any order. Unrecognized keys are skipped, and a key missing from
        // the input leaves its field null.
        when (if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else "") {
          "access_token" -> tokenInformation.accessToken = SafeJsonParsing.getString(jsonReader)
          "refresh_token" -> tokenInformation.refreshToken = SafeJsonParsing.getString(jsonReader)
          "expires_in" -> tokenInformation.expiresIn = SafeJsonParsing.getString(jsonReader)
          "error_description" -> tokenInformation.errorDescription = SafeJsonParsing.getString(jsonReader)
          "id_token" -> tokenInformation.idToken = SafeJsonParsing.getString(jsonReader)
          "error" -> tokenInformation.error = SafeJsonParsing.getString(jsonReader)
          "token_type" -> tokenInformation.tokenType = SafeJsonParsing.getString(jsonReader)
          else -> jsonReader.skipValue()
        }
      }
      jsonReader.endObject()
    } else {
      // A JSON null input yields an instance whose fields are all null.
      jsonReader.nextNull()
    }
    return tokenInformation
  }

  override fun toJSONObject(): JSONObject {
    val `object` = JSONObject()
    try {
      // With org.json, put with a null value removes the key. So fields left null, such as error
      // on a successful response, are absent from the output instead of written as null.
      `object`.put("access_token", accessToken)
      `object`.put("token_type", tokenType)
      `object`.put("expires_in", expiresIn)
      `object`.put("refresh_token", refreshToken)
      `object`.put("id_token", idToken)
      `object`.put("error", error)
      `object`.put("error_description", errorDescription)
    } catch (exception: Exception) {
      exception.printStackTrace()
    }
    return `object`
  }
}

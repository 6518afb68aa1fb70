/*
 * Sends account and identity operations to IdentityService and turns each reply into a result the
 * caller can branch on. Each suspend method builds a request object stamped with the inherited
 * applicationId and applicationVersion, makes the call on Dispatchers.IO, and unwraps it through
 * getResponse into a status code and a nullable body. Most methods count a reply as successful
 * only when it has status 200 and a body with no errorMessage, and return ResponseData.Success or
 * ResponseData.Failure. requestProxy instead decides by the body's messageType, and
 * updatePreferences returns only a Boolean. The service and the two application identifiers are
 * the only state, and every method reads them from BaseRepository.
 */
package edu.alrizo.alrizo.data.repository

import edu.alrizo.library.utility.DateTime
import edu.alrizo.alrizo.data.IdentityService
import edu.alrizo.alrizo.data.model.Preference
import edu.alrizo.alrizo.data.request.CreateAccountRequest
import edu.alrizo.alrizo.data.request.IdentityDetailRequest
import edu.alrizo.alrizo.data.request.LogoutRequest
import edu.alrizo.alrizo.data.request.UpdatePreferencesRequest
import edu.alrizo.alrizo.data.request.UpdatePreferencesRequest.RequestType
import edu.alrizo.alrizo.data.response.DeactivateAccountResponse
import edu.alrizo.alrizo.data.response.IdentityResponse
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The constructor arguments go straight to BaseRepository. The member functions use the inherited
 * service, applicationId and applicationVersion, because constructor parameters not declared as
 * val are not visible inside methods.
 */
class IdentityRepository(service: IdentityService,
                         applicationId: String,
                         applicationVersion: String) : BaseRepository<IdentityService>(service,
                                                                                       applicationId,
                                                                                       applicationVersion) {
    suspend fun createAccount(username: String?,
                              password: String,
                              confirmEmailAddress: String,
                              dateOfBirth: Date,
                              firstName: String,
                              lastName: String): ResponseData<IdentityResponse> {
        // withContext moves the request and the blocking network call off the caller's dispatcher.
        // The value of the block becomes the suspend function's return value.
        return withContext(Dispatchers.IO) {
            val request = CreateAccountRequest(applicationId,
                                               applicationVersion,
                                               username,
                                               password,
                                               confirmEmailAddress,
                                               dateOfBirth,
                                               firstName,
                                               lastName)
            with(getResponse(service.createAccount(request))) {
                // A 200 whose errorMessage is null or empty returns the body as Success. A 200
                // with a null body also passes the check, because isNullOrEmpty is true for null,
                // but then body?.let yields null and the method returns Failure() with no message.
                // For example, status 200 with errorMessage "Taken" returns Failure("Taken", 200).
                if (code == 200 && body?.errorMessage.isNullOrEmpty()) body?.let { ResponseData.Success(it) } ?: ResponseData.Failure()
                else ResponseData.Failure(body?.errorMessage, code)
            }
        }
    }

    /**
     * Only the password is sent, with no token, request object or application identifiers.
     */
    suspend fun deactivateAccount(password: String?): ResponseData<DeactivateAccountResponse> {
        return withContext(Dispatchers.IO) {
            with(getResponse(service.deactivateAccount(password))) {
                // The same success rule as createAccount applies, but this Failure carries only
                // the message and not the status code.
                if (code == 200 && body?.errorMessage.isNullOrEmpty()) body?.let { ResponseData.Success(it) } ?: ResponseData.Failure()
                else ResponseData.Failure(body?.errorMessage)
            }
        }
    }

    /**
     * The token is passed to the service separately from the request body, which carries userName
     * and sessionId.
     */
    suspend fun detail(token: String?, userName: String?, sessionId: String?): ResponseData<IdentityResponse> {
        return withContext(Dispatchers.IO) {
            val request = IdentityDetailRequest(applicationId,
                                                applicationVersion,
                                                userName,
                                                sessionId)
            with(getResponse(service.detail(token, request))) {
                if (code == 200 && body?.errorMessage.isNullOrEmpty()) body?.let { ResponseData.Success(it) } ?: ResponseData.Failure()
                else ResponseData.Failure(body?.errorMessage)
            }
        }
    }

    suspend fun logout(token: String?, userName: String?, sessionId: String?, deviceId: String?): ResponseData<IdentityResponse> {
        return withContext(Dispatchers.IO) {
            // The constructor takes deviceId before sessionId, which is the reverse of this
            // method's parameter order.
            val request = LogoutRequest(applicationId,
                                        applicationVersion,
                                        userName,
                                        deviceId,
                                        sessionId)
            with(getResponse(service.logout(token, request))) {
                if (code == 200 && body?.errorMessage.isNullOrEmpty()) body?.let { ResponseData.Success(it) } ?: ResponseData.Failure()
                else ResponseData.Failure(body?.errorMessage)
            }
        }
    }

    suspend fun refresh(token: String?, userName: String?, deviceId: String?): ResponseData<IdentityResponse> {
        return withContext(Dispatchers.IO) {
            // This reuses IdentityDetailRequest, but deviceId goes in the fourth constructor slot,
            // where detail passes sessionId.
            val request = IdentityDetailRequest(applicationId,
                                                applicationVersion,
                                                userName,
                                                deviceId)
            with(getResponse(service.refresh(token, request))) {
                if (code == 200 && body?.errorMessage.isNullOrEmpty()) body?.let { ResponseData.Success(it) } ?: ResponseData.Failure()
                else ResponseData.Failure(body?.errorMessage)
            }
        }
    }

    suspend fun requestProxy(token: String?,
                             userName: String?,
                             sessionId: String?,
                             currentPassword: String?,
                             clinicNumber: String,
                             dateOfBirth: Date,
                             firstName: String,
                             lastName: String,
                             gender: String,
                             relationshipId: String,
                             relationshipType: String): ResponseData<IdentityResponse> {
        return withContext(Dispatchers.IO) {
            // A proxy request has no deviceId, so null is passed. The details travel as eight
            // typed Preference entries, and CURRENT_PASSWORD is passed through even when it is
            // null.
            val request = UpdatePreferencesRequest(applicationId,
                                                   applicationVersion,
                                                   userName,
                                                   sessionId,
                                                   null,
                                                   RequestType.PROXY_REQUEST,
                                                   listOf(Preference(Preference.Type.CURRENT_PASSWORD, currentPassword),
                                                          Preference(Preference.Type.PROXY_CLINIC_NUMBER, clinicNumber.replace("[^\\d]".toRegex(), "")),
                                                          Preference(Preference.Type.PROXY_DATE_OF_BIRTH, DateTime.convertDateToString(dateOfBirth, DateTime.standardToDayFormatter)),
                                                          Preference(Preference.Type.PROXY_FIRST_NAME, firstName),
                                                          Preference(Preference.Type.PROXY_GENDER, gender),
                                                          Preference(Preference.Type.PROXY_LAST_NAME, lastName),
                                                          Preference(Preference.Type.PROXY_RELATIONSHIP_ID, relationshipId),
                                                          Preference(Preference.Type.PROXY_RELATIONSHIP_TYPE, relationshipType)))
            with(getResponse(service.requestProxy(token, request))) {
                // Unlike the other methods, a 200 reply is not judged by errorMessage. The body's
                // messageType alone decides the outcome.
                if (code == 200) {
                    body?.let {
                        // Uppercasing with Locale.ENGLISH makes "info" or "Approved" match no
                        // matter what the device locale is. Casing under locales such as Turkish
                        // would otherwise change the letter i.
                        with(it.messageType?.uppercase(Locale.ENGLISH)) {
                            // Any other messageType, including null, returns Failure carrying the
                            // body's errorMessage and the 200 code, even if errorMessage is empty.
                            // A 200 with no body falls through to Failure().
                            if (this == "INFO" || this == "APPROVED") ResponseData.Success(it)
                            else ResponseData.Failure(it.errorMessage, code)
                        }
                    } ?: ResponseData.Failure()
                }
                else ResponseData.Failure(body?.errorMessage, code)
            }
        }
    }

    suspend fun updatePassword(token: String?,
                               userName: String?,
                               sessionId: String?,
                               deviceId: String?,
                               oldPassword: String?,
                               newPassword: String?): ResponseData<IdentityResponse> {
        return withContext(Dispatchers.IO) {
            // OLD_PASSWORD and NEW_PASSWORD are sent as given, nulls included. This method does
            // not compare the two passwords.
            val request = UpdatePreferencesRequest(applicationId,
                                                   applicationVersion,
                                                   userName,
                                                   sessionId,
                                                   deviceId,
                                                   RequestType.CHANGE_PASSWORD,
                                                   listOf(Preference(Preference.Type.OLD_PASSWORD, oldPassword),
                                                          Preference(Preference.Type.NEW_PASSWORD, newPassword)))
            // Failures keep the status code, so callers can tell a rejected password from a
            // non-200 transport error.
            with(getResponse(service.updatePassword(token, request))) {
                if (code == 200 && body?.errorMessage.isNullOrEmpty()) body?.let { ResponseData.Success(it) } ?: ResponseData.Failure()
                else ResponseData.Failure(body?.errorMessage, code)
            }
        }
    }

    suspend fun updatePreferences(token: String?,
                                  userName: String?,
                                  sessionId: String?,
                                  deviceId: String?,
                                  preferences: List<Preference>): Boolean {
        return withContext(Dispatchers.IO) {
            // The caller's preferences list is sent unchanged under
            // RequestType.UPDATE_PREFERENCES. An empty list is still sent.
            val request = UpdatePreferencesRequest(applicationId,
                                                   applicationVersion,
                                                   userName,
                                                   sessionId,
                                                   deviceId,
                                                   RequestType.UPDATE_PREFERENCES,
                                                   preferences)
            val response = getResponse(service.updatePreferences(token, request))
            // Only a yes or no comes back, and any errorMessage is dropped. A 200 with a null body
            // counts as true here, whereas the ResponseData methods return Failure() in that case.
            response.code == 200 && response.body?.errorMessage.isNullOrEmpty() == true
        }
    }

    suspend fun updateUsername(token: String?,
                               userName: String?,
                               sessionId: String?,
                               deviceId: String?,
                               oldUserName: String?,
                               newUserName: String?,
                               password: String?): ResponseData<IdentityResponse> {
        return withContext(Dispatchers.IO) {
            // userName identifies the current session, while OLD_USER_NAME and NEW_USER_NAME
            // describe the change. The PASSWORD entry goes with the same request.
            val request = UpdatePreferencesRequest(applicationId,
                                                   applicationVersion,
                                                   userName,
                                                   sessionId,
                                                   deviceId,
                                                   RequestType.CHANGE_USER_NAME,
                                                   listOf(Preference(Preference.Type.OLD_USER_NAME, oldUserName),
                                                          Preference(Preference.Type.NEW_USER_NAME, newUserName),
                                                          Preference(Preference.Type.PASSWORD, password)))
            // This uses the same 200-and-empty-errorMessage rule as createAccount, and the status
            // code is kept on failure.
            with(getResponse(service.updateUsername(token, request))) {
                if (code == 200 && body?.errorMessage.isNullOrEmpty()) body?.let { ResponseData.Success(it) } ?: ResponseData.Failure()
                else ResponseData.Failure(body?.errorMessage, code)
            }
        }
    }
}

/*
 * Sends login and token-refresh calls to the identity service on the IO dispatcher and turns the
 * reply into ResponseData. Both methods pass their credential argument first, followed by fixed
 * literals. Success uses the same rule as the other repositories: HTTP 200 and no errorMessage.
 * Failures build their message from the body's tokenInformation instead of errorMessage.
 */
package edu.alrizo.alrizo.data.repository

import edu.alrizo.alrizo.data.IdmService
import edu.alrizo.alrizo.data.response.B2CLoginResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Neither method here reads applicationId or applicationVersion, so the empty values given to the
 * base class reach no request.
 */
class IdmRepository(service: IdmService) : BaseRepository<IdmService>(
    service,
    applicationId = "",
    applicationVersion = ""
) {
    suspend fun login(
        username: String,
        password: String
    ): ResponseData<B2CLoginResponse> = withContext(Dispatchers.IO) {
        val response = getResponse(
            service.login(
                username,
                password,
                "password",
                "token id_token",
                "YOUR_CLIENT_ID",
                "openid offline_access https://auth.example/YOUR_API_ID/user.write https://auth.example/YOUR_API_ID/user.read"
            )
        )
        if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) {
            response.body?.let { ResponseData.Success(it) } ?: ResponseData.Failure()
        } else {
            // Error and description from the token information, joined by "||"
            ResponseData.Failure("${response.body?.tokenInformation?.error}||${response.body?.tokenInformation?.errorDescription}")
        }
    }
    /**
     * Follows the same flow as login. The single refresh token replaces username and password, and
     * the first literal after it differs from the one login sends.
     */
    suspend fun refresh(refreshToken: String): ResponseData<B2CLoginResponse> = withContext(Dispatchers.IO) {
        val response = getResponse(
            service.refresh(
                refreshToken,
                "refresh_token",
                "token id_token",
                "YOUR_CLIENT_ID",
                "openid offline_access https://auth.example/YOUR_API_ID/user.write https://auth.example/YOUR_API_ID/user.read"
            )
        )
        if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) {
            response.body?.let { ResponseData.Success(it) } ?: ResponseData.Failure()
        } else {
            // If the body or its tokenInformation is null, the string template writes each null as
            // the text "null". The message can therefore be "null||null", but it always contains
            // the "||" separator.
            ResponseData.Failure("${response.body?.tokenInformation?.error}||${response.body?.tokenInformation?.errorDescription}")
        }
    }
}

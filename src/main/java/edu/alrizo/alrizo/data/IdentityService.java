/*
 * Declares the account and sign-in endpoints under /api/v2/identity as an annotated HTTP client
 * interface. Every method sends the DeviceOS: Android header and returns a Call typed to its reply
 * class. All methods except createAccount carry @AUTHORIZATION(OAUTH) and take the access token as
 * their first argument.
 */
package edu.alrizo.alrizo.data;

import edu.alrizo.alrizo.data.request.CreateAccountRequest;
import edu.alrizo.alrizo.data.request.IdentityDetailRequest;
import edu.alrizo.alrizo.data.request.LogoutRequest;
import edu.alrizo.alrizo.data.request.UpdatePreferencesRequest;
import edu.alrizo.alrizo.data.response.DeactivateAccountResponse;
import edu.alrizo.alrizo.data.response.IdentityResponse;
import edu.alrizo.alrizo.data.response.MessageOnlyResponse;

import mayo.mobile.cyclone.Call;
import mayo.mobile.cyclone.enums.AuthenticationType;
import mayo.mobile.cyclone.http.annotation.AUTHORIZATION;
import mayo.mobile.cyclone.http.annotation.AuthorizationCredentials;
import mayo.mobile.cyclone.http.annotation.Body;
import mayo.mobile.cyclone.http.annotation.GET;
import mayo.mobile.cyclone.http.annotation.Headers;
import mayo.mobile.cyclone.http.annotation.POST;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IdentityService extends AlriZoAppService {

    /**
     * The only method here without authorization: it takes no access token, and the whole
     * registration travels in the body.
     */
    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/api/v2/identity/register")
    @NotNull
    Call<IdentityResponse> createAccount(@NotNull @Body CreateAccountRequest request);

    /**
     * detail and refresh post the same IdentityDetailRequest and both read IdentityResponse; they
     * differ only in path.
     */
    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/api/v2/identity/detail")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<IdentityResponse> detail(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body IdentityDetailRequest request);

    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/api/v2/identity/refresh")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<IdentityResponse> refresh(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body IdentityDetailRequest request);

    /**
     * Logging off also reads its reply as IdentityResponse rather than MessageOnlyResponse.
     */
    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/api/v2/identity/logoff")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<IdentityResponse> logout(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body LogoutRequest request);

    /**
     * updatePreferences, updateUsername, updatePassword and requestProxy all post an
     * UpdatePreferencesRequest and differ by path. Only updatePreferences reads
     * MessageOnlyResponse; the others read IdentityResponse.
     */
    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/api/v2/identity/account/update")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<MessageOnlyResponse> updatePreferences(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body UpdatePreferencesRequest request);

    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/api/v2/identity/account/update/username")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<IdentityResponse> updateUsername(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body UpdatePreferencesRequest request);

    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/api/v2/identity/account/update/password")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<IdentityResponse> updatePassword(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body UpdatePreferencesRequest request);

    /**
     * A GET to the deletionInfo route with no body, so the access token is its only input; the
     * reply is read as DeactivateAccountResponse.
     */
    @Headers(values = {"DeviceOS: Android"})
    @GET(uriTemplate = "/api/v2/identity/account/deletionInfo")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<DeactivateAccountResponse> deactivateAccount(@AuthorizationCredentials @Nullable String accessToken);

    /**
     * Sends the same UpdatePreferencesRequest body type as the other account updates, this time to
     * the proxy access route.
     */
    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/api/v2/identity/account/update/proxy/access")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<IdentityResponse> requestProxy(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body UpdatePreferencesRequest request);
}

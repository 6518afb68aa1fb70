/*
 * Reads and writes analytics preferences. getPreferenceDeviceLanguage carries no token and sends
 * the device language as a query parameter. getPreferenceUserId and updatePreference are OAuth
 * calls that post a request body along with the access token. Both lookups return a
 * PreferenceUserResponse, and the update returns Unit.
 */
package edu.alrizo.alrizo.data;

import edu.alrizo.alrizo.data.request.DeviceLanguageRequest;
import edu.alrizo.alrizo.data.request.UpdatePreferenceRequest;
import edu.alrizo.alrizo.data.response.PreferenceUserResponse;

import kotlin.Unit;

import mayo.mobile.cyclone.Call;
import mayo.mobile.cyclone.enums.AuthenticationType;
import mayo.mobile.cyclone.http.annotation.AUTHORIZATION;
import mayo.mobile.cyclone.http.annotation.AuthorizationCredentials;
import mayo.mobile.cyclone.http.annotation.Body;
import mayo.mobile.cyclone.http.annotation.GET;
import mayo.mobile.cyclone.http.annotation.Headers;
import mayo.mobile.cyclone.http.annotation.POST;
import mayo.mobile.cyclone.http.annotation.Query;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SettingsService extends AlriZoAppService {
    @GET(uriTemplate = "/v1/analytics/getpreferencedevicelanguage")
    @Headers(values = "DeviceOS: Android")
    @NotNull
    Call<PreferenceUserResponse> getPreferenceDeviceLanguage(
        @Query(value = "devicelanguage") @Nullable String deviceLanguage);

    /**
     * Although it is named as a lookup, this call is a POST: the DeviceLanguageRequest travels as
     * the body next to the OAuth token.
     */
    @AUTHORIZATION(AuthenticationType.OAUTH)
    @POST(uriTemplate = "/v1/analytics/getpreferenceuserid")
    @Headers(values = "DeviceOS: Android")
    @NotNull
    Call<PreferenceUserResponse> getPreferenceUserId(
        @Nullable @AuthorizationCredentials String accessToken,
        @Body @NotNull DeviceLanguageRequest deviceLanguageRequest);

    @AUTHORIZATION(AuthenticationType.OAUTH)
    @POST(uriTemplate = "/v1/analytics/setpreference")
    @Headers(values = "DeviceOS: Android")
    @NotNull
    Call<Unit> updatePreference(
        @Nullable @AuthorizationCredentials String accessToken,
        @Body @NotNull UpdatePreferenceRequest updatePreferenceRequest);
}

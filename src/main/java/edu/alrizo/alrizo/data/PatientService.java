/*
 * Holds two OAuth-protected patient home requests, each posting a request body with a DeviceOS
 * header and taking the access token through its @AuthorizationCredentials parameter. home returns
 * a PatientHomeResponse, while saveFavorite returns Unit, so only its success or failure matters.
 */
package edu.alrizo.alrizo.data;

import edu.alrizo.alrizo.data.request.PatientHomeRequest;
import edu.alrizo.alrizo.data.request.PatientSaveFavoriteRequest;
import edu.alrizo.alrizo.data.response.PatientHomeResponse;

import kotlin.Unit;

import mayo.mobile.cyclone.Call;
import mayo.mobile.cyclone.enums.AuthenticationType;
import mayo.mobile.cyclone.http.annotation.AUTHORIZATION;
import mayo.mobile.cyclone.http.annotation.AuthorizationCredentials;
import mayo.mobile.cyclone.http.annotation.Body;
import mayo.mobile.cyclone.http.annotation.Headers;
import mayo.mobile.cyclone.http.annotation.POST;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PatientService extends AlriZoAppService {

    /**
     * The token argument supplies the credentials for the OAUTH type declared above, and the
     * request object is sent as the body.
     */
    @AUTHORIZATION(AuthenticationType.OAUTH)
    @POST(uriTemplate = "/v1/patient/home")
    @Headers(values = "DeviceOS: Android")
    @NotNull
    Call<PatientHomeResponse> home(
        @Nullable @AuthorizationCredentials String accessToken,
        @Body @NotNull PatientHomeRequest patientHomeRequest);

    @AUTHORIZATION(AuthenticationType.OAUTH)
    @POST(uriTemplate = "/v1/patient/home/favorites/save")
    @Headers(values = "DeviceOS: Android")
    @NotNull
    Call<Unit> saveFavorite(
        @Nullable @AuthorizationCredentials String accessToken,
        @Body @NotNull PatientSaveFavoriteRequest patientSaveFavoriteRequest);

}

/*
 * Declares the application-configuration endpoints as an annotated HTTP client interface. Each
 * method maps to one request. The verb annotation gives the URI template, each @Path argument
 * fills the braced placeholder of the same name, @Query arguments go into the query string and
 * @Body supplies the payload. Each method returns a Call typed to the class the reply is read
 * into. Every method sends the DeviceOS: Android header, and none takes an access token or carries
 * @AUTHORIZATION.
 */
package edu.alrizo.alrizo.data;

import edu.alrizo.alrizo.data.request.UpdateDeviceRequest;
import edu.alrizo.alrizo.data.response.AlertsResponse;
import edu.alrizo.alrizo.data.response.FeatureFlagResponse;
import edu.alrizo.alrizo.data.response.GetValueKeyValueListResponse;
import edu.alrizo.alrizo.data.response.GetValueStringResponse;
import edu.alrizo.alrizo.data.response.GetValueStringsResponse;
import edu.alrizo.alrizo.data.response.PreviewLocationsResponse;
import edu.alrizo.alrizo.data.response.SitesResponse;
import edu.alrizo.alrizo.data.response.StringValueResponse;
import edu.alrizo.alrizo.data.response.StringValuesResponse;
import edu.alrizo.alrizo.data.response.UpdateDeviceResponse;

import mayo.mobile.cyclone.Call;
import mayo.mobile.cyclone.http.annotation.Body;
import mayo.mobile.cyclone.http.annotation.GET;
import mayo.mobile.cyclone.http.annotation.Headers;
import mayo.mobile.cyclone.http.annotation.POST;
import mayo.mobile.cyclone.http.annotation.Path;
import mayo.mobile.cyclone.http.annotation.Query;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ApplicationService extends AlriZoAppService{


    @Headers(values = {"DeviceOS: Android"})
    @GET(uriTemplate = "/api/application/{type}")
    @NotNull
    Call<FeatureFlagResponse> flags(@Path("type") @NotNull String type);

    @Headers(values = {"DeviceOS: Android"})
    @GET(uriTemplate = "/api/v2/application/sites/{applicationId}")
    @NotNull
    Call<SitesResponse> sites(@Path("applicationId") @NotNull String applicationId);

    /**
     * getValueIdNameList, getValueStrings and getValueString use the same URI template and differ
     * only in declared response type, so the caller picks how the reply is read by choosing the
     * method; getValueString alone also sends a tag query parameter.
     */
    @Headers(values = {"DeviceOS: Android"})
    @GET(uriTemplate = "/api/v2/application/string/value/{applicationId}/{key}")
    @NotNull
    Call<GetValueKeyValueListResponse> getValueIdNameList(@Path("applicationId") @NotNull String applicationId, @Path("key") @Nullable String key);

    @Headers(values = {"DeviceOS: Android"})
    @GET(uriTemplate = "/api/v2/application/string/value/{applicationId}/{key}")
    @NotNull
    Call<GetValueStringsResponse> getValueStrings(@Path("applicationId") @NotNull String applicationId, @Path("key") @Nullable String key);

    @Headers(values = {"DeviceOS: Android"})
    @GET(uriTemplate = "/api/v2/application/string/value/{applicationId}/{key}")
    @NotNull
    Call<GetValueStringResponse> getValueString(@Path("applicationId") @NotNull String applicationId, @Path("key") @Nullable String key, @Query("tag") @Nullable String mayoTag);

    /**
     * Takes only the application id, while stringValue below reaches the same path with a trailing
     * slash and passes its key as a query parameter rather than a path segment.
     */
    @Headers(values = {"DeviceOS: Android"})
    @GET(uriTemplate = "/api/v2/application/string/values/{applicationId}")
    @NotNull
    Call<StringValuesResponse> stringValues(@Path("applicationId") @NotNull String applicationId);

    @Headers(values = {"DeviceOS: Android"})
    @GET(uriTemplate = "/api/v2/application/string/values/{applicationId}/")
    @NotNull
    Call<StringValueResponse> stringValue(@Path("applicationId") @NotNull String applicationId, @Query("key") @Nullable String key);

    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/api/v2/application/device/update")
    @NotNull
    Call<UpdateDeviceResponse> updateDevice(@Body @NotNull UpdateDeviceRequest request);

    /**
     * The 14.0 segment is fixed in the template, so every call sends it whatever the arguments;
     * the three arguments fill the application, device and type placeholders.
     */
    @Headers(values = {"DeviceOS: Android"})
    @GET(uriTemplate = "/api/v2/application/features/availability/{applicationId}/14.0/{deviceId}/{type}")
    @NotNull
    Call<AlertsResponse> alerts(@Path("applicationId") @NotNull String applicationId, @Path("deviceId") @NotNull String deviceId, @Path("type") @NotNull String type);

    /**
     * Uses the unversioned /api/application route with the application segment and the key fixed
     * in the template, so only the request type varies, whereas the v2 string-value methods take
     * both from their arguments.
     */
    @Headers(values = {"DeviceOS: Android"})
    @GET(uriTemplate = "/api/application/string/value/MyAlriZo/wayfindingpreviewlocations/{wayfindingRequestType}")
    @NotNull
    Call<PreviewLocationsResponse> wayfindingPreviewLocationsRequest(@Path("wayfindingRequestType") @NotNull String type);


}

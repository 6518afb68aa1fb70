/*
 * Fetches the wayfinding icon list for one request type through a GET with a DeviceOS header and
 * no authorization annotation.
 */
package edu.alrizo.alrizo.data;

import edu.alrizo.alrizo.data.response.WayfindingCustomIconsListResponse;

import mayo.mobile.cyclone.Call;
import mayo.mobile.cyclone.http.annotation.GET;
import mayo.mobile.cyclone.http.annotation.Headers;
import mayo.mobile.cyclone.http.annotation.Path;

import org.jetbrains.annotations.NotNull;

public interface WayfindingService extends AlriZoAppService {
    /**
     * The argument replaces {wayfindingRequestType} in the path, so "parking" gives
     * /v1/wayfinding/IconsList/parking.
     */
    @GET(uriTemplate = "/v1/wayfinding/IconsList/{wayfindingRequestType}")
    @Headers(values = "DeviceOS: Android")
    @NotNull
    Call<WayfindingCustomIconsListResponse> wayfindingCustomIconsRequest(@Path(value =
        "wayfindingRequestType") @NotNull String wayfindingRequestType);
}

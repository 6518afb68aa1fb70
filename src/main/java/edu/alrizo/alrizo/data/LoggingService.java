/*
 * Posts a LogRequest body to the error-logging path with a DeviceOS header; the Unit result means
 * callers get no response content, only the outcome of the Call.
 */
package edu.alrizo.alrizo.data;

import edu.alrizo.alrizo.data.request.LogRequest;

import kotlin.Unit;

import mayo.mobile.cyclone.Call;
import mayo.mobile.cyclone.http.annotation.Body;
import mayo.mobile.cyclone.http.annotation.Headers;
import mayo.mobile.cyclone.http.annotation.POST;

import org.jetbrains.annotations.NotNull;

public interface LoggingService extends AlriZoAppService {

    @NotNull
    @POST(uriTemplate = "/api/v2/logging/log/error")
    @Headers(values = "DeviceOS: Android")
    Call<Unit> log(@Body @NotNull LogRequest request);
}

/*
 * Declares the radiology document endpoints as an annotated HTTP client interface. All three are
 * POSTs under /v2/documents that carry @AUTHORIZATION(OAUTH). Each takes the access token as its
 * first argument and the request object as the body, and sends the DeviceOS: Android header.
 */
package edu.alrizo.alrizo.data;

import edu.alrizo.alrizo.data.request.ImageRequest;
import edu.alrizo.alrizo.data.request.ImageSeriesRequest;
import edu.alrizo.alrizo.data.request.RadiologyResultsRequest;
import edu.alrizo.alrizo.data.response.ImageSeriesResponse;
import edu.alrizo.alrizo.data.response.PrintResponse;
import edu.alrizo.alrizo.data.response.RadiologyExamsResponse;

import mayo.mobile.cyclone.Call;
import mayo.mobile.cyclone.enums.AuthenticationType;
import mayo.mobile.cyclone.http.annotation.AUTHORIZATION;
import mayo.mobile.cyclone.http.annotation.AuthorizationCredentials;
import mayo.mobile.cyclone.http.annotation.Body;
import mayo.mobile.cyclone.http.annotation.Headers;
import mayo.mobile.cyclone.http.annotation.POST;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DocumentsService extends AlriZoAppService {

    /**
     * Posts a RadiologyResultsRequest and reads the reply as RadiologyExamsResponse.
     */
    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/v2/documents/exams")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<RadiologyExamsResponse> radiologyExams(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body RadiologyResultsRequest request);

    /**
     * radiologyImage reads its reply as PrintResponse, the same type
     * AppointmentsService.patientAppointmentGuide returns. radiologyImages instead posts an
     * ImageSeriesRequest and reads ImageSeriesResponse.
     */
    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/v2/documents/image")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<PrintResponse> radiologyImage(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body ImageRequest request);

    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/v2/documents/image/series")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<ImageSeriesResponse> radiologyImages(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body ImageSeriesRequest request);

}

/*
 * Declares the appointment endpoints as an annotated HTTP client interface. Every method carries
 * @AUTHORIZATION(OAUTH), takes the caller's access token as its @AuthorizationCredentials
 * argument, sends the DeviceOS: Android header and returns a Call typed to its reply class. Paths
 * here have no /api prefix and mix v1 and v2 routes, and the version segment is part of each
 * route.
 */
package edu.alrizo.alrizo.data;

import edu.alrizo.alrizo.data.request.AppointmentRequest;
import edu.alrizo.alrizo.data.request.AppointmentsRequest;
import edu.alrizo.alrizo.data.request.CancelAppointmentRequest;
import edu.alrizo.alrizo.data.request.PagRequest;
import edu.alrizo.alrizo.data.request.PublicAppointmentRequest;
import edu.alrizo.alrizo.data.request.ToggleWaitListRequest;
import edu.alrizo.alrizo.data.response.AppointmentCancelReasonsResponse;
import edu.alrizo.alrizo.data.response.AppointmentsResponse;
import edu.alrizo.alrizo.data.response.InstructionsResponse;
import edu.alrizo.alrizo.data.response.MessageOnlyResponse;
import edu.alrizo.alrizo.data.response.PrintResponse;
import edu.alrizo.alrizo.data.response.ToggleWaitListResponse;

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

public interface AppointmentsService extends AlriZoAppService {

    /**
     * appointment, appointments, pastAppointments and previousAppointmentSameDay all read their
     * reply as AppointmentsResponse, so callers handle one reply type for the single lookup and
     * the lists alike.
     */
    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/v2/appointments/appointment")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<AppointmentsResponse> appointment(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body AppointmentRequest request);

    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/v2/appointments/list")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<AppointmentsResponse> appointments(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body AppointmentsRequest request);

    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/v1/appointments/request/call")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<MessageOnlyResponse> appointmentsRequestCall(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body PublicAppointmentRequest request);


    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/v1/appointments/cancel")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<MessageOnlyResponse> cancelAppointment(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body CancelAppointmentRequest request);

    /**
     * Fetches cancel reasons with a POST. Its body is the same AppointmentRequest used to look up
     * one appointment, not the CancelAppointmentRequest that cancelAppointment sends.
     */
    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/v2/appointments/cancel/reasons")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<AppointmentCancelReasonsResponse> cancelAppointmentReasons(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body AppointmentRequest request);


    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/v2/appointments/list/past")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<AppointmentsResponse> pastAppointments(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body AppointmentsRequest request);


    /**
     * Reads its reply as PrintResponse, the same type DocumentsService.radiologyImage returns.
     */
    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/v1/appointments/pag")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<PrintResponse> patientAppointmentGuide(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body PagRequest request);

    /**
     * The only GET here. Both ids travel as query parameters, and the argument named patientEOSId
     * is sent under the name patientId.
     */
    @Headers(values = {"DeviceOS: Android"})
    @GET(uriTemplate = "/v2/appointments/Instructions")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<InstructionsResponse> patientAppointmentInstructions(@AuthorizationCredentials @Nullable String accessToken, @Query("patientId") @NotNull String patientEOSId, @Query("instructionId") @NotNull String instructionId);

    /**
     * Posts an AppointmentRequest to the wayfinding route and reads the reply as
     * AppointmentsResponse, like the list calls.
     */
    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/v2/appointments/PreviousAppointmentSameDaySameCampusWayfinding")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<AppointmentsResponse> previousAppointmentSameDay(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body AppointmentRequest request);

    /**
     * Posts a ToggleWaitListRequest to the v1 route that turns the wait list off; this interface
     * declares no route that turns it on.
     */
    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/v1/appointments/togglewaitlistoff")
    @NotNull
    @AUTHORIZATION(AuthenticationType.OAUTH)
    Call<ToggleWaitListResponse> toggleWaitListOff(@AuthorizationCredentials @Nullable String accessToken, @NotNull @Body ToggleWaitListRequest request);
}

// Stand-in server (see StandInServer): the portal's appointments (the library's XML "Visits" services and
// the older ones, in whichever service year the library asks): upcoming and past lists, a visit's
// detail, a past visit's after-visit summary, cancel (direct or as a request) with its reasons, confirm, the wait list and its offers. From
// the patient's "appointments" (upcoming, each in the portal's Appointment fields, listed soonest first), "pastAppointments"
// and "waitListEntries" in the record's "portal" part, with the organization's "cancelReasons". A cancel
// marks the appointment IsCanceled (a request marks CancelRequestSent); accepting an offer moves the
// appointment to the offered time; an arrival check-in sets its ArrivalStatus. A visit's detail always names
// its SurgeryTimeOfDay (empty when the data has none).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PortalAppointmentsHandler implements Service {

    @Override
    public void register(StandInServer server) {
        String any = Portal.ANY + "/{index}";
        server.route("*", any + "/Visits/FutureAppointments", request -> future(request, "GetFutureAppointmentsResponse"));
        server.route("GET", any + "/futureAppointments", request -> future(request, "AppointmentListResult"));
        server.route("POST", any + "/Visits/PastAppointments", this::past);
        server.route("GET", any + "/appointments/past/{dat}", this::past);
        server.route("POST", any + "/Visits/FutureAppointmentDetails", this::detail);
        server.route("GET", any + "/encounter/{dat}", this::afterVisit);
        server.route("POST", any + "/Visits/PastAppointmentDetails", this::afterVisit);
        server.route("*", any + "/linkedAppointments", this::linked);
        server.route("GET", any + "/linkedAppointments/{dat}", this::linked);
        server.route("POST", any + "/cancelAppointment", request -> cancel(request, true));
        server.route("POST", any + "/cancelAppointmentRequest", request -> cancel(request, false));
        server.route("*", any + "/confirmAppointment", this::confirm);
        server.route("GET", any + "/confirmAppointment/{dat}", this::confirm);
        server.route("POST", any + "/Visits/AddAppointmentToWaitList", this::waitList);
        server.route("POST", any + "/Visits/RespondToOffer", this::respondToOffer);
        server.route("POST", any + "/Visits/CheckInAppointment", this::arrive);
        server.route("POST", Portal.ANY + "/Visits/CheckInAppointment", this::arrive);
        server.route("POST", any + "/Visits/MarkOffersAsViewed", request -> Portal.patient(request) == null ? Portal.ended()
                : Reply.xml("<MarkOffersAsViewedResponse><Success>true</Success></MarkOffersAsViewedResponse>"));
    }

    /** The upcoming appointments that are not canceled, with the wait-list entries. */
    private Reply future(Request request, String element) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        List<JSONObject> upcoming = new ArrayList<>();
        JSONArray appointments = Portal.list(patient, "appointments");
        for (int i = 0; i < appointments.length(); i++) {
            if (!appointments.getJSONObject(i).optBoolean("IsCanceled")) upcoming.add(appointments.getJSONObject(i));
        }
        // Soonest first, as the portal answers (a rescheduled appointment takes its place by its new time), by the instant of
        // each DateTime (local times with their offsets).
        upcoming.sort(Comparator.comparing(appointment -> java.time.OffsetDateTime.parse(appointment.optString("DateTime")).toInstant()));
        return Reply.xml(Portal.xml(element, new JSONObject()
                .put("Appointments", new JSONObject().put("Appointment", new JSONArray(upcoming)))
                .put("WaitListEntries", new JSONObject().put("WaitListEntry", Portal.list(patient, "waitListEntries")))));
    }

    /** Every past appointment on one page: the organization's loading is done. */
    private Reply past(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONArray past = Portal.list(patient, "pastAppointments");
        if (request.path("dat") != null) return Reply.xml("<AppointmentList>" + Portal.xml("Appointment", past) + "</AppointmentList>");
        return Reply.xml(Portal.xml("GetPastAppointmentsResponse", new JSONObject()
                .put("Appointments", new JSONObject().put("Appointment", past))
                .put("nextAppointmentMap", new JSONObject())));
    }

    private Reply detail(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject appointment = find(patient, "CSN", Portal.field(request, "CSN"));
        // The detail always names the surgery's time of day (empty when the data gives none), which the detail screen reads.
        return appointment == null ? Reply.status(404) : Reply.xml(Portal.xml("Appointment",
                new JSONObject(appointment.toString()).put("SurgeryTimeOfDay", appointment.optString("SurgeryTimeOfDay"))));
    }

    /**
     * A past visit's after-visit summary (the older encounter call by DAT, or the detail request's DAT or CSN): the past
     * appointment as its parser reads it, its date as Date, with the summary's parts the record gives (Avs_order,
     * Reasons, Diagnoses, FollowUpInstructions, Vitals).
     */
    private Reply afterVisit(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        String dat = request.path("dat") != null ? request.path("dat") : Portal.field(request, "DAT");
        JSONObject visit = Record.find(Portal.list(patient, "pastAppointments"), "DAT", dat);
        if (visit == null && request.path("dat") == null) visit = Record.find(Portal.list(patient, "pastAppointments"), "CSN", Portal.field(request, "CSN"));
        if (visit == null) return Reply.status(404);
        JSONObject summary = new JSONObject(visit.toString()).put("Date", visit.optString("Date", visit.optString("DateTime")));
        return Reply.xml(Portal.xml(request.path("dat") != null ? "Encounter" : "GetPastAppointmentDetailsResponse", summary));
    }

    /** The appointment of the request's Dat (and no linked ones), with the organization's cancel reasons. */
    private Reply linked(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        String dat = request.path("dat") != null ? request.path("dat") : Portal.field(request, "Dat");
        JSONObject appointment = find(patient, "DAT", dat);
        if (appointment == null) return Reply.status(404);
        JSONArray reasons = request.record().object("portal").optJSONArray("cancelReasons");
        return Reply.xml(Portal.xml("LinkedAppointments", new JSONObject()
                .put("AllowComments", true)
                .put("CancelReasonRequired", reasons != null && reasons.length() > 0)
                .put("CancelReasons", new JSONObject().put("WPObject", reasons == null ? new JSONArray() : reasons))
                .put("Appointments", new JSONObject().put("Appointment", new JSONArray().put(appointment)))));
    }

    /** Cancels (or asks to cancel) each appointment of the request's Dats; false when one isn't the patient's or can't be. */
    private Reply cancel(Request request, boolean direct) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        Matcher dats = Pattern.compile("<(?:\\w+:)?Dat>([^<]*)<").matcher(request.body());
        boolean done = false;
        while (dats.find()) {
            JSONObject appointment = find(patient, "DAT", dats.group(1));
            if (appointment == null || !appointment.optBoolean(direct ? "CancelDirectAllowed" : "CancelRequestAllowed")) {
                return Reply.xml("<boolean>false</boolean>");
            }
            appointment.put(direct ? "IsCanceled" : "CancelRequestSent", true);
            appointment.put("cancelReason", String.valueOf(Portal.field(request, "Reason")));
            appointment.put("cancelComment", String.valueOf(Portal.field(request, "Comment")));
            done = true;
        }
        return Reply.xml("<boolean>" + done + "</boolean>");
    }

    /** Confirms the appointment of the request's Csn (or the Dat of the older call). */
    private Reply confirm(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject appointment = request.path("dat") != null ? find(patient, "DAT", request.path("dat"))
                : find(patient, "CSN", Portal.field(request, "Csn"));
        // Neither confirmed (1) nor one that can't be (2): 0 (unconfirmed to the older screens) or 3 (the newer screens' confirmable status).
        int status = appointment == null ? 1 : appointment.optInt("ConfirmStatus");
        boolean success = status == 0 || status == 3;
        if (success) appointment.put("ConfirmStatus", 1);
        return Reply.xml("<ConfirmAppointmentResponse><Success>" + success + "</Success></ConfirmAppointmentResponse>");
    }

    /** Puts the appointment of the CSN on the wait list (AddRemove 1) or takes it off. */
    private Reply waitList(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject appointment = find(patient, "CSN", Portal.field(request, "CSN"));
        boolean add = "1".equals(Portal.field(request, "AddRemove"));
        boolean success = appointment != null && (!add || appointment.optBoolean("CanAddToWaitList"));
        if (success) appointment.put("IsOnWaitList", add);
        return Reply.xml("<AddAppointmentToWaitListResponse><Success>" + success + "</Success></AddAppointmentToWaitListResponse>");
    }

    /** Accepts or declines an active offer: accepting moves the wait-listed appointment to the offered time. */
    private Reply respondToOffer(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject entry = Record.find(Portal.list(patient, "waitListEntries"), "CSN", Portal.field(request, "WaitListCSN"));
        JSONObject offers = entry == null ? null : entry.optJSONObject("Offers");
        JSONObject offer = offers == null ? null : Record.find(offers.optJSONArray("Offer") == null ? new JSONArray() : offers.getJSONArray("Offer"),
                "ID", offerId(request.body()));
        if (offer == null || offer.optInt("Status") != 0) {
            return Reply.xml("<RespondToOfferResponse><Status>0</Status><OfferStatus>" + (offer == null ? -1 : offer.optInt("Status"))
                    + "</OfferStatus></RespondToOfferResponse>");
        }
        boolean accept = "true".equalsIgnoreCase(Portal.field(request, "IsAccept"));
        offer.put("Status", accept ? 1 : 2);
        JSONObject appointment = find(patient, "CSN", entry.optString("CSN"));
        JSONObject offered = offer.optJSONObject("OfferedAppointment");
        if (accept && appointment != null && offered != null) {
            for (String field : new String[]{"DateTime", "Date", "DAT"}) {
                if (offered.has(field)) appointment.put(field, offered.get(field));
            }
            appointment.put("IsOnWaitList", false);
        }
        return Reply.xml(Portal.xml("RespondToOfferResponse", new JSONObject().put("Status", 1).put("OfferStatus", offer.getInt("Status"))
                .put("Appointment", accept && appointment != null ? appointment : JSONObject.NULL)));
    }

    /**
     * Checks the patient in on arrival for the appointment of the CSN: its ArrivalStatus becomes the
     * next step the data names ("arrivalNextStep": 0 front desk, 1 sit down, 2 other; sit down when
     * absent), with the data's instructions; -1 (error) when the appointment doesn't allow it.
     */
    private Reply arrive(Request request) throws Exception {
        // The arrival screen names the patient in the request's PatientIndex rather than in the address.
        JSONObject user = PortalHandler.sessionUser(request);
        JSONObject patient = user == null ? null
                : Portal.patient(request, user, request.path("index") != null ? request.path("index") : Portal.field(request, "PatientIndex"));
        if (patient == null) return Portal.ended();
        JSONObject appointment = Record.find(Portal.list(patient, "appointments"), "CSN", Portal.field(request, "CSN"));
        if (appointment == null || !appointment.optBoolean("IsLocationBasedArrivalAllowed") && !appointment.optBoolean("IsUserInitiatedArrivalAllowed")) {
            return Reply.xml("<CheckInAppointmentResponse><PatientNextStep>-1</PatientNextStep></CheckInAppointmentResponse>");
        }
        appointment.put("ArrivalStatus", appointment.optInt("arrivalNextStep", 1));
        appointment.put("arrivalMechanism", Portal.field(request, "SelfArrivalMechanism"));
        return Reply.xml(Portal.xml("CheckInAppointmentResponse", new JSONObject()
                .put("PatientNextStep", appointment.getInt("ArrivalStatus"))
                .put("PatientNextStepInstructions", appointment.optString("arrivalInstructions", null))));
    }

    /** The offer's ID: the ID inside the request's Offer element. */
    private static String offerId(String body) {
        Matcher m = Pattern.compile("<(?:\\w+:)?Offer>.*?<(?:\\w+:)?ID>([^<]*)<", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1) : null;
    }

    /** The patient's upcoming or past appointment whose field has the value. */
    private static JSONObject find(JSONObject patient, String field, String value) {
        JSONObject appointment = Record.find(Portal.list(patient, "appointments"), field, value);
        return appointment != null ? appointment : Record.find(Portal.list(patient, "pastAppointments"), field, value);
    }
}

// Stand-in server (see StandInServer): the app's appointments service (AppointmentsService): the
// upcoming and past lists, one appointment, cancel reasons and cancel, wait list off, instructions,
// the patient appointment guide (a PDF made from the record's guide text), the call request, the public
// appointment contacts (the record's "appointmentContacts", all sites: the screen keeps its location's), the
// call dialed from them (kept in "loggedCalls"; public, no token: the body names the caller) and the arrival
// pass's barcode (a PNG of bars drawn from the appointment's check-in barcode).
// The record's "appointments" are in the app's wire format with the patient's "PatientId"; ids
// starting "PAST_" are past visits (the app's own rule), a cancelled one leaves the upcoming list; the lists
// are answered in date order (upcoming soonest first, past latest first).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

final class AppointmentsHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", "/api/v2/appointments/list", request -> list(request, false));
        server.route("POST", "/api/v2/appointments/list/past", request -> list(request, true));
        server.route("POST", "/api/v2/appointments/appointment", this::appointment);
        server.route("POST", "/api/v2/appointments/cancel/reasons", this::cancelReasons);
        server.route("POST", "/api/v1/appointments/cancel", this::cancel);
        server.route("POST", "/api/v1/appointments/togglewaitlistoff", this::waitListOff);
        server.route("GET", "/api/v2/appointments/Instructions", this::instructions);
        server.route("POST", "/api/v1/appointments/pag", this::guide);
        server.route("POST", "/api/v1/appointments/request/call", this::requestCall);
        server.route("GET", "/api/v2/appointments/public/contacts", request -> Reply.json(request.record().array("appointmentContacts")));
        server.route("POST", "/api/v2/appointments/public/request/logcall", request -> {
            request.record().array("loggedCalls").put(request.json());
            return Reply.json(new JSONObject());
        });
        server.route("GET", "/api/v2/appointments/barcode/{patient}/{session}/{appointment}/{barcode}", this::barcode);
    }

    private Reply list(Request request, boolean past) throws Exception {
        if (request.user() == null) return IdentityHandler.refused();
        List<JSONObject> appointments = new ArrayList<>();
        for (JSONObject appointment : of(request.record(), request.json().optString("PatientId"))) {
            boolean isPast = appointment.optString("Id").startsWith("PAST_");
            if (past == isPast && (past || !appointment.optBoolean("IsCanceled"))) appointments.add(appointment);
        }
        // In date order, as the app groups them under its date headers: the upcoming soonest first, the past latest first.
        Comparator<JSONObject> byStart = Comparator.comparing(a -> a.optJSONObject("Dates") == null ? "" : a.optJSONObject("Dates").optString("UtcStartDateTime"));
        appointments.sort(past ? byStart.reversed() : byStart);
        return Reply.json(new JSONObject().put("Appointments", new JSONArray(appointments)).put("HasMore", false));
    }

    private Reply appointment(Request request) throws Exception {
        if (request.user() == null) return IdentityHandler.refused();
        JSONObject appointment = find(request);
        JSONArray list = new JSONArray();
        if (appointment != null) list.put(appointment);
        return Reply.json(new JSONObject().put("Appointments", list));
    }

    private Reply cancelReasons(Request request) throws Exception {
        if (request.user() == null) return IdentityHandler.refused();
        JSONObject reasons = request.record().object("cancelReasons");
        return Reply.json(new JSONObject().put("Description", reasons.optString("Description"))
                .put("Reasons", reasons.optJSONArray("Reasons") == null ? new JSONArray() : reasons.getJSONArray("Reasons")));
    }

    /** Cancels an appointment that can be cancelled, keeping the reason given. */
    private Reply cancel(Request request) throws Exception {
        if (request.user() == null) return IdentityHandler.refused();
        JSONObject appointment = find(request);
        if (appointment == null || !appointment.optBoolean("CanCancel") || appointment.optBoolean("IsCanceled")) {
            return Reply.json(new JSONObject().put("Message", "This appointment can't be cancelled online."));
        }
        appointment.put("IsCanceled", true).put("CanCancel", false).put("CancelReasonId", request.json().optString("ReasonId"));
        return Reply.json(new JSONObject());
    }

    /** Takes the patient off the wait list of the appointment whose wait-list entry is named. */
    private Reply waitListOff(Request request) throws Exception {
        if (request.user() == null) return IdentityHandler.refused();
        JSONObject body = request.json();
        for (JSONObject appointment : of(request.record(), body.optString("PatientId"))) {
            JSONObject waitList = appointment.optJSONObject("WaitList");
            if (waitList != null && waitList.optString("Id").equals(body.optString("WaitListId"))) {
                waitList.put("Status", "Deleted").put("CanTurnOn", true);
                return Reply.json(new JSONObject().put("WaitListId", waitList.getString("Id")).put("Success", true));
            }
        }
        return Reply.json(new JSONObject().put("WaitListId", body.optString("WaitListId")).put("Success", false));
    }

    private Reply instructions(Request request) throws Exception {
        if (request.user() == null) return IdentityHandler.refused();
        String text = request.record().object("appointmentInstructions").optString(request.query("instructionId"), null);
        if (text == null) return Reply.json(404, new JSONObject().put("Message", "No instructions were found."));
        return Reply.json(new JSONObject().put("instructions", text));
    }

    /** The patient appointment guide: a one-page PDF of the record's guide title and lines. */
    private Reply guide(Request request) throws Exception {
        if (request.user() == null) return IdentityHandler.refused();
        JSONObject guide = request.record().object("appointmentGuide");
        List<String> lines = new ArrayList<>();
        lines.add(guide.optString("Title"));
        JSONArray text = guide.optJSONArray("Lines");
        for (int i = 0; text != null && i < text.length(); i++) lines.add(text.getString(i));
        return Reply.json(new JSONObject().put("Content", Base64.getEncoder().encodeToString(Pdf.of(lines)))
                .put("Type", "PAG").put("MimeType", "application/pdf"));
    }

    /** Keeps the patient's request for a call about an appointment. */
    private Reply requestCall(Request request) throws Exception {
        if (request.user() == null) return IdentityHandler.refused();
        JSONObject body = request.json();
        request.record().array("callRequests").put(body.put("ReceivedBy", request.user().getString("userName")));
        return Reply.json(new JSONObject());
    }

    /** The arrival pass's barcode image: the appointment's check-in barcode as bars (each character's bits, wide for 1). */
    private Reply barcode(Request request) throws Exception {
        if (request.user() == null) return IdentityHandler.refused();
        for (JSONObject appointment : of(request.record(), request.path("patient"))) {
            JSONObject checkIn = appointment.optJSONObject("CheckInStatus");
            if (appointment.optString("Id").equals(request.path("appointment")) && checkIn != null
                    && checkIn.optString("Barcode").equals(request.path("barcode"))) {
                String code = request.path("barcode");
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(code.length() * 24 + 20, 80, java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
                java.awt.Graphics2D pen = image.createGraphics();
                pen.fillRect(0, 0, image.getWidth(), image.getHeight());
                pen.setColor(java.awt.Color.BLACK);
                int x = 10;
                for (char c : code.toCharArray()) {
                    for (int bit = 7; bit >= 0; bit--, x += 3) pen.fillRect(x, 10, ((c >> bit) & 1) == 1 ? 2 : 1, 60);
                }
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(image, "png", png);
                return Reply.bytes("image/png", png.toByteArray());
            }
        }
        return Reply.json(404, new JSONObject().put("Message", "No arrival pass was found."));
    }

    /** The patient's appointments in the record. */
    static List<JSONObject> of(Record record, String patientId) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = record.array("appointments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject appointment = all.optJSONObject(i);
            if (appointment != null && appointment.optString("PatientId").equalsIgnoreCase(patientId)) list.add(appointment);
        }
        return list;
    }

    /** The request's appointment (PatientId and AppointmentId, and SystemId when the request names one), or null. */
    private static JSONObject find(Request request) throws Exception {
        JSONObject body = request.json();
        for (JSONObject appointment : of(request.record(), body.optString("PatientId"))) {
            if (appointment.optString("Id").equals(body.optString("AppointmentId"))
                    && (body.optString("SystemId").isEmpty() || appointment.optString("SystemId").equals(body.optString("SystemId")))) return appointment;
        }
        return null;
    }
}

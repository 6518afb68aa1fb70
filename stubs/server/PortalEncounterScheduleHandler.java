// Stand-in server (see StandInServer): the portal's schedule of the current hospital stay (Happening Soon, JSON):
// the events of the patient's current encounter between the request's Start and End ("schedule" of the
// patient's part of the record's "portal" object, events in the library's InpatientEvent form) and an event's
// details (its "details", by EventId).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

final class PortalEncounterScheduleHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", Portal.REST + "_2018/{index}/EncounterSchedule/GetInpatientSchedule", this::schedule);
        for (String kind : new String[]{"Task", "Appointment", "Surgery", "User", "MedAdmin"}) {
            server.route("POST", Portal.REST + "_2018/{index}/EncounterSchedule/GetInpatient" + kind + "EventDetails", this::details);
        }
    }

    private Reply schedule(Request request) throws Exception {
        JSONObject patient = PortalMyChartNowHandler.admitted(request);
        if (patient == null) return Portal.ended();
        JSONObject body = request.json();
        JSONArray events = new JSONArray();
        JSONArray all = Portal.list(patient, "schedule");
        for (int i = 0; i < all.length(); i++) {
            JSONObject event = all.getJSONObject(i);
            if (within(event.optString("StartInstant"), body.optString("Start"), body.optString("End"))) events.put(event);
        }
        return Reply.json(new JSONObject().put("Schedule", new JSONObject().put("Events", events)));
    }

    private Reply details(Request request) throws Exception {
        JSONObject patient = PortalMyChartNowHandler.admitted(request);
        if (patient == null) return Portal.ended();
        JSONObject event = Record.find(Portal.list(patient, "schedule"), "EventId", request.json().optString("EventId"));
        return Reply.json(event == null ? new JSONObject() : event.optJSONObject("details"));
    }

    /** Whether the instant falls between the bounds (a bound the request leaves out or the server can't read is open). */
    private static boolean within(String instant, String start, String end) {
        OffsetDateTime at = parse(instant), from = parse(start), to = parse(end);
        if (at == null) return true;
        return (from == null || !at.isBefore(from)) && (to == null || !at.isAfter(to));
    }

    private static OffsetDateTime parse(String text) {
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ssXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"}) {
            try {
                return OffsetDateTime.parse(text, DateTimeFormatter.ofPattern(pattern));
            } catch (RuntimeException ignored) {
                // the next form
            }
        }
        return null;
    }
}

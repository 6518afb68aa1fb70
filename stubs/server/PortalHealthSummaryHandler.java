// Stand-in server (see StandInServer): the portal's health summary: allergies, current health issues and
// immunizations (the library's XML lists), screenings and personal notes such as the patient's goals
// (the modules' JSON services), from the patient's "allergies", "healthIssues", "immunizations",
// "screenings" and "personalNotes" (by note type, the goals as {"11": {"PersonalNoteList": [...]}}) in the record's
// "portal" part. Saving notes replaces the notes of their type.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class PortalHealthSummaryHandler implements Service {

    @Override
    public void register(StandInServer server) {
        String any = Portal.ANY + "/{index}";
        server.route("GET", any + "/allergies", request -> list(request, "allergies", "Allergies", "Allergy"));
        server.route("GET", any + "/currentHealthIssues", request -> list(request, "healthIssues", "CurrentHealthIssues", "CurrentHealthIssue"));
        server.route("GET", any + "/immunizations", request -> list(request, "immunizations", "Immunizations", "Immunization"));
        server.route("*", any + "/Screenings", this::screenings);
        server.route("*", any + "/getPersonalNotes", this::notes);
        server.route("POST", any + "/savePersonalNotes", this::saveNotes);
    }

    private Reply list(Request request, String name, String listElement, String element) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        return Reply.xml("<" + listElement + ">" + Portal.xml(element, Portal.list(patient, name)) + "</" + listElement + ">");
    }

    private Reply screenings(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        return Reply.json(new JSONObject().put("Screenings", Portal.list(patient, "screenings")));
    }

    /** The patient's notes of the request's NoteType, with their type. */
    private Reply notes(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        String type = String.valueOf(request.json().opt("NoteType"));
        JSONObject notes = notes(patient).optJSONObject(type);
        JSONObject info = new JSONObject(notes == null ? "{}" : notes.toString()).put("Type", type);
        if (!info.has("PersonalNoteList")) info.put("PersonalNoteList", new JSONArray());
        return Reply.json(new JSONObject().put("PersonalNotesInfo", info));
    }

    private Reply saveNotes(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject info = request.json().getJSONObject("PersonalNotesInfo");
        notes(patient).put(String.valueOf(info.opt("Type")), new JSONObject()
                .put("PersonalNoteList", info.optJSONArray("PersonalNoteList"))
                .put("UpdatedDateFormatted", java.time.LocalDate.now().toString()));
        return Reply.json(new JSONObject().put("Success", true));
    }

    private static JSONObject notes(JSONObject patient) {
        JSONObject notes = patient.optJSONObject("personalNotes");
        if (notes == null) Record.put(patient, "personalNotes", notes = new JSONObject());
        return notes;
    }
}

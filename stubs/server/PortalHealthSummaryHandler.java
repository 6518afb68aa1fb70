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
        server.route("GET", any + "/allergies", request -> list(request, "allergies", "Allergies", "Allergy", "Reactions", "string"));
        server.route("GET", any + "/currentHealthIssues", request -> list(request, "healthIssues", "CurrentHealthIssues", "CurrentHealthIssue", null, null));
        server.route("GET", any + "/immunizations", request -> list(request, "immunizations", "Immunizations", "Immunization", "Dates", "dateTime"));
        server.route("*", any + "/Screenings", this::screenings);
        server.route("*", any + "/getPersonalNotes", this::notes);
        server.route("POST", any + "/savePersonalNotes", this::saveNotes);
    }

    /** The list's items; an item's list of plain values (its reactions, its dates) is written as the portal's <values><value>. */
    private Reply list(Request request, String name, String listElement, String element, String values, String value) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        StringBuilder xml = new StringBuilder("<").append(listElement).append(">");
        JSONArray items = Portal.list(patient, name);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            JSONArray list = values == null ? null : (JSONArray) item.remove(values);
            String itemXml = Portal.xml(element, item);
            StringBuilder listXml = new StringBuilder();
            for (int j = 0; list != null && j < list.length(); j++) listXml.append(Portal.xml(value, list.get(j)));
            xml.append(itemXml, 0, itemXml.length() - element.length() - 3)
                    .append(list == null ? "" : "<" + values + ">" + listXml + "</" + values + ">").append("</").append(element).append(">");
        }
        return Reply.xml(xml.append("</").append(listElement).append(">").toString());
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

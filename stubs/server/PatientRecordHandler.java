// Stand-in server (see StandInServer): the app's patient record service on the REST host (the clinical
// lists' EMR requests: allergies, vital signs (one vital's readings by its name), letters, lab orders, health issues (problems), a
// letter's document and its print, and a document by its key, such as a radiology exam's report, from "Documents", its print and its comment;
// the immunizations, grouped, and the prints (Share) of the allergies, lab orders and immunizations: a PDF of the list's lines). A request names its session and patient in the body; each list is the record's "clinical"
// entry for that patient, in the app's wire format, all in one page. Personal information: the patient's "Demographics",
// its update (kept as sent, the phones' types as the load gives them) and a category's codes from "DemographicsCategories".
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.Map;

final class PatientRecordHandler implements Service {

    @Override
    public void register(StandInServer server) {
        list(server, "allergies", "Allergies");
        list(server, "vitalsigns", "Vitals");
        list(server, "letters", "Letters");
        list(server, "laborders", "LabOrders");
        list(server, "immunizations", "Immunizations");
        list(server, "problems", "Problems");
        print(server, "allergies/print", "Allergies", (allergy, lines) -> lines.add(allergy.optString("Allergen") + ": " + allergy.optString("Reaction")));
        print(server, "labs/print", "LabOrders", (order, lines) -> {
            lines.add(order.optString("Name") + ", " + order.optString("ProviderName") + ", " + order.optString("StandardDateTime"));
            for (JSONObject lab : entries(order, "Labs")) for (JSONObject value : entries(lab, "Values")) lines.add(lab.optString("Name") + ": " + value.optString("DisplayValue"));
        });
        print(server, "immunizations/print", "Immunizations", (group, lines) -> {
            lines.add(group.optString("Name"));
            for (JSONObject shot : entries(group, "Immunizations")) lines.add(shot.optString("ImmunizationDate") + " (age " + shot.optString("Age") + ") " + shot.optString("Comment"));
        });
        letter(server);
        demographics(server);
        route(server, "document", (body, record) -> {
            JSONObject document = document(body, record);
            return document == null ? missing("document") : content(document, body.optString("DataType"));
        });
        // Its print (the report's Share): a PDF of its text, without its tags.
        route(server, "document/print", (body, record) -> {
            JSONObject document = document(body, record);
            return document == null ? missing("document") : print(document, new ArrayList<>(), body.optString("DataType"));
        });
        // Its comment (a radiology exam's Comment): the document's HTML "Comment" in Base64.
        route(server, "document/comment", (body, record) -> {
            JSONObject document = document(body, record);
            return document == null || !document.has("Comment") ? missing("comment") : Reply.json(new JSONObject().put("Comments", new JSONObject()
                    .put("Body", Base64.getEncoder().encodeToString(document.getString("Comment").getBytes(StandardCharsets.UTF_8))).put("Type", "HTML")));
        });
    }

    /** The app sends its phones' types (home, cell, work) and reads them as these. */
    private static final Map<String, String> PHONE_TYPES = Map.of("home", "Home Phone", "cell", "Mobile", "work", "Work Phone");

    private static void demographics(StandInServer server) {
        route(server, "demographics", (body, record) -> Reply.json(new JSONObject().put("Demographics", record.optJSONObject("Demographics"))));
        route(server, "demographics/update", (body, record) -> {
            JSONObject sent = body.getJSONObject("Demographics");
            JSONArray phones = sent.optJSONArray("PhoneNumbers");
            for (int i = 0; phones != null && i < phones.length(); i++) {
                String type = phones.getJSONObject(i).optString("Type");
                phones.getJSONObject(i).put("Type", PHONE_TYPES.getOrDefault(type, type));
            }
            record.put("Demographics", sent);
            return Reply.json(new JSONObject());
        });
        route(server, "demographics/categories", (body, record) -> {
            JSONObject categories = record.optJSONObject("DemographicsCategories");
            JSONArray codes = categories == null ? null : categories.optJSONArray(body.optString("Category"));
            return Reply.json(new JSONObject().put("Codes", codes == null ? new JSONArray() : codes));
        });
    }

    private static JSONObject document(JSONObject body, JSONObject record) {
        JSONArray documents = record.optJSONArray("Documents");
        return documents == null ? null : Record.find(documents, "DocumentKey", body.optString("DocumentKey"));
    }

    /** An answer from the request's body and the patient's clinical entry. */
    private interface Answer {
        Reply apply(JSONObject body, JSONObject record) throws Exception;
    }

    /**
     * Answers POST /api/v2/patient/{path} for a session that may see the patient the body names, with that patient's
     * "clinical" entry (empty when the record has none).
     */
    private static void route(StandInServer server, String path, Answer answer) {
        server.route("POST", "/api/v2/patient/" + path, request -> {
            JSONObject body = request.json();
            JSONObject user = IdentityHandler.sessionUser(request.record(), body.optString("SessionId", null));
            if (user == null) return IdentityHandler.refused();
            String patientId = body.optString("PatientId");
            if (!NavigationHandler.sees(user, patientId)) return Reply.json(403, new JSONObject().put("UnavailableReason", "This record is not available to you."));
            JSONObject record = request.record().object("clinical").optJSONObject(patientId);
            return answer.apply(body, record == null ? new JSONObject() : record);
        });
    }

    private static void list(StandInServer server, String path, String key) {
        route(server, path, (body, record) -> {
            JSONArray items = record.optJSONArray(key);
            // A vital's own readings are asked for by its name (ResultName).
            if (items != null && body.has("ResultName")) {
                JSONObject vital = Record.find(items, "Name", body.getString("ResultName"));
                items = vital == null ? new JSONArray() : new JSONArray().put(vital);
            }
            return Reply.json(new JSONObject().put(key, items == null ? new JSONArray() : items).put("HasMore", false));
        });
    }

    /** A list's print (its Share): a PDF of the lines each of the list's entries gives. */
    private static void print(StandInServer server, String path, String key, BiConsumer<JSONObject, List<String>> entryLines) {
        route(server, path, (body, record) -> {
            List<String> lines = new ArrayList<>();
            for (JSONObject entry : entries(record, key)) entryLines.accept(entry, lines);
            return pdf(lines, body.optString("DataType"));
        });
    }

    private static List<JSONObject> entries(JSONObject object, String key) {
        List<JSONObject> entries = new ArrayList<>();
        JSONArray array = object.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) entries.add(array.optJSONObject(i));
        return entries;
    }

    /**
     * One letter's document (by Id and DocumentKey): its text in Base64, with its MIME type and type; its print
     * (letter/print) is a PDF of its name, sender, date and text.
     */
    private static void letter(StandInServer server) {
        route(server, "letter", (body, record) -> {
            JSONObject letter = letter(body, record);
            return letter == null ? missing("letter") : content(letter, letter.optString("Type"));
        });
        route(server, "letter/print", (body, record) -> {
            JSONObject letter = letter(body, record);
            if (letter == null) return missing("letter");
            JSONObject from = letter.optJSONObject("From");
            return print(letter, new ArrayList<>(List.of(letter.optString("Description", letter.optString("Name")),
                    "From: " + (from == null ? "" : from.optString("Name")), "Date: " + letter.optString("Date"))), letter.optString("Type"));
        });
    }

    private static Reply missing(String what) throws Exception {
        return Reply.json(404, new JSONObject().put("Message", "This " + what + " was not found."));
    }

    /** A document's text in Base64, with its MIME type and the type given. */
    private static Reply content(JSONObject document, String type) throws Exception {
        return Reply.json(new JSONObject().put("Content", Base64.getEncoder().encodeToString(document.optString("Content").getBytes(StandardCharsets.UTF_8)))
                .put("MimeType", document.optString("MimeType")).put("Type", type));
    }

    /** A document's print: a PDF of the lines given, then its text's paragraphs and line breaks, without their tags. */
    private static Reply print(JSONObject document, List<String> lines, String type) throws Exception {
        for (String line : document.optString("Content").split("\\n|</p>|<br\\s*/?>")) lines.add(line.replaceAll("<[^>]*>", ""));
        return pdf(lines, type);
    }

    /** A PDF of the lines, with the type given. */
    private static Reply pdf(List<String> lines, String type) throws Exception {
        return Reply.json(new JSONObject().put("Content", Base64.getEncoder().encodeToString(Pdf.of(lines)))
                .put("MimeType", "application/pdf").put("Type", type));
    }

    private static JSONObject letter(JSONObject body, JSONObject record) {
        JSONArray letters = record.optJSONArray("Letters");
        JSONObject letter = letters == null ? null : Record.find(letters, "Id", body.optString("Id"));
        return letter == null || !letter.optString("DocumentKey").equals(body.optString("DocumentKey")) ? null : letter;
    }
}

// Stand-in server (see StandInServer): the portal's web pages that the library's web views open. The
// library asks for a page with GetMyChartLoginToken (its mode and parameters; XML, or JSON from the
// feature modules) and loads the
// RedirectUrl it is given: /MyChart/app/{mode} with a web token of the signed-in user (a custom mode page,
// /MyChart/app/custommode, names its mode in the address's "mode"). Each page is
// plain HTML built from the patient's part of the record's "portal" object: scheduling (the
// "scheduling" visit types and their open slots; booking one adds the appointment; with workflow=reschedule and an
// appointment's csn it offers that visit type's slots and booking one moves the appointment, and the app's own
// appointment with that CSN, to the slot's time and provider), e-check-in (the
// appointment's "eCheckIn" questions; answering completes it), the patient's "questionnaires" (answering
// one completes it and the messages' tasks of its id; a message task's page, Questionnaire with its "task", shows that
// one), the organization's "evisit" questionnaire (sending it adds an e-visit to the
// patient's "evisits") and the message forms (medical advice, customer service: the patient's
// "messageRecipients"; a reply, conversation with the original's "id": the conversation, to the original's sender; sending
// puts the message in the sent folder, a reply with its "conversation", and an empty message is refused), and the insurance
// card (handleepichttp with epichttp=epichttp://insurancecard: the patient's "coverages", each plan with its member ID,
// group number and subscriber). Any other mode gets a page with its name and the patient's account ID.
// A completed form leads to the page the web view closes on (moworkflow=complete).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PortalWebHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", Portal.ANY + "/{index}/GetMyChartLoginToken", this::loginToken);
        server.route("POST", Portal.ANY + "/{index}/GetMyChartLoginTokenForNpp", this::loginToken);
        server.route("GET", "/MyChart/app/{mode}", this::page);
        server.route("POST", "/MyChart/app/{mode}", this::submit);
    }

    /** The address of the mode's page, with a web token of the user and the request's parameters. */
    private Reply loginToken(Request request) throws Exception {
        JSONObject user = PortalHandler.sessionUser(request);
        if (user == null || Portal.patient(request, user, request.path("index")) == null) return Portal.ended();
        // The feature modules ask in JSON ({"Mode": ..., "Parameters": [{"Name", "Value"}]}) and read a JSON answer.
        boolean json = request.body().trim().startsWith("{");
        StringBuilder url = new StringBuilder("http://").append(request.header("Host")).append("/MyChart/app/")
                .append(enc(json ? request.json().optString("Mode") : Portal.field(request, "Mode"))).append("?t=")
                .append(request.record().issue(user.getString("userName"), "web").value).append("&index=").append(request.path("index"));
        JSONArray list = json ? request.json().optJSONArray("Parameters") : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            url.append('&').append(enc(list.getJSONObject(i).optString("Name"))).append('=').append(enc(list.getJSONObject(i).optString("Value")));
        }
        Matcher parameters = Pattern.compile("<(?:\\w+:)?Name>([^<]*)</(?:\\w+:)?Name>\\s*<(?:\\w+:)?Value>([^<]*)<").matcher(request.body());
        while (parameters.find()) url.append('&').append(enc(parameters.group(1))).append('=').append(enc(parameters.group(2)));
        String host = request.header("Host").replaceAll(":\\d+$", "");
        if (json) return Reply.json(new JSONObject().put("RedirectURL", url.toString()).put("AllowedHosts", new JSONArray().put(host)));
        return Reply.xml("<GetMyChartLoginTokenResponse><RedirectUrl>" + url.toString().replace("&", "&amp;")
                + "</RedirectUrl><IsSsoPost>false</IsSsoPost><AllowedHosts><string>" + host + "</string></AllowedHosts></GetMyChartLoginTokenResponse>");
    }

    private Reply page(Request request) throws Exception {
        JSONObject patient = webPatient(request, request.query("t"));
        if (patient == null) return Reply.status(401);
        String mode = mode(request);
        StringBuilder body = new StringBuilder();
        String action = "/MyChart/app/" + enc(request.path("mode")) + "?t=" + enc(request.query("t")) + "&index=" + enc(request.query("index"))
                + (mode.equals(request.path("mode")) ? "" : "&mode=" + enc(mode));
        if (isScheduling(mode)) {
            JSONObject moving = rescheduled(request, patient);
            if ("reschedule".equalsIgnoreCase(request.query("workflow")) && moving == null) return Reply.status(404);
            if (moving != null) action += "&workflow=reschedule&csn=" + enc(request.query("csn"));
            body.append(moving == null ? "<h1>Schedule an appointment</h1>" : "<h1>Reschedule " + esc(moving.optString("VisitType"))
                    + " of " + esc(moving.optString("DateTime")) + "</h1>");
            JSONArray types = patient.optJSONObject("scheduling") == null ? new JSONArray()
                    : patient.getJSONObject("scheduling").optJSONArray("visitTypes");
            // A rescheduled visit is offered its own visit type's slots, when the organization schedules that type.
            boolean ownType = moving != null && types != null && Record.find(types, "Name", moving.optString("VisitType")) != null;
            for (int i = 0; types != null && i < types.length(); i++) {
                JSONObject type = types.getJSONObject(i);
                if (ownType && !type.optString("Name").equalsIgnoreCase(moving.optString("VisitType"))) continue;
                body.append("<h2>").append(esc(type.optString("Name"))).append("</h2>");
                JSONArray slots = Portal.list(type, "slots");
                for (int j = 0; j < slots.length(); j++) {
                    JSONObject slot = slots.getJSONObject(j);
                    body.append("<form method=\"post\" action=\"").append(esc(action)).append("\">")
                            .append("<input type=\"hidden\" name=\"visitType\" value=\"").append(esc(type.optString("ID"))).append("\">")
                            .append("<input type=\"hidden\" name=\"slot\" value=\"").append(esc(slot.optString("ID"))).append("\">")
                            .append(esc(slot.optString("DateTime"))).append(" with ").append(esc(slot.optString("Provider")))
                            .append(" <button type=\"submit\">Book</button></form>");
                }
            }
        } else if (mode.equalsIgnoreCase("Echeckin")) {
            JSONObject appointment = Record.find(Portal.list(patient, "appointments"), "CSN", request.query("csn"));
            JSONObject checkIn = appointment == null ? null : appointment.optJSONObject("eCheckIn");
            if (checkIn == null) return Reply.status(404);
            body.append("<h1>eCheck-In: ").append(esc(appointment.optString("VisitType"))).append("</h1>");
            questions(body, action + "&csn=" + enc(request.query("csn")), "", checkIn);
        } else if (isQuestionnaire(mode)) {
            body.append("<h1>Questionnaires</h1>");
            JSONArray questionnaires = Portal.list(patient, "questionnaires");
            for (int i = 0; i < questionnaires.length(); i++) {
                JSONObject questionnaire = questionnaires.getJSONObject(i);
                // A message's task (its "task") is the questionnaire of that id.
                if (request.query("task") != null && !request.query("task").equalsIgnoreCase(questionnaire.optString("id"))) continue;
                body.append("<h2>").append(esc(questionnaire.optString("name"))).append("</h2>");
                if (questionnaire.has("answers")) body.append("<p>Completed</p>");
                else questions(body, action, questionnaire.optString("id"), questionnaire);
            }
        } else if (mode.equalsIgnoreCase("evisit")) {
            JSONObject evisit = request.record().object("portal").optJSONObject("evisit");
            if (evisit == null) return Reply.status(404);
            body.append("<h1>").append(esc(evisit.optString("name"))).append("</h1>");
            questions(body, action, "", evisit);
        } else if (isMessage(mode)) {
            JSONObject original = original(request, patient, mode);
            if (mode.equalsIgnoreCase("conversation") && original == null) return Reply.status(404);
            if (original == null) body.append("<h1>New message</h1>");
            else conversation(body, patient, original);
            body.append("<form method=\"post\" action=\"").append(esc(original == null ? action : action + "&id=" + enc(original.optString("ObjectID"))))
                    .append("\"><select name=\"to\">");
            // A reply goes to the original's sender.
            JSONArray recipients = original == null ? Portal.list(patient, "messageRecipients") : new JSONArray().put(original.optJSONObject("From"));
            for (int i = 0; i < recipients.length(); i++) {
                JSONObject recipient = recipients.getJSONObject(i);
                body.append("<option value=\"").append(esc(recipient.optString("ObjectID"))).append("\">")
                        .append(esc(recipient.optString("Name"))).append("</option>");
            }
            body.append("</select><input name=\"subject\" value=\"").append(esc(request.query("subject") == null ? "" : request.query("subject")))
                    .append("\"><textarea name=\"body\" required></textarea><button type=\"submit\">Send</button></form>");
        } else if (mode.equalsIgnoreCase("handleepichttp") && "epichttp://insurancecard".equalsIgnoreCase(request.query("epichttp"))) {
            body.append("<h1>Insurance</h1>");
            JSONArray coverages = Portal.list(patient, "coverages");
            for (int i = 0; i < coverages.length(); i++) {
                JSONObject coverage = coverages.getJSONObject(i);
                body.append("<h2>").append(esc(coverage.optString("DisplayName"))).append("</h2><p>Member ID: ").append(esc(coverage.optString("MemberID")));
                if (coverage.has("GroupNumber")) body.append("<br>Group number: ").append(esc(coverage.optString("GroupNumber")));
                if (coverage.has("Subscriber")) body.append("<br>Subscriber: ").append(esc(coverage.optString("Subscriber")));
                body.append("</p>");
            }
        } else {
            body.append("<h1>").append(esc(mode)).append("</h1><p>").append(esc(patient.optString("AccountID"))).append("</p>");
        }
        return Reply.html(html(body.toString()));
    }

    /** A form of a page sent: the booking, the check-in answers or the message, written to the record. */
    private Reply submit(Request request) throws Exception {
        JSONObject patient = webPatient(request, request.query("t"));
        if (patient == null) return Reply.status(401);
        String mode = mode(request);
        Map<String, String> form = request.form();
        JSONObject moving = isScheduling(mode) ? rescheduled(request, patient) : null;
        if (moving != null) {
            // The rescheduled visit moves to the slot (its DAT and time); its old time goes back to its visit type's slots.
            JSONArray types = patient.getJSONObject("scheduling").optJSONArray("visitTypes");
            JSONObject type = types == null ? null : Record.find(types, "ID", form.get("visitType"));
            JSONObject slot = type == null ? null : Record.find(Portal.list(type, "slots"), "ID", form.get("slot"));
            if (slot == null) return Reply.html(html("<p>That time is no longer available.</p>"));
            JSONArray slots = Portal.list(type, "slots");
            for (int i = 0; i < slots.length(); i++) if (slots.getJSONObject(i) == slot) slots.remove(i);
            slots.put(new JSONObject().put("ID", moving.optString("DAT")).put("DateTime", moving.optString("DateTime"))
                    .put("Provider", moving.optJSONObject("Provider") == null ? "" : moving.getJSONObject("Provider").optString("Name")));
            String provider = slot.optString("Provider");
            moving.put("DAT", slot.optString("ID")).put("DateTime", slot.optString("DateTime"))
                    .put("Provider", new JSONObject().put("Name", provider));
            // The app's copy names its provider in its own form, with the id the patient's care team gives that provider.
            JSONObject member = Record.find(Portal.list(patient, "careTeam"), "Name", provider);
            appMoved(request.record().array("appointments"), moving.optString("CSN"), slot.optString("DateTime"),
                    new JSONObject().put("Id", member == null ? "" : member.optString("ObjectID"))
                            .put("Name", new JSONObject().put("FullName", provider).put("FormattedName", provider)));
            // The page the app's reschedule screen closes on: the scheduling workflow complete, one appointment made.
            return new Reply(303, "text/html", new byte[0]).header("Location", "/MyChart/app/done?mode=apptmake&workflowcomplete=1&apptcount=1"
                    + "&moworkflow=complete&t=" + enc(request.query("t")) + "&index=" + enc(request.query("index")));
        } else if (isScheduling(mode)) {
            JSONArray types = patient.optJSONObject("scheduling") == null ? null : patient.getJSONObject("scheduling").optJSONArray("visitTypes");
            JSONObject type = types == null ? null : Record.find(types, "ID", form.get("visitType"));
            JSONObject slot = type == null ? null : Record.find(Portal.list(type, "slots"), "ID", form.get("slot"));
            if (slot == null) return Reply.html(html("<p>That time is no longer available.</p>"));
            JSONArray slots = Portal.list(type, "slots");
            for (int i = 0; i < slots.length(); i++) if (slots.getJSONObject(i) == slot) slots.remove(i);
            Portal.list(patient, "appointments").put(new JSONObject()
                    .put("CSN", "W" + System.nanoTime()).put("DAT", slot.optString("ID")).put("DateTime", slot.optString("DateTime"))
                    .put("VisitType", type.optString("Name")).put("Provider", new JSONObject().put("Name", slot.optString("Provider")))
                    .put("CancelDirectAllowed", true));
        } else if (mode.equalsIgnoreCase("Echeckin")) {
            JSONObject appointment = Record.find(Portal.list(patient, "appointments"), "CSN", request.query("csn"));
            if (appointment == null || appointment.optJSONObject("eCheckIn") == null) return Reply.status(404);
            appointment.getJSONObject("eCheckIn").put("answers", answers(form));
            appointment.put("ECheckInStatus", 5);
        } else if (isQuestionnaire(mode)) {
            JSONObject questionnaire = Record.find(Portal.list(patient, "questionnaires"), "id", form.get("questionnaire"));
            if (questionnaire == null) return Reply.status(404);
            questionnaire.put("answers", answers(form));
            // The messages' tasks that ask for it are done.
            JSONArray messages = Portal.list(patient, "messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONArray tasks = messages.getJSONObject(i).optJSONArray("MessageTask");
                boolean incomplete = false;
                for (int j = 0; tasks != null && j < tasks.length(); j++) {
                    JSONObject task = tasks.getJSONObject(j);
                    if (task.optString("ObjectID").equalsIgnoreCase(questionnaire.optString("id"))) task.put("IsCompleted", true);
                    incomplete |= !task.optBoolean("IsCompleted");
                }
                if (tasks != null) messages.getJSONObject(i).put("HasIncompleteTask", incomplete);
            }
        } else if (mode.equalsIgnoreCase("evisit")) {
            String csn = "EV" + System.nanoTime();
            Portal.list(patient, "evisits").put(new JSONObject().put("csn", csn).put("answers", answers(form))
                    .put("submitted", java.time.OffsetDateTime.now().withNano(0).toString()));
            return new Reply(303, "text/html", new byte[0]).header("Location", "/MyChart/app/done?status=finished&csn=" + csn
                    + "&moworkflow=complete&t=" + enc(request.query("t")) + "&index=" + enc(request.query("index")));
        } else if (isMessage(mode)) {
            String text = form.getOrDefault("body", "").trim();
            if (text.isEmpty()) return Reply.html(html("<p>Please enter a message.</p>"));
            JSONObject original = original(request, patient, mode);
            if (mode.equalsIgnoreCase("conversation") && original == null) return Reply.status(404);
            JSONObject to = original != null ? original.optJSONObject("From")
                    : Record.find(Portal.list(patient, "messageRecipients"), "ObjectID", form.get("to"));
            Portal.list(patient, "messages").put(new JSONObject()
                    .put("ObjectID", "MSG-" + System.nanoTime()).put("folder", "2").put("Read", true)
                    .put("conversation", original == null ? null : original.optString("conversation", original.optString("ObjectID")))
                    .put("Subject", form.getOrDefault("subject", "")).put("Body", text)
                    .put("Date", java.time.OffsetDateTime.now().withNano(0).toString())
                    .put("To", to == null ? JSONObject.NULL : new JSONObject(to.toString())));
        } else {
            return Reply.status(404);
        }
        return new Reply(303, "text/html", new byte[0]).header("Location", "/MyChart/app/done?moworkflow=complete&t=" + enc(request.query("t"))
                + "&index=" + enc(request.query("index")));
    }

    /** A form of the questions ({"questions": [{"id", "text"}]}) that posts to the action, naming the questionnaire. */
    private static void questions(StringBuilder body, String action, String questionnaire, JSONObject questions) {
        body.append("<form method=\"post\" action=\"").append(esc(action)).append("\">")
                .append("<input type=\"hidden\" name=\"questionnaire\" value=\"").append(esc(questionnaire)).append("\">");
        JSONArray list = Portal.list(questions, "questions");
        for (int i = 0; i < list.length(); i++) {
            JSONObject question = list.optJSONObject(i);
            body.append("<label>").append(esc(question.optString("text"))).append(" <input name=\"")
                    .append(esc(question.optString("id"))).append("\" required></label>");
        }
        body.append("<button type=\"submit\">Submit</button></form>");
    }

    /** The message a conversation page answers (its address's "id"), or null. */
    private static JSONObject original(Request request, JSONObject patient, String mode) {
        return mode.equalsIgnoreCase("conversation") ? Record.find(Portal.list(patient, "messages"), "ObjectID", request.query("id")) : null;
    }

    /** The original's conversation: it and the messages written in it (their "conversation", the first one's ObjectID), in the record's order. */
    private static void conversation(StringBuilder body, JSONObject patient, JSONObject original) throws Exception {
        String id = original.optString("conversation", original.optString("ObjectID"));
        body.append("<h1>").append(esc(original.optString("Subject"))).append("</h1>");
        JSONArray messages = Portal.list(patient, "messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if (!id.equals(message.optString("ObjectID")) && !id.equals(message.optString("conversation"))) continue;
            JSONObject from = message.optJSONObject("From"), to = message.optJSONObject("To");
            body.append("<h2>").append(esc(from != null ? "From " + from.optString("Name") : "To " + (to == null ? "" : to.optString("Name"))))
                    .append(", ").append(esc(message.optString("Date"))).append("</h2><p>").append(esc(message.optString("Body"))).append("</p>");
        }
    }

    /** The answers of a questions form. */
    private static JSONObject answers(Map<String, String> form) {
        JSONObject answers = new JSONObject(form);
        answers.remove("questionnaire");
        return answers;
    }

    /** The patient of a page: the web token's user's patient at the index of the address. */
    private static JSONObject webPatient(Request request, String token) {
        JSONObject user = request.record().userForToken(token);
        return user == null ? null : Portal.patient(request, user, request.query("index"));
    }

    /** The page's mode: a custom mode page (custommode) names its mode in the address's "mode". */
    private static String mode(Request request) {
        String mode = request.path("mode");
        return mode.equalsIgnoreCase("custommode") && request.query("mode") != null ? request.query("mode") : mode;
    }

    /** The app's own appointment with that CSN (its identifier of Type CSN) takes the new time, in its Dates form, and provider. */
    private static void appMoved(JSONArray appointments, String csn, String dateTime, JSONObject provider) throws Exception {
        OffsetDateTime at = OffsetDateTime.parse(dateTime);
        for (int i = 0; i < appointments.length(); i++) {
            JSONObject appointment = appointments.getJSONObject(i);
            JSONArray ids = appointment.optJSONArray("Identifiers");
            for (int j = 0; ids != null && j < ids.length(); j++) {
                if (!"CSN".equals(ids.getJSONObject(j).optString("Type")) || !csn.equals(ids.getJSONObject(j).optString("Id"))) continue;
                appointment.put("Dates", new JSONObject().put("FormattedDate", format(at, "EEEE, MMMM d, yyyy")).put("FormattedTime", format(at, "h:mm a"))
                        .put("FormattedShortDate", format(at, "MMM d, yyyy")).put("StartDateTime", format(at, "yyyy-MM-dd'T'HH:mm:ss"))
                        .put("UtcStartDateTime", format(at.withOffsetSameInstant(ZoneOffset.UTC), "yyyy-MM-dd'T'HH:mm:ss'Z'")))
                        .put("Provider", provider);
            }
        }
    }

    private static String format(OffsetDateTime at, String pattern) {
        return at.format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    /** The upcoming appointment a scheduling page reschedules (workflow=reschedule, its csn), or null. */
    private static JSONObject rescheduled(Request request, JSONObject patient) {
        if (!"reschedule".equalsIgnoreCase(request.query("workflow")) || patient.optJSONObject("scheduling") == null) return null;
        return Record.find(Portal.list(patient, "appointments"), "CSN", request.query("csn"));
    }

    private static boolean isScheduling(String mode) {
        return mode.equalsIgnoreCase("Scheduling") || mode.equalsIgnoreCase("Reschedule") || mode.equalsIgnoreCase("Ticket")
                || mode.equalsIgnoreCase("MessageAppointmentMake") || mode.startsWith("CareTeam");
    }

    /** The patient's questionnaires, or a message task's (Questionnaire, HistoryQuestionnaire). */
    private static boolean isQuestionnaire(String mode) {
        return mode.equalsIgnoreCase("Questionnaires") || mode.equalsIgnoreCase("Questionnaire") || mode.equalsIgnoreCase("HistoryQuestionnaire");
    }

    private static boolean isMessage(String mode) {
        return mode.equalsIgnoreCase("medicaladvice") || mode.equalsIgnoreCase("customerservice")
                || mode.equalsIgnoreCase("conversation") || mode.equalsIgnoreCase("educationquestion");
    }

    private static String html(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>MyChart</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String text) {
        return java.net.URLEncoder.encode(text == null ? "" : text, java.nio.charset.StandardCharsets.UTF_8);
    }
}

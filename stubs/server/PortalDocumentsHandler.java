// Stand-in server (see StandInServer): the portal's documents: the web pages of the patient's
// documents and letters (the "documents" and "letters" of the patient's part of the record's "portal"
// object; a document links to the library's attachment viewer), and the document service (JSON): a
// document's attachment with a ticket for its bytes, and the bytes of a ticket — a PDF written from
// the document's title and text lines.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class PortalDocumentsHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/MyChart/app/documents", this::documentsPage);
        server.route("GET", "/MyChart/app/Letters", this::lettersPage);
        server.route("POST", Portal.REST + "_2019/{index}/Document/getDocument", this::document);
        server.route("POST", Portal.REST + "_2023/{index}/Utilities/getBlobResource", this::blob);
    }

    /** The patient of a web page's token ("t", issued for the signed-in user) and "index", or null. */
    private static JSONObject webPatient(Request request) throws Exception {
        Record.Token token = request.record().token(request.query("t"));
        JSONObject user = token == null || !token.kind.equals("web") ? null : request.record().user(token.userName);
        return user == null ? null : Portal.patient(request, user, request.query("index"));
    }

    private Reply documentsPage(Request request) throws Exception {
        JSONObject patient = webPatient(request);
        if (patient == null) return Reply.status(401);
        StringBuilder page = new StringBuilder("<html><body><h1>Documents</h1><ul>");
        JSONArray documents = Portal.list(patient, "documents");
        for (int i = 0; i < documents.length(); i++) {
            JSONObject document = documents.getJSONObject(i);
            page.append("<li><a href=\"epichttp://openattachment?dcsId=")
                    .append(URLEncoder.encode(document.getString("DcsId"), "UTF-8"))
                    .append("&amp;dcsExt=").append(document.optString("FileExtension")).append("\">")
                    .append(Portal.escape(document.optString("Label"))).append("</a> ").append(Portal.escape(document.optString("date"))).append("</li>");
        }
        return Reply.html(page.append("</ul></body></html>").toString());
    }

    private Reply lettersPage(Request request) throws Exception {
        JSONObject patient = webPatient(request);
        if (patient == null) return Reply.status(401);
        StringBuilder page = new StringBuilder("<html><body><h1>Letters</h1>");
        JSONArray letters = Portal.list(patient, "letters");
        for (int i = 0; i < letters.length(); i++) {
            JSONObject letter = letters.getJSONObject(i);
            page.append("<h2>").append(Portal.escape(letter.optString("subject"))).append("</h2><p>").append(Portal.escape(letter.optString("from")))
                    .append(", ").append(Portal.escape(letter.optString("date"))).append("</p><p>").append(Portal.escape(letter.optString("text"))).append("</p>");
        }
        return Reply.html(page.append("</body></html>").toString());
    }

    /** A document of the patient: its attachment without data, with a ticket that fetches its bytes. */
    private Reply document(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject document = Record.find(Portal.list(patient, "documents"), "DcsId", request.json().optString("DcsId"));
        if (document == null) return Reply.status(404);
        JSONObject user = PortalHandler.sessionUser(request);
        String ticket = request.record().issue(user.getString("userName"), "document " + document.getString("DcsId")).value;
        return Reply.json(new JSONObject().put("Attachment", new JSONObject().put("DcsId", document.getString("DcsId"))
                .put("Label", document.optString("Label")).put("FileExtension", document.optString("FileExtension"))
                .put("BlobResourceTicket", ticket)));
    }

    private Reply blob(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        Record.Token ticket = request.record().token(request.json().optString("BlobResourceTicket"));
        if (patient == null || ticket == null || !ticket.kind.startsWith("document ")) return Portal.ended();
        JSONObject document = Record.find(Portal.list(patient, "documents"), "DcsId", ticket.kind.substring("document ".length()));
        if (document == null) return Reply.status(404);
        List<String> lines = new ArrayList<>();
        lines.add(document.optString("Label"));
        JSONArray text = Portal.list(document, "lines");
        for (int i = 0; i < text.length(); i++) lines.add(text.getString(i));
        return Reply.bytes("application/pdf", Pdf.of(lines));
    }
}

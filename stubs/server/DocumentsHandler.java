// Stand-in server (see StandInServer): the app's documents service (DocumentsService): radiology
// exams, an exam's image series and one image. The record's "radiologyExams" are in the app's wire
// format with the patient's "PatientId"; each of an exam's "ImageSeries" keeps its pictures as
// base64 PNGs under "Images", one for each of its "Offsets", which the series answer leaves out.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class DocumentsHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", "/api/v2/documents/exams", this::exams);
        server.route("POST", "/api/v2/documents/image/series", this::series);
        server.route("POST", "/api/v2/documents/image", this::image);
    }

    private Reply exams(Request request) throws Exception {
        if (request.user() == null) return IdentityHandler.refused();
        JSONArray exams = new JSONArray();
        JSONArray all = request.record().array("radiologyExams");
        for (int i = 0; i < all.length(); i++) {
            JSONObject exam = all.getJSONObject(i);
            if (exam.optString("PatientId").equalsIgnoreCase(request.json().optString("PatientId"))) {
                JSONObject answer = new JSONObject(exam.toString());
                answer.remove("ImageSeries");
                exams.put(answer);
            }
        }
        return Reply.json(new JSONObject().put("Exams", exams).put("HasMore", false));
    }

    private Reply series(Request request) throws Exception {
        if (request.user() == null) return IdentityHandler.refused();
        JSONObject body = request.json();
        JSONObject exam = exam(request.record(), body.optString("PatientId"), "ImageSeriesKey", body.optString("ImageSeriesKey"));
        if (exam == null) return Reply.json(404, new JSONObject().put("Message", "No images were found for this exam."));
        JSONArray series = new JSONArray();
        JSONArray all = exam.optJSONArray("ImageSeries");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject answer = new JSONObject(all.getJSONObject(i).toString());
            answer.remove("Images");
            series.put(answer);
        }
        return Reply.json(new JSONObject().put("Series", series));
    }

    /** The picture at the offset of the series stored at the file path. */
    private Reply image(Request request) throws Exception {
        if (request.user() == null) return IdentityHandler.refused();
        JSONObject body = request.json();
        JSONArray all = request.record().array("radiologyExams");
        for (int i = 0; i < all.length(); i++) {
            JSONObject exam = all.getJSONObject(i);
            JSONArray series = exam.optJSONArray("ImageSeries");
            if (!exam.optString("PatientId").equalsIgnoreCase(body.optString("PatientId")) || series == null) continue;
            JSONObject found = Record.find(series, "FilePath", body.optString("FilePath"));
            if (found == null) continue;
            int index = indexOf(found.optJSONArray("Offsets"), body.optString("Offset"));
            JSONArray images = found.optJSONArray("Images");
            if (index >= 0 && images != null && index < images.length()) {
                return Reply.json(new JSONObject().put("Content", images.getString(index)).put("Type", "Image").put("MimeType", "image/png"));
            }
        }
        return Reply.json(404, new JSONObject().put("Message", "The image could not be found."));
    }

    private static JSONObject exam(Record record, String patientId, String field, String value) {
        JSONArray all = record.array("radiologyExams");
        for (int i = 0; i < all.length(); i++) {
            JSONObject exam = all.optJSONObject(i);
            if (exam != null && exam.optString("PatientId").equalsIgnoreCase(patientId) && exam.optString(field).equals(value)) return exam;
        }
        return null;
    }

    private static int indexOf(JSONArray list, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optString(i).equals(value)) return i;
        }
        return -1;
    }
}

// Stand-in server (see StandInServer): the portal's Track My Health (flowsheets; the library's XML
// services): the flowsheets, one flowsheet's info, its readings and adding readings, from the
// patient's "flowsheets" (each in the portal's Flowsheet fields, with its own "readings" in the
// FlowsheetReading fields) in the record's "portal" part. Added readings join the flowsheet's readings.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PortalTrackMyHealthHandler implements Service {

    @Override
    public void register(StandInServer server) {
        String any = Portal.ANY + "/{index}";
        server.route("GET", any + "/Flowsheets", this::list);
        server.route("POST", any + "/FlowsheetInfo", this::info);
        server.route("POST", any + "/Flowsheets/GetReadings", this::readings);
        server.route("POST", any + "/Flowsheets/AddReadings", this::add);
    }

    private Reply list(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        return Reply.xml(Portal.xml("GetFlowsheetsResponse", new JSONObject().put("Status", "Success")
                .put("Flowsheets", new JSONObject().put("Flowsheet", Portal.list(patient, "flowsheets")))));
    }

    private static JSONObject flowsheet(Request request, JSONObject patient) {
        return Record.find(Portal.list(patient, "flowsheets"), "EpisodeID", Portal.field(request, "EpisodeID"));
    }

    private Reply info(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject flowsheet = flowsheet(request, patient);
        if (flowsheet == null) return Reply.xml("<GetFlowsheetInfoResponse><Status>Failure</Status></GetFlowsheetInfoResponse>");
        return Reply.xml(Portal.xml("GetFlowsheetInfoResponse", new JSONObject().put("Status", "Success").put("Flowsheet", flowsheet)));
    }

    /** The flowsheet's readings taken between the request's instants (either may be empty), with their instants and days. */
    private Reply readings(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject flowsheet = flowsheet(request, patient);
        if (flowsheet == null) return Reply.xml("<GetReadingsResponse><Status>Failure</Status></GetReadingsResponse>");
        String start = Portal.field(request, "StartInstant");
        String end = Portal.field(request, "EndInstant");
        JSONArray all = Portal.list(flowsheet, "readings");
        JSONArray readings = new JSONArray();
        TreeSet<String> instants = new TreeSet<>();
        TreeSet<String> dates = new TreeSet<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject reading = all.getJSONObject(i);
            String taken = reading.optString("InstantTaken");
            if (start != null && !start.isEmpty() && taken.compareTo(start) < 0) continue;
            if (end != null && !end.isEmpty() && taken.compareTo(end) > 0) continue;
            readings.put(reading);
            instants.add(taken);
            dates.add(taken.substring(0, Math.min(10, taken.length())));
        }
        return Reply.xml("<GetReadingsResponse><Status>Success</Status><HasMoreData>false</HasMoreData>"
                + "<Instants>" + Portal.xml("string", new JSONArray(instants)) + "</Instants>"
                + "<Dates>" + Portal.xml("string", new JSONArray(dates)) + "</Dates>"
                + Portal.xml("Readings", new JSONObject().put("FlowsheetReading", readings)) + "</GetReadingsResponse>");
    }

    /** Each NewFlowsheetReading with a value joins the flowsheet's readings. */
    private Reply add(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject flowsheet = flowsheet(request, patient);
        if (flowsheet == null) return Reply.xml("<AddReadingsResponse><Status>Failure</Status></AddReadingsResponse>");
        Matcher reading = Pattern.compile("<NewFlowsheetReading>(.*?)</NewFlowsheetReading>", Pattern.DOTALL).matcher(request.body());
        while (reading.find()) {
            String xml = reading.group(1);
            JSONObject added = new JSONObject().put("RowID", text(xml, "RowID")).put("InstantTaken", text(xml, "InstantTaken"));
            if (text(xml, "NumericValue") != null) added.put("NumericValue", text(xml, "NumericValue"));
            if (text(xml, "StringValue") != null) added.put("StringValue", text(xml, "StringValue"));
            if (text(xml, "Value") != null) added.put("CustomListValue", text(xml, "Value"));
            Portal.list(flowsheet, "readings").put(added.put("IsEditable", true));
        }
        return Reply.xml("<AddReadingsResponse><Status>Success</Status></AddReadingsResponse>");
    }

    /** The text of the element in the XML, or null when it is absent or empty. */
    private static String text(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>([^<]+)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }
}

// Stand-in server (see StandInServer): the portal's custom strings of an organization (the record's
// "portal" → "customStrings" → the organization's id: key to text), as the key/value XML the library's
// XmlUtils.parseKeyValues reads into CustomStrings; an organization the record doesn't have is not found.
package server;

import org.json.JSONObject;

import java.util.Iterator;

final class PortalCustomStringsHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("GET", Portal.REST + "/GetCustomStrings/{orgId}", this::customStrings);
    }

    private Reply customStrings(Request request) throws Exception {
        JSONObject all = request.record().object("portal").optJSONObject("customStrings");
        JSONObject strings = all == null ? null : all.optJSONObject(request.path("orgId"));
        if (strings == null) return Reply.status(404);
        StringBuilder xml = new StringBuilder("<CustomString>");
        for (Iterator<String> keys = strings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            xml.append("<String><Key>").append(Portal.escape(key)).append("</Key><Value>").append(Portal.escape(strings.optString(key)))
                    .append("</Value></String>");
        }
        return Reply.xml(xml.append("</CustomString>").toString());
    }
}

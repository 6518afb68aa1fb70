// Stand-in server (see StandInServer): the portal's extensibility service (XML): the address of a
// feature's FDI link (the app's video visits and device tests ask for it): the patient's
// "extensibleLinks" ({"FdiID", "Url", "LaunchMode"}) in the record's "portal" part, with the request's
// context items (the appointment's DAT) added to the address's query.
package server;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PortalExtensibilityHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", Portal.ANY + "/{index}/Extensibility/GetExtensibleLink", this::link);
    }

    /** The link of the request's fdiID; an empty Url (the library's failure) when the patient has none. */
    private Reply link(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject link = Record.find(Portal.list(patient, "extensibleLinks"), "FdiID", Portal.field(request, "fdiID"));
        StringBuilder url = new StringBuilder(link == null ? "" : link.getString("Url"));
        Matcher item = Pattern.compile("<(?:\\w+:)?Name(?:\\s[^>]*)?>([^<]*)</(?:\\w+:)?Name>\\s*<(?:\\w+:)?Value(?:\\s[^>]*)?>([^<]*)<").matcher(request.body());
        while (link != null && item.find()) url.append(url.indexOf("?") < 0 ? '?' : '&').append(item.group(1)).append('=').append(item.group(2));
        return Reply.xml(Portal.xml("GetExtensibleLinkResponse", new JSONObject().put("Url", url.toString())
                .put("LaunchMode", link == null ? 0 : link.optInt("LaunchMode", 0))));
    }
}

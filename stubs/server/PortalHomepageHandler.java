// Stand-in server (see StandInServer): the portal's home page service: the menus and shortcut buttons of the
// signed-in person's home page (the record's "portal" "homepage" object), as key/value lists.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

final class PortalHomepageHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", PortalHandler.REST + "_2019/homepage/getmenus", this::menus);
    }

    private Reply menus(Request request) throws Exception {
        if (PortalHandler.sessionUser(request) == null) return Reply.status(401);
        JSONObject homepage = request.record().object("portal").optJSONObject("homepage");
        if (homepage == null) homepage = new JSONObject();
        return Reply.json(new JSONObject()
                .put("MenuTitlesDisplayText", pairs(homepage.optJSONObject("MenuTitlesDisplayText")))
                .put("Menus", pairs(homepage.optJSONObject("Menus")))
                .put("Shortcuts", pairs(homepage.optJSONObject("Shortcuts"))));
    }

    /** An object's members as the portal's list of Key/Value pairs. */
    private static JSONArray pairs(JSONObject object) throws Exception {
        JSONArray pairs = new JSONArray();
        if (object == null) return pairs;
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            pairs.put(new JSONObject().put("Key", key).put("Value", object.get(key)));
        }
        return pairs;
    }
}

// Stand-in server (see StandInServer): the portal's home page menus (homepage/getmenus, JSON), which the
// portal's sign-in loads: the signed-in user's portal person's "homePageMenus" (the menus of each
// account, as the portal's Key/Value list), "shortcuts" and "menuTitles" in the record's "portal" object.
package server;

import org.json.JSONObject;

import java.util.Locale;

final class PortalHomePageHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", PortalHandler.REST + "_2019/homepage/getmenus", this::menus);
    }

    private Reply menus(Request request) throws Exception {
        JSONObject user = PortalHandler.sessionUser(request);
        if (user == null) return Reply.status(401);
        JSONObject person = request.record().object("portal")
                .optJSONObject(user.optJSONObject("identity").optString("UserId").toUpperCase(Locale.ROOT));
        return Reply.json(new JSONObject()
                .put("Menus", Portal.list(person, "homePageMenus"))
                .put("Shortcuts", Portal.list(person, "shortcuts"))
                .put("MenuTitlesDisplayText", Portal.list(person, "menuTitles")));
    }
}

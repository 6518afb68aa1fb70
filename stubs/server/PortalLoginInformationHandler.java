// Stand-in server (see StandInServer): the portal's pre-login information that the login loads for the
// organization's login screen (its login methods, features, banner and theme): the record's "portal" →
// "loginInformation", as the JSON the library's GetLoginInformationResponse reads.
package server;

import org.json.JSONObject;

final class PortalLoginInformationHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", Portal.REST + "_2021/getLoginInformation", this::loginInformation);
    }

    private Reply loginInformation(Request request) throws Exception {
        JSONObject information = request.record().object("portal").optJSONObject("loginInformation");
        return information == null ? Reply.status(404) : Reply.json(information);
    }
}

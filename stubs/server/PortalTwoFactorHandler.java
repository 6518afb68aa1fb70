// Stand-in server (see StandInServer): the portal's two-step verification at login: a code is sent to one
// of the portal person's TwoFactorAllowedDestinations (kept on the person as "twoFactorCode", the message
// the user would get; the login sends the first when the person's "twoFactorRequired" asks) and the code
// the user enters is checked against it.
package server;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

final class PortalTwoFactorHandler implements Service {

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(StandInServer server) {
        server.route("POST", Portal.REST + "_2015/auth/twofactor/sendcode", this::sendCode);
        server.route("POST", Portal.REST + "_2015/auth/twofactor/validatecode", this::validateCode);
    }

    /** A new code for the destination asked for (1 text message, 2 email), when the person has it: SendCodeStatus 1, else 2. */
    private Reply sendCode(Request request) throws Exception {
        JSONObject person = person(request);
        if (person == null) return Portal.ended();
        return Reply.json(new JSONObject().put("SendCodeStatus", send(person, request.json().optString("Destination")) ? "1" : "2"));
    }

    /**
     * Sends a new code to the destination when it is one of the person's (the login sends one to the first
     * when the person's "twoFactorRequired" asks for it); returns whether it was sent.
     */
    static boolean send(JSONObject person, String destination) throws Exception {
        boolean allowed = !destination.isEmpty() && Arrays.asList(person.optString("TwoFactorAllowedDestinations").split(",")).contains(destination);
        if (allowed) {
            person.put("twoFactorCode", new JSONObject().put("Code", String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000)))
                    .put("Destination", destination).put("sent", java.time.OffsetDateTime.now().withNano(0).toString()));
        }
        return allowed;
    }

    /** The code entered: the code last sent gives ValidateCodeStatus 1 (Success) and is used up, any other 2 (IncorrectCode). */
    private Reply validateCode(Request request) throws Exception {
        JSONObject person = person(request);
        if (person == null) return Portal.ended();
        JSONObject sent = person.optJSONObject("twoFactorCode");
        boolean matches = sent != null && sent.optString("Code").equals(request.json().optString("Code"));
        if (matches) {
            person.remove("twoFactorCode");
            person.put("twoFactorVerified", java.time.OffsetDateTime.now().withNano(0).toString());
        }
        return Reply.json(new JSONObject().put("ValidateCodeStatus", matches ? "1" : "2"));
    }

    /** The portal person of the user whose session the call carries, or null. */
    private static JSONObject person(Request request) throws Exception {
        JSONObject user = PortalHandler.sessionUser(request);
        return user == null ? null : PortalPersonalizeHandler.person(request, user);
    }
}

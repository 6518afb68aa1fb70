// Stand-in server (see StandInServer): what the portal's handlers share: the portal's web-service address
// on the server, the session a call carries (the portal sends its ticket as "MyChart <token>" or as a
// bearer token), the patient a call is for (the user's accounts in order, as the patient index counts
// them) with that patient's part of the record's "portal" object, and the portal's XML written from it.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

final class Portal {
    /** The portal's XML/JSON services: the branding URL (/MyChart) with the library's REST path; a year suffix follows. */
    static final String REST = PortalHandler.REST;
    /** The same in any service year ("rest", "rest_2014", "rest_2017", ...), for calls the library makes in several. */
    static final String ANY = REST.substring(0, REST.lastIndexOf('/')) + "/{rest}";

    private Portal() {
    }

    /** The signed-in user whose live token (or portal ticket) the call carries, or null when the session ended. */
    static JSONObject user(Request request) {
        String value = request.bearer();
        if (value != null && value.regionMatches(true, 0, "MyChart ", 0, 8)) value = value.substring(8).trim();
        // The library's legacy ticket: "<user name>:<ticket>:<encryption method>".
        String[] parts = value == null ? new String[0] : value.split(":");
        if (parts.length == 3) value = parts[1];
        return request.record().userForToken(value);
    }

    /** The portal's part of the record for the user's patient at the index ("portal" → "patients" by "Id"), or null. */
    static JSONObject patient(Request request, JSONObject user, String index) {
        JSONArray accounts = user.optJSONArray("accounts");
        int i = index == null ? 0 : Integer.parseInt(index);
        JSONArray patients = request.record().object("portal").optJSONArray("patients");
        if (accounts == null || patients == null || i < 0 || i >= accounts.length()) return null;
        return Record.find(patients, "Id", accounts.optString(i));
    }

    /** The portal's part of the record for the patient of the call's {index}, when its session is live; else null. */
    static JSONObject patient(Request request) {
        JSONObject user = user(request);
        return user == null ? null : patient(request, user, request.path("index"));
    }

    /** The patient's list of this name, made when absent. */
    static JSONArray list(JSONObject patient, String name) {
        JSONArray list = patient.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            Record.put(patient, name, list);
        }
        return list;
    }

    /** The answer to a call whose session has ended (or that is for no patient of the user). */
    static Reply ended() {
        return Reply.status(401);
    }

    /** The text of an element of the request's XML body (the first of that name), or null. */
    static String field(Request request, String name) {
        String body = request.body();
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>([^<]*)</(?:\\w+:)?" + name + ">", java.util.regex.Pattern.CASE_INSENSITIVE)
                .matcher(body);
        return m.find() ? unescape(m.group(1)) : null;
    }

    /**
     * The portal's XML of a value under an element name: an object's fields become child elements, a
     * list becomes one element of the name per item (so {"Components": {"Component": [...]}} is the
     * portal's list of Component elements), and other values become the element's text. Fields whose
     * name starts in lower case are the server's own notes and are not sent.
     */
    static String xml(String name, Object value) {
        StringBuilder out = new StringBuilder();
        if (value == null) return "";
        if (value instanceof JSONArray) {
            JSONArray list = (JSONArray) value;
            for (int i = 0; i < list.length(); i++) out.append(xml(name, list.opt(i)));
            return out.toString();
        }
        out.append('<').append(name).append('>');
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (Character.isUpperCase(key.charAt(0))) out.append(xml(key, object.opt(key)));
            }
        } else if (value != null && value != JSONObject.NULL) {
            out.append(escape(String.valueOf(value)));
        }
        return out.append("</").append(name).append('>').toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}

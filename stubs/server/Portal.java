// Stand-in server (see StandInServer): what the portal's feature handlers share: the portal's web-service
// address, the patient a call is for (by its patient index, in the session's user's portal person) with
// that patient's part of the record's "portal" object, and the portal's XML written from the record.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

final class Portal {
    /** The portal's XML/JSON services; the versioned ones append their year ("rest_2017"). */
    static final String REST = PortalHandler.REST;
    /** The same in any service year ("rest", "rest_2014", "rest_2017", ...), for calls the library makes in several. */
    static final String ANY = REST.substring(0, REST.lastIndexOf('/')) + "/{rest}";

    private Portal() {
    }

    /**
     * The portal's part of the record for the patient at the index of the user's portal person (its
     * PatientAccesses, in the order the library counts them): the record's "portal" → "patients" entry
     * of that AccountID, or null.
     */
    static JSONObject patient(Request request, JSONObject user, String index) {
        JSONObject portal = request.record().object("portal");
        JSONObject person = portal.optJSONObject(user.optJSONObject("identity").optString("UserId").toUpperCase(java.util.Locale.ROOT));
        JSONArray accesses = person == null ? null : person.optJSONArray("PatientAccesses");
        JSONArray patients = portal.optJSONArray("patients");
        int i = index == null ? 0 : Integer.parseInt(index);
        if (accesses == null || patients == null || i < 0 || i >= accesses.length()) return null;
        return Record.find(patients, "AccountID", accesses.optJSONObject(i).optString("AccountID"));
    }

    /** The portal's part of the record for the patient of the call's {index}, when its portal session is live; else null. */
    static JSONObject patient(Request request) {
        JSONObject user = PortalHandler.sessionUser(request);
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
     * name starts in lower case are the server's own notes and are not sent, but for the portal's own
     * item names of lists of plain values ({"RowIDs": {"string": [...]}}).
     */
    private static final java.util.Set<String> PLAIN_ITEMS = java.util.Set.of("string", "dateTime");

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
                if (Character.isUpperCase(key.charAt(0)) || PLAIN_ITEMS.contains(key)) out.append(xml(key, object.opt(key)));
            }
        } else if (value != null && value != JSONObject.NULL) {
            out.append(escape(String.valueOf(value)));
        }
        return out.append("</").append(name).append('>').toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}

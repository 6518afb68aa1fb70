// Stand-in server (see StandInServer): the patient's record that every answer is computed from, read
// from one plain JSON data file (users with their passwords, the patient, and each service's own part),
// and the tokens the server has issued. Writes change it in memory for the run.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Record {

    /** A token the server issued: whose it is, what it is for, and until when it holds. */
    public static final class Token {
        public final String value;
        public final String userName;
        public final String kind;
        public final long expiresAt;

        Token(String value, String userName, String kind, long expiresAt) {
            this.value = value;
            this.userName = userName;
            this.kind = kind;
            this.expiresAt = expiresAt;
        }
    }

    public final JSONObject root;
    private final Map<String, Token> tokens = new HashMap<>();

    private Record(JSONObject root) {
        this.root = root;
    }

    public static Record load(File dataFile) throws IOException {
        try {
            return new Record(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException(dataFile + ": " + e.getMessage(), e);
        }
    }

    /** A top-level object of the record, made empty when absent. */
    public synchronized JSONObject object(String name) {
        JSONObject value = root.optJSONObject(name);
        if (value == null) {
            value = new JSONObject();
            put(root, name, value);
        }
        return value;
    }

    /** A top-level list of the record, made empty when absent. */
    public synchronized JSONArray array(String name) {
        JSONArray value = root.optJSONArray(name);
        if (value == null) {
            value = new JSONArray();
            put(root, name, value);
        }
        return value;
    }

    /** The user with this user name (case aside), or null. */
    public synchronized JSONObject user(String userName) {
        return find(array("users"), "userName", userName);
    }

    /** The first object of the list whose field has the value (case aside), or null. */
    public static JSONObject find(JSONArray list, String field, String value) {
        if (value == null) return null;
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && value.equalsIgnoreCase(item.optString(field, null))) return item;
        }
        return null;
    }

    /** Issues a token of the kind for the user, good for the record's tokenLifetimeSeconds (an hour unless it says). */
    public synchronized Token issue(String userName, String kind) {
        long lifetime = root.optLong("tokenLifetimeSeconds", 3600);
        Token token = new Token(UUID.randomUUID().toString(), userName, kind, System.currentTimeMillis() + lifetime * 1000);
        tokens.put(token.value, token);
        return token;
    }

    /** The live token of this value (issued here, not revoked, not expired), or null. */
    public synchronized Token token(String value) {
        Token token = value == null ? null : tokens.get(value);
        return token == null || token.expiresAt <= System.currentTimeMillis() ? null : token;
    }

    /** The user a live token of any kind but "refresh" or "session" belongs to, or null. */
    public synchronized JSONObject userForToken(String value) {
        Token token = token(value);
        return token == null || token.kind.equals("refresh") || token.kind.equals("session") ? null : user(token.userName);
    }

    /** Keeps a live token for another tokenLifetimeSeconds from now (a session's keep-alive); false when it isn't live. */
    public synchronized boolean renew(String value) {
        Token token = token(value);
        if (token == null) return false;
        tokens.put(value, new Token(value, token.userName, token.kind, System.currentTimeMillis() + root.optLong("tokenLifetimeSeconds", 3600) * 1000));
        return true;
    }

    public synchronized void revoke(String value) {
        if (value != null) tokens.remove(value);
    }

    /** Moves the live tokens of a renamed user to the new user name. */
    public synchronized void rename(String from, String to) {
        tokens.replaceAll((value, token) -> token.userName.equalsIgnoreCase(from) ? new Token(value, to, token.kind, token.expiresAt) : token);
    }

    /** Revokes every token of the user. */
    public synchronized void revokeAll(String userName) {
        tokens.values().removeIf(token -> token.userName.equalsIgnoreCase(userName));
    }

    public static void put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

// Stand-in server (see StandInServer): one request as a handler reads it.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Request {
    public final String method;
    public final String path;
    public final byte[] bytes;
    private final Map<String, String> pathValues;
    private final Map<String, String> query;
    private final HttpExchange exchange;
    private final Record record;

    Request(HttpExchange exchange, Map<String, String> pathValues, Record record) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        this.pathValues = pathValues;
        this.query = fields(exchange.getRequestURI().getRawQuery());
        this.bytes = exchange.getRequestBody().readAllBytes();
        this.record = record;
    }

    /** A {name} of the route's template, decoded. */
    public String path(String name) {
        return pathValues.get(name);
    }

    /** A query parameter, or null. */
    public String query(String name) {
        return query.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String body() {
        return StandInServer.utf8(bytes);
    }

    /** The body as a JSON object (an empty one for an empty body). */
    public JSONObject json() throws JSONException {
        String text = body().trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    public JSONArray jsonArray() throws JSONException {
        return new JSONArray(body());
    }

    /** The body's form fields (application/x-www-form-urlencoded). */
    public Map<String, String> form() {
        return fields(body());
    }

    /** The credentials of the Authorization header, without their scheme ("Bearer ", the portal's "MyChart "); null when there are none. */
    public String bearer() {
        String value = header("Authorization");
        if (value == null || value.trim().isEmpty()) return null;
        value = value.trim();
        int space = value.indexOf(' ');
        return space < 0 ? value : value.substring(space + 1).trim();
    }

    /** The user whose live token the request carries, or null. */
    public JSONObject user() {
        return record.userForToken(bearer());
    }

    public Record record() {
        return record;
    }

    static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) fields.put(decode(pair), "");
            else fields.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return fields;
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}

// Stand-in server (see StandInServer): a handler's answer.
package server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** A JSON answer: the object's or array's text. */
    public static Reply json(int status, Object json) {
        return new Reply(status, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply json(Object json) {
        return json(200, json);
    }

    public static Reply xml(int status, String xml) {
        return new Reply(status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply xml(String xml) {
        return xml(200, xml);
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] bytes) {
        return new Reply(200, contentType, bytes);
    }

    public static Reply status(int status) {
        return new Reply(status, "text/plain", new byte[0]);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}

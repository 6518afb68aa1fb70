// Stand-in server (see StandInServer): the app's application service (ApplicationService): its string
// values, the texts, links and lists the screens ask for by key (the record's "stringValues": a text, a
// list of texts, or a list of {Key, Value} pairs), answered by one key or all texts at once.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

final class ApplicationHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/api/v2/application/string/value/{applicationId}/{key}", request -> {
            Object value = request.record().object("stringValues").opt(request.path("key"));
            if (value == null) return notFound(request.path("key"));
            return Reply.json(new JSONObject().put(request.path("key"), value));
        });
        server.route("GET", "/api/v2/application/string/values/{applicationId}/", request -> {
            Object value = request.record().object("stringValues").opt(String.valueOf(request.query("key")));
            if (!(value instanceof String)) return notFound(request.query("key"));
            return Reply.json(new JSONObject().put("Value", value));
        });
        server.route("GET", "/api/v2/application/string/values/{applicationId}", request -> {
            JSONObject values = request.record().object("stringValues");
            JSONArray texts = new JSONArray();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (values.opt(key) instanceof String) texts.put(new JSONObject().put("Key", key).put("Value", values.get(key)));
            }
            return Reply.json(texts);
        });
    }

    private static Reply notFound(String key) throws Exception {
        return Reply.json(404, new JSONObject().put("Message", "No value has the key " + key + "."));
    }
}

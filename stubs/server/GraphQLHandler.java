// Stand-in server (see StandInServer): the app's GraphQL gateway (GraphQLService). A query's root fields
// are answered from the record's "graphql" object, or by a resolver a service file registers for the
// field, and each answer keeps only the fields the query selects, as a GraphQL server does.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GraphQLHandler implements Service {

    /** Computes one root field's value for the signed-in user. */
    interface Resolver {
        Object resolve(Field field, JSONObject variables, JSONObject user, Record record) throws Exception;
    }

    /** A selected field: its name, its arguments' source text by name, and its own selection. */
    static final class Field {
        final String name;
        final Map<String, String> arguments = new LinkedHashMap<>();
        final List<Field> selection = new ArrayList<>();

        Field(String name) {
            this.name = name;
        }

        /** An argument's value: a literal without its quotes, or the variable it names. */
        Object argument(String argument, JSONObject variables) {
            String text = arguments.get(argument);
            if (text == null) return null;
            if (text.startsWith("$")) return variables.opt(text.substring(1));
            return text.startsWith("\"") ? text.substring(1, text.length() - 1) : text;
        }
    }

    private static final Map<String, Resolver> resolvers = new HashMap<>();

    static void resolver(String field, Resolver resolver) {
        synchronized (resolvers) {
            resolvers.put(field, resolver);
        }
    }

    @Override
    public void register(StandInServer server) {
        server.route("POST", "/patient-platform-experience-api", this::query);
    }

    private Reply query(Request request) throws Exception {
        JSONObject user = request.user();
        if (user == null) {
            return Reply.json(401, new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("message", "Unauthorized"))));
        }
        JSONObject body = request.json();
        JSONObject variables = body.optJSONObject("variables");
        if (variables == null) variables = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject stored = request.record().object("graphql");
        JSONArray errors = new JSONArray();
        for (Field field : parse(body.optString("query"))) {
            Resolver resolver;
            synchronized (resolvers) {
                resolver = resolvers.get(field.name);
            }
            Object value = resolver != null ? resolver.resolve(field, variables, user, request.record()) : stored.opt(field.name);
            // The gateway's root fields are non-null: one without a value is answered with an error, as GraphQL does.
            if (value == null || value == JSONObject.NULL) errors.put(new JSONObject().put("message", "Cannot return null for non-null field " + field.name));
            data.put(field.name, select(value, field.selection));
        }
        return Reply.json(errors.length() == 0 ? new JSONObject().put("data", data) : new JSONObject().put("data", JSONObject.NULL).put("errors", errors));
    }

    /** The value with only the selected fields (all of it when nothing is selected). */
    static Object select(Object value, List<Field> selection) throws Exception {
        if (value == null || value == JSONObject.NULL) return JSONObject.NULL;
        if (selection.isEmpty()) return value;
        if (value instanceof JSONArray) {
            JSONArray list = (JSONArray) value;
            JSONArray out = new JSONArray();
            for (int i = 0; i < list.length(); i++) out.put(select(list.get(i), selection));
            return out;
        }
        if (!(value instanceof JSONObject)) return value;
        JSONObject object = (JSONObject) value;
        JSONObject out = new JSONObject();
        for (Field field : selection) {
            // __typename is dropped when the stored object lacks it, unlike GraphQL, which always
            // answers it with the object's type name.
            if (field.name.equals("__typename") && !object.has(field.name)) continue;
            out.put(field.name, select(object.opt(field.name), field.selection));
        }
        return out;
    }

    /** The root fields of a query document (an operation's name and variable definitions are passed over). */
    static List<Field> parse(String query) {
        Parser parser = new Parser(query);
        parser.skipSpace();
        if (parser.peek() != '{') {
            parser.name();
            parser.skipSpace();
            if (parser.peek() != '{' && parser.peek() != '(') parser.name();
            parser.skipSpace();
            if (parser.peek() == '(') parser.balanced('(', ')');
        }
        return parser.selection();
    }

    private static final class Parser {
        private final String text;
        private int at;

        Parser(String text) {
            this.text = text;
        }

        char peek() {
            return at < text.length() ? text.charAt(at) : 0;
        }

        void skipSpace() {
            while (at < text.length() && (Character.isWhitespace(text.charAt(at)) || text.charAt(at) == ',')) at++;
        }

        String name() {
            skipSpace();
            int start = at;
            while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '_' || text.charAt(at) == '$')) at++;
            return text.substring(start, at);
        }

        /** The text between an opening character and its closing one, which are consumed. */
        String balanced(char open, char close) {
            int depth = 0;
            int start = at + 1;
            boolean quoted = false;
            for (; at < text.length(); at++) {
                char c = text.charAt(at);
                if (c == '"' && text.charAt(at - 1) != '\\') quoted = !quoted;
                if (quoted) continue;
                if (c == open) depth++;
                if (c == close && --depth == 0) return text.substring(start, at++);
            }
            throw new IllegalArgumentException("unbalanced " + open + " in query");
        }

        List<Field> selection() {
            List<Field> fields = new ArrayList<>();
            skipSpace();
            if (peek() != '{') return fields;
            at++;
            while (true) {
                skipSpace();
                if (peek() == '}') {
                    at++;
                    return fields;
                }
                if (peek() == 0) throw new IllegalArgumentException("unclosed selection in query");
                if (text.startsWith("...", at)) {
                    at += 3;
                    String on = name();
                    // A named fragment spread (...Name) has no braces after its name, so selection
                    // below gives nothing and its fields are left out, unlike GraphQL, which
                    // expands the fragment; an inline fragment's type condition is read but
                    // ignored, so its fields are taken whatever the object's type.
                    if (on.equals("on")) name();
                    fields.addAll(selection());
                    continue;
                }
                String name = name();
                skipSpace();
                if (peek() == ':') {
                    at++;
                    // The alias before the colon is dropped and the field keeps its own name, so
                    // the answer is keyed by the field's name, unlike GraphQL, which keys it by
                    // the alias.
                    name = name();
                    skipSpace();
                }
                Field field = new Field(name);
                if (peek() == '(') arguments(field, balanced('(', ')'));
                field.selection.addAll(selection());
                fields.add(field);
            }
        }

        private static void arguments(Field field, String source) {
            Parser parser = new Parser(source);
            while (true) {
                String name = parser.name();
                if (name.isEmpty()) return;
                parser.skipSpace();
                parser.at++;
                parser.skipSpace();
                int start = parser.at;
                char c = parser.peek();
                if (c == '"') {
                    parser.at++;
                    while (parser.peek() != '"' && parser.peek() != 0) parser.at += parser.peek() == '\\' ? 2 : 1;
                    parser.at++;
                } else if (c == '{' || c == '[') {
                    parser.balanced(c, c == '{' ? '}' : ']');
                } else {
                    while (parser.at < source.length() && !Character.isWhitespace(source.charAt(parser.at)) && source.charAt(parser.at) != ',') parser.at++;
                }
                field.arguments.put(name, source.substring(start, parser.at).trim());
                parser.skipSpace();
            }
        }
    }
}

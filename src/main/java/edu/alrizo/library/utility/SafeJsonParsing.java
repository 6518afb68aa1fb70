package edu.alrizo.library.utility;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads JSON values without failing on nulls or unexpected kinds of value: a JSON null is
 * consumed and gives the empty value.
 */
public final class SafeJsonParsing {

    private SafeJsonParsing() {
    }

    /**
     * The next value as text: strings and numbers as written, booleans as "true" or "false"; a
     * JSON null, object or array is consumed and gives "".
     */
    public static String safeFieldString(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        switch (token) {
            case STRING:
            case NUMBER:
                return reader.nextString();
            case BOOLEAN:
                return String.valueOf(reader.nextBoolean());
            case NULL:
                reader.nextNull();
                return "";
            default:
                reader.skipValue();
                return "";
        }
    }

    /**
     * Null for null or empty text and for text the format does not parse.
     */
    public static Date safeFieldDate(String value, SimpleDateFormat format) {
        return safeFieldDate(value, format, false);
    }

    /**
     * With utc true the text is read as UTC time, whatever zone the format had.
     */
    public static Date safeFieldDate(String value, SimpleDateFormat format, boolean utc) {
        return DateTime.convertStringToDate(value, format, utc);
    }

    /**
     * Each element of a JSON array read by a new instance of the class; a JSON null gives an empty
     * list.
     */
    @SuppressWarnings("unchecked")
    public static <T extends JsonObject> List<T> parseJsonObjectArray(Class<T> type, JsonReader reader) throws Exception {
        List<T> list = new ArrayList<>();
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return list;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            list.add((T) type.newInstance().getObject(reader));
        }
        reader.endArray();
        return list;
    }

    /**
     * The elements of a JSON array of strings, each read by safeFieldString; a JSON null gives an
     * empty list.
     */
    public static List<String> parseStringArray(JsonReader reader) throws IOException {
        List<String> list = new ArrayList<>();
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return list;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(safeFieldString(reader));
        }
        reader.endArray();
        return list;
    }
}

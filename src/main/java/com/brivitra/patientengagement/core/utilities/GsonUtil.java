package com.brivitra.patientengagement.core.utilities;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.model.AdjustedLocalDate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for working with Gson.
 */
public class GsonUtil {

    /**
     * Both Date adapters are registered on the same builder; Gson keeps the deserializer and the
     * serializer separately, so the second registration does not replace the first.
     */
    private static GsonBuilder getBuilder() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        builder.registerTypeAdapter(Date.class, new DateSerializer());
        builder.registerTypeAdapter(AdjustedLocalDate.class, new AdjustedLocalDateDeserializer());
        builder.disableHtmlEscaping();
        return builder;
    }

    /**
     * @return A Gson instance with the custom date adapters registered and HTML escaping disabled
     */
    public static Gson getGson() {
        // A new Gson is built on every call; callers who parse in loops pay for building the
        // builder each time.
        return getBuilder().create();
    }

    /**
     * Given a type which implements the IGsonTypeAdapter interface, an instance of it is created and its
     * modifyBuilder method adds its customizations onto the returned Gson instance.
     * Falls back to the default Gson instance otherwise.
     */
    public static Gson getGson(Class<?> type) {
        // Types that do not implement IGsonTypeAdapter get the default instance, with no
        // reflection involved.
        if (!IGsonTypeAdapter.class.isAssignableFrom(type)) {
            return getGson();
        }

        // The type needs an accessible no-argument constructor. Any failure to create it, or any
        // exception thrown by modifyBuilder, is rethrown as an unchecked exception.
        try {
            GsonBuilder builder = getBuilder();
            ((IGsonTypeAdapter) type.getDeclaredConstructor().newInstance()).modifyBuilder(builder);
            return builder.create();
        } catch (Exception e) {
            throw new IllegalStateException("Unable to customize Gson for " + type.getName(), e);
        }
    }

    /**
     * Translates and attempts to parse a date into a JDK date type given a JsonElement.
     * Accepts either a literal of the format /Date(696968030000+0300)/ or an ISO 8601 date
     * of the format yyyy-MM-dd'T'HH:mm:ssZ. Any time zone offset in the literal is ignored.
     *
     * @param jsonElement Parsed (not a string) object containing a Date json object.
     * @return the Java date for the Date object in the JsonElement.
     * @throws JsonParseException if the ISO 8601 format can't be parsed
     */
    @NonNull
    public static Date parseDate(@NonNull JsonElement jsonElement) {
        return getDateFromJsonElement(jsonElement);
    }

    /**
     * Translates and attempts to parse a date into a Date type given a JsonElement.
     * Accepts either a literal of the format /Date(696968030000+0300)/ or an ISO 8601 date
     * of the format yyyy-MM-dd'T'HH:mm:ssZ.
     *
     * @param jsonElement      Parsed (not a string) object containing a Date json object.
     * @param resolveTimeZones True if the time zone offset of a /Date(...)/ literal should be applied.
     * @return the Java date for the Date object in the JsonElement.
     * @throws JsonParseException if the ISO 8601 format can't be parsed
     */
    @NonNull
    public static Date parseDateWithOffset(@NonNull JsonElement jsonElement, boolean resolveTimeZones) {
        return getDateFromJsonElement(jsonElement, resolveTimeZones);
    }

    /**
     * Parses the date in the JsonElement without resolving time zone offsets.
     *
     * @param jsonElement Parsed (not a string) object containing a Date json object.
     * @return the Java date for the Date object in the JsonElement.
     * @throws JsonParseException if the ISO 8601 format can't be parsed
     */
    @NonNull
    private static Date getDateFromJsonElement(@NonNull JsonElement jsonElement) {
        return getDateFromJsonElement(jsonElement, false);
    }

    /**
     * Parses either a /Date(millis[+-hhmm])/ literal or an ISO 8601 date of the format
     * yyyy-MM-dd'T'HH:mm:ssZ.
     *
     * @param jsonElement      Parsed (not a string) object containing a Date json object.
     * @param resolveTimeZones True if the time zone offset of a /Date(...)/ literal should be applied.
     * @return the Java date for the Date object in the JsonElement.
     * @throws JsonParseException if the ISO 8601 format can't be parsed
     */
    @NonNull
    private static Date getDateFromJsonElement(@NonNull JsonElement jsonElement, boolean resolveTimeZones) {
        // The optional \\ on each side accepts the escaped form \/Date(...)\/ as well. Group 1
        // holds the signed millis, group 4 the signed offset hours and group 5 the offset minutes.
        // For example, "/Date(696968030000+0300)/" gives 696968030000, "+03" and "00".
        Pattern pattern = Pattern.compile("\\\\?/Date\\((([+-])?\\d+)(([+-]\\d{2})(\\d{2}))?\\)\\\\?/");
        // A JsonObject or JsonArray input makes getAsJsonPrimitive throw here, before any parsing
        // starts.
        Matcher matcher = pattern.matcher(jsonElement.getAsJsonPrimitive().getAsString());

        long time;
        if (matcher.matches()) {
            // replaceAll on a full match returns only the group 1 text, so this yields the millis
            // digits together with any sign.
            time = Long.valueOf(matcher.replaceAll("$1"));

            // Only Date strings of format "/Date(696968030000+0300)/" support time zone offset parsing at this time.
            if (resolveTimeZones) {
                // Adjust time to timezone offset referenced in this literal
                String offsetHours = matcher.replaceAll("$4");
                // When the literal has no offset, these groups did not take part in the match and
                // are replaced with empty strings, so the isEmpty checks below skip the
                // adjustment.
                String offsetMinutes = matcher.replaceAll("$5");
                if (offsetHours != null && offsetMinutes != null && !offsetHours.isEmpty() && !offsetMinutes.isEmpty()) {
                    int hrsInt = Integer.parseInt(offsetHours);
                    int minsInt = Integer.parseInt(offsetMinutes);
                    // The sign of the hours is carried over to the minutes. For example, "+0330"
                    // gives (3*3600 + 30*60)*1000 = 12,600,000 ms and "-0330" gives -12,600,000.
                    // An offset of "-0030" parses to 0 hours, so its minutes count as positive.
                    int offset = (hrsInt * 60 * 60 + (hrsInt < 0 ? minsInt * -1 : minsInt) * 60) * 1000;
                    TimeZone tz = Calendar.getInstance().getTimeZone();
                    // Adds the literal's offset and takes away the device zone's offset at that
                    // instant. For example, with +0300 on a UTC+1 device, the time moves forward
                    // by 2 hours.
                    time = time + offset - tz.getOffset(time);
                }
            }
        } else {
            // Fall back to the ISO 8601 format with a numeric time zone offset
            DateFormat iso8601DateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

            try {
                // The Z pattern letter accepts only numeric offsets such as +0000. A literal "Z"
                // suffix fails and becomes a JsonParseException.
                return iso8601DateFormat2.parse(jsonElement.getAsString());
            } catch (ParseException e) {
                throw new JsonParseException(e);
            }
        }
        return new Date(time);
    }

    /**
     * This interface is used by classes needing to customize their own GSON builders
     */
    public interface IGsonTypeAdapter {

        /**
         * Adds customizations to the builder.
         *
         * @param builder The current builder that can be customized.
         */
        void modifyBuilder(@NonNull GsonBuilder builder);
    }

    /**
     * This backs parseDate, so time zone offsets in /Date(...)/ literals are ignored when plain
     * Date fields are read.
     */
    private static class DateDeserializer implements JsonDeserializer<Date> {

        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseDate(json);
        }
    }

    private static class DateSerializer implements JsonSerializer<Date> {

        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // Always writes the /Date(millis)/ form with no offset. Reading it back through
            // parseDate gives the same instant.
            return new JsonPrimitive(String.format("/Date(%s)/", src.getTime()));
        }
    }

    /**
     * Unlike plain Date fields, the offset in the literal is applied here before the
     * AdjustedLocalDate is built.
     */
    private static class AdjustedLocalDateDeserializer implements JsonDeserializer<AdjustedLocalDate> {

        @Override
        public AdjustedLocalDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Date theDate = parseDateWithOffset(json, true);
            return new AdjustedLocalDate(theDate);
        }
    }

    /**
     * Adapter which allows serializing and deserializing a Map<Key,Value> object into a json array
     * rather than the default where keys must be strings
     */
    public static class ListToMapAdapter<K, V> implements JsonDeserializer<Map<K, V>>, JsonSerializer<Map<K, V>> {

        /**
         * Subclasses can override these names to read and write entries keyed by other property
         * names.
         */
        public String getKeyName() {
            return "Key";
        }

        public String getValueName() {
            return "Value";
        }

        @Override
        public Map<K, V> deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            // Keys and values go through a fresh default Gson rather than the context, so adapters
            // registered on the outer Gson are not used for them.
            Gson gson = getGson();

            // Any input other than an array, including JSON null, yields null rather than an empty
            // map.
            if (element instanceof JsonArray) {
                Map<K, V> returnMap = new HashMap<>();
                JsonArray jsonArray = (JsonArray) element;
                for (JsonElement jsonElement : jsonArray) {
                    if (jsonElement instanceof JsonObject) {
                        JsonObject jsonObject = (JsonObject) jsonElement;
                        JsonElement key = jsonObject.get(getKeyName());
                        JsonElement value = jsonObject.get(getValueName());
                        // Entries with a missing key or value are skipped. On duplicate keys, the
                        // last entry wins.
                        if (key != null && value != null) {
                            // This assumes the declared field type is parameterized, for example
                            // Map<String, Integer>. A raw Map type fails this cast.
                            Type keyType = ((ParameterizedType) type).getActualTypeArguments()[0];
                            Type valueType = ((ParameterizedType) type).getActualTypeArguments()[1];
                            returnMap.put(gson.fromJson(key, keyType), gson.fromJson(value, valueType));
                        }
                    }
                }

                return returnMap;
            }

            return null;
        }

        @Override
        public JsonElement serialize(Map<K, V> src, Type type, JsonSerializationContext context) {
            JsonArray array = new JsonArray();

            Gson gson = getGson();

            // A null map serializes as an empty array, not as JSON null.
            if (src != null) {
                for (K key : src.keySet()) {
                    V value = src.get(key);
                    JsonObject object = new JsonObject();
                    object.add(getKeyName(), gson.toJsonTree(key));
                    object.add(getValueName(), gson.toJsonTree(value));
                    array.add(object);
                }
            }

            return array;
        }
    }

    /**
     * Missing or blank strings become Color.TRANSPARENT, so a color field never deserializes to
     * null through this adapter.
     */
    public static class ColorJsonAdapter implements JsonDeserializer<Integer> {

        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String value = json.getAsString();
            return parseColorForUnitTest(value);
        }

        // Fallback parser for #RRGGBB and #AARRGGBB color strings.
        private static int copyOfColor_parseColor(@NonNull String colorString) {
            if (colorString.charAt(0) == '#') {
                // Use a long to avoid rollovers on #ffXXXXXX
                long color = Long.parseLong(colorString.substring(1), 16);
                // Seven characters means #RRGGBB, and full opacity is then forced in the alpha
                // byte. Nine characters means #AARRGGBB and is kept as given. Any other length is
                // rejected.
                if (colorString.length() == 7) {
                    // Set the alpha value
                    color |= 0x00000000ff000000;
                } else if (colorString.length() != 9) {
                    throw new IllegalArgumentException("Unknown color");
                }
                // Narrowing keeps the low 32 bits. For example, #FFFF0000 becomes 0xFFFF0000,
                // which is a negative int.
                return (int) color;
            }
            throw new IllegalArgumentException("Unknown color");
        }

        @ColorInt
        public static int parseColorForUnitTest(String value) {
            if (StringUtils.isNullOrWhiteSpace(value)) {
                return Color.TRANSPARENT;
            }
            try {
                // This is tried first. When it throws a RuntimeException, for example under unit
                // tests where the framework method is not available, the local parser is used
                // instead.
                return Color.parseColor(value);
            } catch (Exception e) {
                if (e instanceof RuntimeException) {
                    return copyOfColor_parseColor(value);
                } else {
                    throw e;
                }
            }
        }
    }
}

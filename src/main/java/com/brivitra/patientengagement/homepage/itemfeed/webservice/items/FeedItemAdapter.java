/*
 * Chooses the concrete FeedItem subclass for each JSON object during Gson deserialization. It
 * handles only the FeedItem type and reads the whole object into a tree. It then strips the __type
 * and DefaultType keys and tries three classes in order: the class named by __type, the one named
 * by DefaultType, and finally plain FeedItem. Each name is looked up as a simple class name in
 * FeedItem's package, and its adapter is fetched through getDelegateAdapter, which skips this
 * factory so reading does not recurse. Writing produces no output.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/** Type adapter for feed items which handles feed items with no __type and feed items with unknown or invalid __type. */
public class FeedItemAdapter implements TypeAdapterFactory {
    private static final String TYPE_FIELD_NAME = "__type";
    private static final String DEFAULT_TYPE_FIELD_NAME = "DefaultType";

    public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
        // Returning null tells Gson this factory does not handle the type, so any other type,
        // including each subclass, goes to Gson's other adapters.
        if (type.getRawType() != FeedItem.class) {
            return null;
        }

        // Wrapped in nullSafe below, so a JSON null becomes a null item without reaching read.
        return new TypeAdapter<R>() {
            @Override
            public void write(JsonWriter out, R value) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public R read(JsonReader in) {
                JsonElement tree = Streams.parse(in);
                // The keys are removed before delegating so they are not mapped onto fields;
                // getAsJsonObject throws if the element is not a JSON object.
                JsonElement labelJsonElement = tree.getAsJsonObject().remove(TYPE_FIELD_NAME);
                JsonElement defaultTypeJsonElement = tree.getAsJsonObject().remove(DEFAULT_TYPE_FIELD_NAME);
                // A JSON null counts as absent, giving the same fallback as a missing key.
                String typeLabel = labelJsonElement == null || labelJsonElement.isJsonNull() ? null : labelJsonElement.getAsString();
                String defaultTypeLabel = defaultTypeJsonElement == null || defaultTypeJsonElement.isJsonNull() ? null : defaultTypeJsonElement.getAsString();
                TypeAdapter<R> toUse = null;
                if (!StringUtils.isNullOrWhiteSpace(typeLabel)) {
                    // Only the text before the first colon names the class:
                    // "MessageFeedItem:extra" resolves to MessageFeedItem in this package. A label
                    // made only of colons splits to an empty array, which the length check skips.
                    String[] typeSplit = typeLabel.split(":");
                    if (typeSplit.length > 0) {
                        String className = typeSplit[0];
                        try {
                            Class<?> cls = Class.forName(FeedItem.class.getPackage().getName() + "." + className);
                            // Passing this factory as the skip point returns the next adapter for
                            // the class, not this one.
                            toUse = (TypeAdapter<R>) gson.getDelegateAdapter(FeedItemAdapter.this, TypeToken.get(cls));
                        } catch (ClassNotFoundException e) {
                            // Unknown type, fall back to the default type
                        }

                    }
                }

                // DefaultType is tried only when __type was missing or blank, or named no class
                // that could be found.
                if (toUse == null && !StringUtils.isNullOrWhiteSpace(defaultTypeLabel)) {
                    try {
                        Class<?> cls = Class.forName(FeedItem.class.getPackage().getName() + "." + defaultTypeLabel);
                        toUse = (TypeAdapter<R>) gson.getDelegateAdapter(FeedItemAdapter.this, TypeToken.get(cls));
                    } catch (ClassNotFoundException e) {
                        // Ignore if default type absent or not found
                    }
                }

                if (toUse == null) {
                    // Last resort: Gson's next adapter for FeedItem builds a plain FeedItem from
                    // the remaining keys.
                    toUse = (TypeAdapter<R>) gson.getDelegateAdapter(FeedItemAdapter.this, TypeToken.get(FeedItem.class));
                }

                return toUse.fromJsonTree(tree);
            }
        }.nullSafe();
    }
}

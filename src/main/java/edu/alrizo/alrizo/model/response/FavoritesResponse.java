/*
 * Reads a JSON object reply, turning its "Favorites" array into a list of package items and its
 * "Message" string into the unavailable reason while skipping unknown keys. The field is named
 * packageItems though the JSON key is "Favorites". Non-object top-level values are skipped and
 * yield an empty response.
 */
package edu.alrizo.alrizo.model.response;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.daily.PackageItem;

import java.io.Serializable;
import java.util.List;

public class FavoritesResponse extends MobileResponse<FavoritesResponse> implements Serializable {
    public List<PackageItem> packageItems;

    @Override
    public FavoritesResponse parseJson(JsonReader jsonReader) {
        FavoritesResponse mobileResponse = new FavoritesResponse();
        try {
            if (jsonReader.peek() != JsonToken.NULL && jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                jsonReader.beginObject();
                // The loop runs until the closing brace, so key order in the reply does not
                // matter, but a repeated "Favorites" key replaces the earlier list.
                while (jsonReader.hasNext()) {
                    switch (jsonReader.peek() != JsonToken.NULL ? jsonReader.nextName() : "") {
                        case "Favorites":
                            mobileResponse.setPackageItems(SafeJsonParsing.parseJsonObjectArray(PackageItem.class, jsonReader));
                            break;
                        case "Message":
                            mobileResponse.setUnavailableReason(SafeJsonParsing.safeFieldString(jsonReader));
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                }

                jsonReader.endObject();
            } else {
                jsonReader.skipValue();
            }
        } catch (Exception e) {
            mobileResponse.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }
        return mobileResponse;
    }

    public List<PackageItem> getPackageItems() {
        return packageItems;
    }

    public void setPackageItems(List<PackageItem> packageItems) {
        this.packageItems = packageItems;
    }
}

/*
 * Reads a JSON object reply whose "Content" value is parsed by Content's own getObject and whose
 * "Message" value becomes the unavailable reason; all other keys are skipped. It leaves leniency
 * unchanged, and a non-object reply gives an empty response.
 */
package edu.alrizo.alrizo.model.response;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.daily.Content;

import java.io.Serializable;

public class ContentResponse extends MobileResponse<ContentResponse> implements Serializable {
    public Content content;

    @Override
    public ContentResponse parseJson(JsonReader jsonReader) {
        ContentResponse mobileResponse = new ContentResponse();
        try {
            // Anything other than an opening brace, including null, is consumed by skipValue in
            // the else branch, so the reader still advances past it.
            if (jsonReader.peek() != JsonToken.NULL && jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    switch (jsonReader.peek() != JsonToken.NULL ? jsonReader.nextName() : "") {
                        case "Content":
                            mobileResponse.setContent(new Content().getObject(jsonReader));
                            break;
                        // A "Message" key can arrive alongside "Content"; both are stored, so a
                        // set reason does not imply that content is null.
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

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }
}

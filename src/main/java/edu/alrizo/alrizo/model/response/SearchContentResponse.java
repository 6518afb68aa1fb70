/*
 * Reads a search reply whose whole top-level value is one content object, parsed leniently by
 * Content's getObject, whereas the package's ContentResponse expects it under a "Content" key.
 */
package edu.alrizo.alrizo.model.response;

import android.util.JsonReader;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.model.daily.Content;

import java.io.Serializable;

public class SearchContentResponse extends MobileResponse<SearchContentResponse> implements Serializable {
    public Content content;

    @Override
    public SearchContentResponse parseJson(JsonReader jsonReader) {
        SearchContentResponse mobileResponse = new SearchContentResponse();
        try {
            jsonReader.setLenient(true);
            mobileResponse.setContent(new Content().getObject(jsonReader));
        } catch (Exception e) {
            // On failure content stays null and only the exception message is left.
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

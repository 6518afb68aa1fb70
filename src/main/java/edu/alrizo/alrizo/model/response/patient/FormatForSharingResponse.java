/*
 * Wraps the result of PrintResponse parsing in a FormatForSharingResponse, so the shared fields
 * are parsed once and the returned object has this subtype.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.JsonReader;

public class FormatForSharingResponse extends PrintResponse {

    public FormatForSharingResponse() {}

    /**
     * Takes over the five properties read from the given response.
     */
    public FormatForSharingResponse(PrintResponse printResponse) {
        setContentBytes(printResponse.getContentBytes());
        setContent(printResponse.getContent());
        setType(printResponse.getType());
        setMimeType(printResponse.getMimeType());
        setUnavailableReason(printResponse.getUnavailableReason());
    }

    @Override
    public PrintResponse parseJson(JsonReader reader) {
        PrintResponse printResponse = super.parseJson(reader);
        return new FormatForSharingResponse(printResponse);
    }
}

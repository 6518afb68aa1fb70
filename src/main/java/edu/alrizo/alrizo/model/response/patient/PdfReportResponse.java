/*
 * Parses a PDF report JSON object into a FormatForSharingResponse. The Base64 "Content" field is
 * decoded into bytes and a String, and the type and MIME type are fixed to PDF. The object built
 * and returned is a FormatForSharingResponse, not a PdfReportResponse.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.utility.SafeJsonParsing;

public class PdfReportResponse extends FormatForSharingResponse {

    @Override
    public FormatForSharingResponse parseJson(JsonReader reader) {
        // A new parent-type instance is filled; the receiver stays unchanged.
        FormatForSharingResponse printResponse = new FormatForSharingResponse();
        try {
            if(reader.peek() != JsonToken.NULL) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = ((reader.peek() != JsonToken.NULL) ? reader.nextName() : "");
                    switch (name) {
                        // Only this case sets type and MIME type, so without "Content" they keep
                        // the defaults of FormatForSharingResponse.
                        case "Content":
                            printResponse.setContentBytes(Base64.decode(SafeJsonParsing.safeFieldString(reader), 0));
                            printResponse.setContent(new String(printResponse.getContentBytes()));
                            printResponse.setType("PDF");
                            printResponse.setMimeType("APPLICATION/PDF");
                            break;
                        case "UnavailableReason":
                        case "Message":
                            printResponse.setUnavailableReason(SafeJsonParsing.safeFieldString(reader));
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
            } else {
                reader.skipValue();
            }
        } catch(Exception e) {
            e.printStackTrace();
            // The fixed text "ERROR" overwrites any reason read earlier, and the exception message
            // is only printed.
            printResponse.setUnavailableReason("ERROR");
        }
        return printResponse;
    }
}

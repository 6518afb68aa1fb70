/*
 * Reads a Bedside JSON envelope one property at a time with a streaming JsonReader and hands only
 * the "Response" member to Gson, for the type given through the constructor or setResponseType.
 * The other envelope fields are consumed and dropped. An "ErrorMessage" string is remembered and
 * checked only after the whole object has been read, so a reply that has both an error and a
 * Response throws rather than returning the parsed value. I/O and JSON syntax failures are
 * reported as ResponseParsingError.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;

/**
 * Bedside Json web server response processor object, unwraps Bedside responses and deserializes
 * the inner 'Response' object.
 *
 * @param <T> The type of the inner response object that this processor will generate.
 */
public class BedsideJsonResponseProcessor<T> implements IWebResponseProcessor<T> {
    /**
     * Target class for the "Response" member; when it is null, that member is skipped and
     * getResponse returns null.
     */
    private Class<T> _type;

    public BedsideJsonResponseProcessor(final Class<T> type){
        setResponseType(type);
    }

    @Override
    public void setResponseType(final Class<T> type) {
        _type = type;
    }

    @Override
    public String getMimeType() {
        return "application/json";
    }

    @Override
    public T getResponse(InputStream response, Map<String, List<String>> responseHeaders) throws WebServiceFailedException {
        // Declared outside the try so the finally block can close it on every exit path, including
        // parse failures.
        JsonReader reader = null;
        // Stays null when the envelope has no "Response" member or its value is JSON null.
        T ret = null;
        try {
            Gson gson = GsonUtil.getGson();
            Reader baseReader = new BufferedReader(new InputStreamReader(response));
            reader = new JsonReader(baseReader);
            // Only a non-null string value is stored, so {"ErrorMessage":null} leaves this null
            // and counts as success.
            String errorMessage = null;
            /*We need to unwrap the response json wrapper*/
            reader.beginObject();
            // iterate through the response json
            while (reader.hasNext()) {
                // if we hit a property that matches any properties we want to track,
                // parse it appropriately, otherwise just move to the next value
                switch (reader.nextName()) {
                    // These message fields must still be consumed so the reader can move on to the
                    // next name; their values are read and discarded.
                    case "PatientFriendlyMessage":
                        if (reader.peek() != JsonToken.NULL) {
                            reader.nextString();
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "PatientFriendlyMessageStringId":
                        if (reader.peek() != JsonToken.NULL) {
                            reader.nextString();
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "ErrorMessage":
                        if (reader.peek() != JsonToken.NULL) {
                            errorMessage = reader.nextString();
                        } else {
                            reader.skipValue();
                        }
                        break;
                    // Gson reads the nested value straight from the same reader and leaves it at
                    // the next sibling name, so the loop can continue.
                    case "Response":
                        if(_type != null) {
                            if (reader.peek() != JsonToken.NULL) {
                                ret = gson.fromJson(reader, _type);
                            } else {
                                reader.skipValue();
                            }
                            break;
                        } else{
                            // If _type is null, we don't
                            // care about the parsed response
                            reader.skipValue();
                            break;
                        }

                    case "StackTrace":
                        if (reader.peek() != JsonToken.NULL) {
                            reader.nextString();
                        } else {
                            reader.skipValue();
                        }
                        break;
                    // Any other name, matched case-sensitively, has its whole value skipped,
                    // nested objects included.
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Example: {"ErrorMessage":"Timeout","Response":{...}} parses the Response first and
            // then throws WebServerError carrying "Timeout".
            if (errorMessage != null) {
                // the server reported an error, signal the framework
                throw new WebServiceFailedException(WebServiceExceptionType.WebServerError, errorMessage);
            }
        } catch (IOException | JsonSyntaxException | JsonIOException e) {
            throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, e);
        } finally {
            // Runs on every exit, both after the close above and after an exception.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when no Response was parsed; a stored ErrorMessage throws before this line is
        // reached.
        return ret; 
    }
}

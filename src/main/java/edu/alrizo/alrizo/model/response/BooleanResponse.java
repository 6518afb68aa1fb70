/*
 * Reads a reply that is a bare JSON boolean and records a false value as a failure with a fixed
 * reason.
 */
package edu.alrizo.alrizo.model.response;

import android.util.JsonReader;

import edu.alrizo.library.model.response.MobileResponse;

public class BooleanResponse extends MobileResponse<BooleanResponse> {
    public boolean successful;

    @Override
    public BooleanResponse parseJson(JsonReader jsonReader) {
        BooleanResponse mobileResponse = new BooleanResponse();
        try {
            jsonReader.setLenient(true);
            mobileResponse.setSuccessful(jsonReader.nextBoolean());
            // A false reply and a parse error both leave successful false; only the reason
            // differs, "ERROR" here versus the exception message below.
            if (!mobileResponse.isSuccessful()) {
                mobileResponse.setUnavailableReason("ERROR");
            }
        } catch (Exception e) {
            mobileResponse.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }
        return mobileResponse;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}

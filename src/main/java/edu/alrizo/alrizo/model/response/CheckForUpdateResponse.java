/*
 * Reads an update-check reply by handing the whole JSON value to CheckForUpdateInfo's own
 * getObject reader in lenient mode, and returns it in a new response.
 */
package edu.alrizo.alrizo.model.response;

import android.util.JsonReader;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.model.CheckForUpdateInfo;

public class CheckForUpdateResponse extends MobileResponse<CheckForUpdateResponse> {
    public CheckForUpdateInfo checkForUpdateInfo;

    @Override
    public CheckForUpdateResponse parseJson(JsonReader jsonReader) {
        CheckForUpdateResponse mobileResponse = new CheckForUpdateResponse();
        try {
            jsonReader.setLenient(true);
            mobileResponse.setCheckForUpdateInfo(new CheckForUpdateInfo().getObject(jsonReader));
        } catch (Exception e) {
            // If reading fails, checkForUpdateInfo stays null and the exception message becomes
            // the unavailable reason, so callers should test that field before using the info.
            mobileResponse.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }
        return mobileResponse;
    }

    public CheckForUpdateInfo getCheckForUpdateInfo() {
        return checkForUpdateInfo;
    }

    public void setCheckForUpdateInfo(CheckForUpdateInfo checkForUpdateInfo) {
        this.checkForUpdateInfo = checkForUpdateInfo;
    }
}

/*
 * Declares three no-argument callbacks, named for a download's failure, a No click and success.
 */
package com.brivitra.patientengagement.core.utilities.file;

public interface IOnDownloadFileListener {
    void onFailure();
    void onNoClicked();
    void onSuccess();
}

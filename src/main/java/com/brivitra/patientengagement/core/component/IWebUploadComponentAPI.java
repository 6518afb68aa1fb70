package com.brivitra.patientengagement.core.component;

import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * Web Upload specific components for API calls
 */
public interface IWebUploadComponentAPI extends IComponentAPI {
    /**
     * Lets an external component handle the user's choice of how to upload content.
     * @param activity the parent activity
     * @param fileChooserCallback the callback for the file chooser
     * @param intentAcceptTypes the accepted MIME types
     *
     * @return a boolean specifying if an external component was able to handle the choice.
     */
    boolean handleCapture(@Nullable FragmentActivity activity, @Nullable ValueCallback<Uri[]> fileChooserCallback, @Nullable String[] intentAcceptTypes);
}

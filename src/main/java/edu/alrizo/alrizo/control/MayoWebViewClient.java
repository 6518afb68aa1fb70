/*
 * Web view client that, on a Safe Browsing hit, tells the WebView to go back to safety and send a
 * threat report.
 */
package edu.alrizo.alrizo.control;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.webkit.SafeBrowsingResponseCompat;
import androidx.webkit.WebViewClientCompat;
import androidx.webkit.WebViewFeature;

public class MayoWebViewClient extends WebViewClientCompat {

    @Override
    public void onSafeBrowsingHit(@NonNull WebView view,
                                  @NonNull WebResourceRequest request,
                                  int threatType,
                                  @NonNull SafeBrowsingResponseCompat callback) {
        // Without this feature, the method returns without using the callback.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_RESPONSE_BACK_TO_SAFETY)) {
            callback.backToSafety(true);
        }
    }

}

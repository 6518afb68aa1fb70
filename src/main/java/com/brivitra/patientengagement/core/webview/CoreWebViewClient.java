/*
 * Turns the two WebView callbacks this class overrides into fixed outcomes. When the renderer ends
 * without a crash, the view is torn down and the loss is reported as handled. When it crashes, the
 * app fails loudly with the client and page URL in the message. Favicon fetches are answered
 * locally without calling the default request handling.
 */
package com.brivitra.patientengagement.core.webview;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.compose.runtime.internal.StabilityInferred;

import java.io.ByteArrayInputStream;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

/**
 * Base WebViewClient. This client ensures:
 * - when a webview's render process crashes, the app crashes with an exception message with details
 * - requests for favicon.ico are answered with an empty image instead of being loaded
 */
@StabilityInferred(parameters = 1)
public class CoreWebViewClient extends WebViewClient {
    @Override
    public boolean onRenderProcessGone(@Nullable WebView view, @Nullable RenderProcessGoneDetail detail) {
        // A null detail counts as a crash, so only an explicit didCrash() of false takes the
        // recovery path.
        final boolean crashed = detail == null || detail.didCrash();
        if (!crashed) {
            if (view != null) {
                // A WebView whose renderer is gone cannot be reused, so it is destroyed before
                // returning true to tell WebView the loss was handled.
                view.destroy();
            }
            return true;
        }
        // The message holds this client's toString() and the page URL, or the text "null" when
        // there is no view.
        final String exceptionMsg = String.format(
                "WebView with WebViewClient '%1$s' has crashed at url '%2$s'",
                this,
                view != null ? view.getUrl() : null
        );
        throw new RuntimeException(exceptionMsg);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(@Nullable WebView view, @Nullable WebResourceRequest request) {
        // String.valueOf turns a missing request into the text "null", so the suffix test never
        // gets a null.
        final String url = String.valueOf(request != null ? request.getUrl() : null);
        final String faviconSuffix = "/favicon.ico";
        // The match ignores case, so "/FAVICON.ICO" is caught too, but a URL with a query string
        // after the file name is not.
        if (StringsKt.endsWith(url, faviconSuffix, true)) {
            // A zero-length stream with a PNG MIME type and no encoding.
            return new WebResourceResponse(
                    "image/png", null, new ByteArrayInputStream(new byte[0])
            );
        }
        return super.shouldInterceptRequest(view, request);
    }
}

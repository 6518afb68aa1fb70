/*
 * Builds a GET web service call that fetches an image from any URL and decodes it into a
 * BitmapUtil.DecodedBitmap through ImageResponseProcessor, which receives the optional desired
 * size. getApi hands out one lazily created shared instance.
 */
package com.brivitra.patientengagement.core.images;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;

/**
 * Web service calls for loading provider images with the URL
 */

/* package */ class URLImageWebServiceAPI {

    public URLImageWebServiceAPI() {
    }

    private static URLImageWebServiceAPI _instance;

    public static URLImageWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new URLImageWebServiceAPI();
        }
        return _instance;
    }

    /**
     * Only configures the call; the caller runs the returned WebService. The user agent string is
     * read when the call is built, and a null desiredDim is passed to the response processor
     * unchanged.
     */
    @NonNull
    public WebService<BitmapUtil.DecodedBitmap> getURLPhoto(@NonNull String url, @Nullable Size desiredDim) {
        WebService<BitmapUtil.DecodedBitmap> ws = new WebService<>(true);
        ws.setUrl(url);
        ws.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        ws.setRequestProcessor(new GetRequestProcessor());
        ws.setResponseProcessor(new ImageResponseProcessor(desiredDim));
        return ws;
    }
}

/*
 * Sorts web requests into cacheable resource kinds by substring checks on the request URL, with
 * each constant supplying its own matchesRequest.
 */
package com.brivitra.patientengagement.core.mychartweb.cache

import android.webkit.WebResourceRequest

enum class WebCachableResource {
    Javascript {
        // This is only a substring test, so a URL such as /app/data.json also matches.
        override fun matchesRequest(request: WebResourceRequest) =
            request.url.toString().contains(".js")
    },
    CSS {
        override fun matchesRequest(request: WebResourceRequest) =
            request.url.toString().contains(".css")
    },
    Bundle {
        override fun matchesRequest(request: WebResourceRequest) =
            request.url.toString().contains("/bundles")
    };

    abstract fun matchesRequest(request: WebResourceRequest): Boolean
}

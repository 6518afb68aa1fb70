/*
 * Pairs a cached response's metadata with its body text.
 */
package com.brivitra.patientengagement.core.mychartweb.cache

data class WebResource(
    val config: WebResourceConfig,
    val bodyString: String
)

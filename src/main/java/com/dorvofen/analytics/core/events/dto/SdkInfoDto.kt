/*
 * Name and version of an SDK, attached by createSdkRegistrationEvent.
 */
package com.dorvofen.analytics.core.events.dto

data class SdkInfoDto (
    var name: String,
    var version: String
)

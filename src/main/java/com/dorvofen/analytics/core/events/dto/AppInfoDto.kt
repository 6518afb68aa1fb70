/*
 * Carries an application id and version string, both mutable after construction.
 */
package com.dorvofen.analytics.core.events.dto

data class AppInfoDto(
    var applicationId: String,
    var ver: String
)

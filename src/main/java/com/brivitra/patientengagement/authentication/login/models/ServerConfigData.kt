/*
 * Holds server configuration that Gson fills from the JSON keys named in each SerializedName
 * annotation; a key missing from the payload leaves the property's initial value. TicketTimeout
 * and DeviceTimeout are kept in minutes and converted on every read, so a stored 20 reads back as
 * 20 * 1000 * 60 = 1,200,000 milliseconds.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.enums.TermsStatus
import com.brivitra.patientengagement.authentication.enums.WebServerTechnology
import com.google.gson.annotations.SerializedName

/**
 * Server configuration data.
 */
class ServerConfigData {

    @SerializedName("IsUsingBluetoothBeacons")
    var isUsingBluetoothBeacons: Boolean = false

    @SerializedName("IsFinlandEnv")
    var isFinlandEnv: Boolean = false

    @SerializedName("ShowNonProductionWarning")
    var showNonProductionWarning: Boolean = false

    @SerializedName("RequiresCopyrightLink")
    var requiresCopyrightLink: Boolean = false

    /**
     * Starts as NewTerms rather than a neutral value, so a payload without ShowTerms still yields
     * NewTerms.
     */
    @SerializedName("ShowTerms")
    var showTerms: TermsStatus = TermsStatus.NewTerms

    /**
     * Stays null when the key is absent, unlike the list properties below, which start as empty
     * lists.
     */
    @SerializedName("AllowedLocales")
    var allowedLocales: List<String>? = null

    @SerializedName("DefaultLocale")
    var defaultLocale: String? = null

    @SerializedName("ServerPrimaryLocale")
    var serverPrimaryLocale: String? = null

    // Stored in minutes, returned in milliseconds
    @SerializedName("TicketTimeout")
    var ticketTimeout: Long = 0
        get() = field * 1000 * 60

    // Stored in minutes, returned in milliseconds
    @SerializedName("DeviceTimeout")
    var deviceTimeout: Long = 0
        get() = field * 1000 * 60

    @SerializedName("ReadOnlyServer")
    var readOnlyServer: Boolean = false

    @SerializedName("WebServerTechnology")
    var webServerTechnology: WebServerTechnology = WebServerTechnology.Unknown

    // Lists
    @SerializedName("AllowedHosts")
    var allowedHosts: List<String> = arrayListOf()

    /**
     * Starts empty, so callers can read it without a null check when the key is absent.
     */
    @SerializedName("EducationContentSourceFlags")
    var educationContentSourceFlags: List<String> = arrayListOf()
}

/*
 * Holds the MyChart Central settings read before login, filled by Gson from the ClientId and
 * MyChartCentralDxoId JSON keys. It finds the central authority's phonebook entry by matching that
 * dxo id against phonebook entries cached in refApi. The setters are private, so other code can
 * read the fields but not assign them.
 */
package com.brivitra.patientengagement.core.mychartcentral

import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.google.gson.annotations.SerializedName

/** The MyChart Central config used before login. */
public class MyChartCentralPreloginConfig {

    @SerializedName("ClientId")
    public var myChartCentralClientId: String? = null
        private set

    @SerializedName("MyChartCentralDxoId")
    public var myChartCentralDxoId: String? = null
        private set

    /**
     * Returns null when refApi is null, when the chosen cache is null, or when no entry's dxoId
     * equals myChartCentralDxoId; otherwise returns copyForCentral() of the first match.
     */
    public fun getCentralAuthorityPBEntry(): IPEPhonebookEntry? {
        var pbe: IPEPhonebookEntry? = null
        val currentRefApi = refApi
        if (currentRefApi != null) {
            // The central-only cache is used only when the app reports itself as submitted and not
            // on a custom server; a null applicationApi makes the first test true, so the general
            // cache is used.
            val cachePBEntries = if (applicationApi?.isEpicSubmittedApp() != true ||
                applicationApi?.isUsingCustomServer() != false)
                currentRefApi.getCachedPhonebookEntries()
            else
                currentRefApi.getCachedMyChartCentralPhonebookEntries()

            pbe = cachePBEntries?.firstOrNull { it.dxoId == myChartCentralDxoId }?.copyForCentral()
        }
        return pbe
    }
}

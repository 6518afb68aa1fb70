package com.brivitra.patientengagement.core.mychartcentral

import com.brivitra.patientengagement.core.session.IPEPhonebookEntry

/** contains login information from MyChartCentral, such as the PhonebookEntry of the member org
 * which authenticated the user. */
public class MyChartCentralLoginInfo @JvmOverloads constructor(
    public var centralUsername: String? = null,
    public var passkeyState: PasskeyState = PasskeyState.NONE,
    public var memberPhonebookEntry: IPEPhonebookEntry? = null,
    public val isMyChartCentral: Boolean = false
) {
    /**
     * Passkey status reported by MyChart Central for the login; NONE is the default when nothing
     * was reported.
     */
    public enum class PasskeyState {
        NONE,
        EXISTS,
        USED
    }
}

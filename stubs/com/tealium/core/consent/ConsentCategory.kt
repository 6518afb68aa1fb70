// Stand-in for Tealium's consent categories (com.tealium core), which no registry reached here
// serves; UserConsentPreferences.kt beside the app's code writes their values.
package com.tealium.core.consent

enum class ConsentCategory(val value: String) {
    AFFILIATES("affiliates"),
    ANALYTICS("analytics"),
    BIG_DATA("big_data"),
    CDP("cdp"),
    COOKIEMATCH("cookiematch"),
    CRM("crm"),
    DISPLAY_ADS("display_ads"),
    EMAIL("email"),
    ENGAGEMENT("engagement"),
    MOBILE("mobile"),
    MONITORING("monitoring"),
    PERSONALIZATION("personalization"),
    SEARCH("search"),
    SOCIAL("social"),
    MISC("misc");
}

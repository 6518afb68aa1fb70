/*
 * Lists the flags a deep link can carry as launch options, and caches a Kotlin EnumEntries view of
 * them built once from values().
 */
package com.brivitra.patientengagement.core.deeplink;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum DeepLinkOption {
    SwitchPersonContext,
    RetrieveExtraDataFromServer,
    ShowAlertForMismatchedOrg,
    SuppressH2GUnsupportedAlert,
    ExternalDeepLink,
    FromFeatureAndCodeModule,
    AwaitSecurity;

    /**
     * Built once when the class loads, so getEntries returns the same list, in declaration order,
     * on every call.
     */
    private static final EnumEntries<DeepLinkOption> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<DeepLinkOption> getEntries() {
        return ENTRIES;
    }
}

/*
 * Names the keys of a deep link's parameter map, where each key maps to a Serializable value. A
 * Kotlin EnumEntries view of the keys is cached once.
 */
package com.brivitra.patientengagement.core.deeplink;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum DeepLinkParam {
    Context,
    OrgId,
    RemoteOrgId,
    RemoteOrgName,
    RemoteOrgImageUrl,
    WprId,
    EncryptedAccountId,
    DataLoader,
    AlertProvider;

    /**
     * Holds the entries in declaration order and is shared by every getEntries call.
     */
    private static final EnumEntries<DeepLinkParam> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<DeepLinkParam> getEntries() {
        return ENTRIES;
    }
}

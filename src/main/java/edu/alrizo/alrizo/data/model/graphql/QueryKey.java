/*
 * Maps five constants to the GraphQL argument names they stand for; getValue returns that name,
 * such as applicationId for APPLICATION_ID.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum QueryKey {

    APPLICATION_ID("applicationId"),
    CHANNEL_VAR("channel"),
    LANGUAGE_VAR("language"),
    PATIENT_ID("patientId"),
    PROXY_ID("proxyId");

    /**
     * Built from values() once at class load, so getEntries returns the same list on each call.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;
    @NotNull
    public static EnumEntries<QueryKey> getEntries() {
        return ENTRIES;
    }
    @NotNull
    public final String getValue() {
        return this.value;
    }
    QueryKey(String value) {
        this.value = value;
    }
}

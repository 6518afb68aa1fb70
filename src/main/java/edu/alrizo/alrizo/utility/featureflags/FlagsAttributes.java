/*
 * Maps each feature-flag attribute to the hyphenated key string sent with it; getValue returns
 * that key, and getEntries exposes all constants in declaration order.
 */
package edu.alrizo.alrizo.utility.featureflags;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Attribute key names used for feature flags.
 */
public enum FlagsAttributes {

    // Identity Information
    IDENTITY_TYPE("identity-type"),
    IDENTITY_GUID("identity-guid"),
    IDENTITY_EMAIL("identity-email"),
    IDENTITY_USERNAME("identity-username"),

    // Active Account Information
    CURRENT_ACCOUNT_ID("active-account-id"),
    CURRENT_ACCOUNT_ROLE("active-account-role"),
    CURRENT_ACCOUNT_GENDER("active-account-gender"),
    CURRENT_ACCOUNT_COUNTRY_CODE("active-account-country-code"),
    CURRENT_ACCOUNT_STATE("active-account-state"),
    CURRENT_ACCOUNT_CITY("active-account-city"),
    CURRENT_ACCOUNT_POSTAL_CODE("active-account-postal-code");

    /**
     * Built once from values() when the class loads, so getEntries returns the same list each
     * time.
     */
    private static final EnumEntries<FlagsAttributes> $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Key name of the attribute.
     */
    @NotNull
    private final String value;

    FlagsAttributes(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<FlagsAttributes> getEntries() {
        return $ENTRIES;
    }

    /**
     * The key differs from the constant name: CURRENT_ACCOUNT_ID yields active-account-id, so use
     * this, not name(), when building attributes.
     */
    @NotNull
    public final String getValue() {
        return this.value;
    }
}

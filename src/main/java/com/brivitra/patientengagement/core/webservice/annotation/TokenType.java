package com.brivitra.patientengagement.core.webservice.annotation;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * The token types allowed by the service
 */
public enum TokenType {

    /** The service does not use a token */
    Default(""),
    /** Bedside tokens should be "Bedside Base64_token" */
    Bedside("Bedside "),
    /** MyChart Legacy Auth Tokens tokens should be "MyChart base64_token" */
    MyChartLegacyTicket("MyChart "),
    /** OAuth2 Tokens must follow the "Bearer Base64_token" format */
    OAuth2("Bearer ");

    /**
     * Built once from values(), so the entries follow declaration order: Default, Bedside,
     * MyChartLegacyTicket, OAuth2.
     */
    private static final EnumEntries<TokenType> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String authHeaderPrefix;

    /**
     * Each prefix except Default's empty one ends with a space, so the token can be appended
     * directly after it.
     */
    TokenType(@NotNull String authHeaderPrefix) {
        this.authHeaderPrefix = authHeaderPrefix;
    }

    @NotNull
    public static EnumEntries<TokenType> getEntries() {
        return ENTRIES;
    }

    /**
     * Prefix placed before the token in the authorization header, for example "Bearer " for
     * OAuth2.
     */
    @NotNull
    public final String getAuthHeaderPrefix() {
        return authHeaderPrefix;
    }
}

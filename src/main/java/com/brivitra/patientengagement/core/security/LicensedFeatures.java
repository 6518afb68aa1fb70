/*
 * Holds one license feature key as a compile-time String constant in a holder that outside code
 * cannot instantiate, plus a single shared INSTANCE built when the class initializes.
 */
package com.brivitra.patientengagement.core.security;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 1)
public final class LicensedFeatures {
    public static final int $stable = 0;

    private LicensedFeatures() {}

    @NotNull
    public static final String PASSKEY_LOGIN = "PasskeyLogin";

    @NotNull
    public static final LicensedFeatures INSTANCE = new LicensedFeatures();
}

/*
 * Holds the string key used for remaining passcode attempts.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import org.jetbrains.annotations.NotNull;

public final class LoginResultCodeKt {
    @NotNull
    public static final String RemainingPasscodeAttemptsKeyInternal = "RemainingPasscodeAttemptsKey";
}

/*
 * Package-private contract that returns a non-null error message for an organization login, given
 * an Android Context and an optional login Intent.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface IErrorStringProvider {
    @NotNull String getErrorString(@NotNull Context context, @NotNull OrganizationLogin org, @Nullable Intent loginIntent);
}

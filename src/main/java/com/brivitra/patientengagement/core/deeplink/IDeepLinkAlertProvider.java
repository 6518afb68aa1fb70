/*
 * Serializable callback that shows a mismatched-organization alert dialog for a deep link in a
 * given Android context.
 */
package com.brivitra.patientengagement.core.deeplink;

import android.content.Context;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public interface IDeepLinkAlertProvider extends Serializable {
    void showMismatchedOrgAlertDialog(@NotNull Context context, @NotNull IDeepLink deepLink);
}

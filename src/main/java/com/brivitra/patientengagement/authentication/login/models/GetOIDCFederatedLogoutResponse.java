/*
 * Wraps the single MobileLogoutUrl value returned for a federated OIDC logout, read by Gson and
 * exposed read-only; it is null when the response omits the key.
 */
package com.brivitra.patientengagement.authentication.login.models;

import androidx.compose.runtime.internal.StabilityInferred;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class GetOIDCFederatedLogoutResponse {
    public static final int $stable = 0;

    @SerializedName("MobileLogoutUrl")
    @Nullable
    private String mobileLogoutUrl;

    @Nullable()
    public final String getMobileLogoutUrl() {
        return mobileLogoutUrl;
    }

}

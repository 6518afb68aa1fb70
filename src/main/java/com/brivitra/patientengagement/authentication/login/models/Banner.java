/*
 * Holds a login-screen banner read from server JSON by Gson: a numeric type, short and long text,
 * and an optional linked LoginFeature. Callers read the raw int through getBannerType or the
 * BannerType enum through getBannerTypeEnum, which converts the stored int on each call.
 */
package com.brivitra.patientengagement.authentication.login.models;

import androidx.compose.runtime.internal.StabilityInferred;

import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class Banner {
    public static final int $stable = 8;

    /**
     * Starts as UNKNOWN's value, which stays in place when the JSON has no BannerType key.
     */
    @SerializedName("BannerType")
    private final int bannerType = BannerType.UNKNOWN.getValue();
    @SerializedName("ShortText")
    @Nullable
    private String shortText;
    @SerializedName("LongText")
    @Nullable
    private String longText;
    @SerializedName("Feature")
    @Nullable
    private LoginFeature feature;

    public final int getBannerType() {
        return bannerType;
    }

    @NotNull()
    public final BannerType getBannerTypeEnum() {
        return BannerType.Companion.fromInt(bannerType);
    }

    @Nullable()
    public final LoginFeature getFeature() {
        return feature;
    }

    @Nullable()
    public final String getLongText() {
        return longText;
    }

    @Nullable()
    public final String getShortText() {
        return shortText;
    }

}

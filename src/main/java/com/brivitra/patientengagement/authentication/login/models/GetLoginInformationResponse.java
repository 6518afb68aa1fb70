/*
 * Carries the server's answer to a pre-login information request, filled by Gson from the keys
 * named in each @SerializedName: login methods, feature lists, an optional banner, a prelogin
 * config and theme settings. No field has a setter, so values come only from deserialization, and
 * each object or list field is null when its key is absent. hasThemeData is the one derived check,
 * letting callers test for usable themes without their own null handling.
 */
package com.brivitra.patientengagement.authentication.login.models;

import androidx.compose.runtime.internal.StabilityInferred;

import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralPreloginConfig;
import com.brivitra.patientengagement.core.session.theme.models.ThemeSettings;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class GetLoginInformationResponse {
    public static final int $stable = 8;

    /**
     * Primitive long, so a missing key leaves it at 0 rather than null.
     */
    @SerializedName("AvailablePreloginFeatures")
    private long availablePreloginFeatures;
    @SerializedName("Banner")
    @Nullable
    private Banner banner;
    @SerializedName("Features")
    @Nullable
    private List<LoginFeature> features;
    @SerializedName("Methods")
    @Nullable
    private List<LoginMethod> methods;
    @SerializedName("MyChartCentralPreloginConfig")
    @Nullable
    private MyChartCentralPreloginConfig myChartCentralPreloginConfig;
    @SerializedName("SupportFeatures")
    @Nullable
    private List<LoginFeature> supportFeatures;
    @SerializedName("ThemeSettings")
    @Nullable
    private List<ThemeSettings> themeSettings;

    public final long getAvailablePreloginFeatures() {
        return availablePreloginFeatures;
    }

    @Nullable()
    public final Banner getBanner() {
        return banner;
    }

    @Nullable()
    public final List<LoginFeature> getFeatures() {
        return features;
    }

    @Nullable()
    public final List<LoginMethod> getMethods() {
        return methods;
    }

    @Nullable()
    public final MyChartCentralPreloginConfig getMyChartCentralPreloginConfig() {
        return myChartCentralPreloginConfig;
    }

    @Nullable()
    public final List<LoginFeature> getSupportFeatures() {
        return supportFeatures;
    }

    @Nullable()
    public final List<ThemeSettings> getThemeSettings() {
        return themeSettings;
    }

    /**
     * True only for a non-null, non-empty list: null gives false, an empty list gives false, and a
     * list with one ThemeSettings entry gives true.
     */
    public final boolean hasThemeData() {
        Collection<ThemeSettings> collection = this.themeSettings;
        return !(collection == null || collection.isEmpty());
    }

}

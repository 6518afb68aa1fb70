/*
 * Holds a theme's asset settings: an icon library name, an image directory, a header background
 * image, a website link and an icon-library license flag. Gson fills each field from the JSON key
 * named in its @SerializedName. Any key the JSON omits leaves its field null, so every getter can
 * return null. The class is Serializable, and the plain setters let code change values after
 * parsing.
 */
package com.brivitra.patientengagement.core.session.theme.models;

import androidx.compose.runtime.internal.StabilityInferred;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class ThemeAssets implements Serializable {
    public static final int $stable = 8;
    // Icon library name
    @SerializedName("IconLibrary")
    @Nullable
    private String iconLibrary;
    // Base image directory
    @SerializedName("BaseImageDirectory")
    @Nullable
    private String baseImageDirectory;
    // URL of header background image
    @SerializedName("HeaderBackgroundImage")
    @Nullable
    private String headerBackgroundImage;
    // Link to organization website
    @SerializedName("WebsiteUrl")
    @Nullable
    private String websiteUrl;
    // Whether the organization has a license for the Acordex icon library
    @SerializedName("HasAcordexLicense")
    @Nullable
    private Boolean hasAcordexLicense;

    @Nullable
    public final String getBaseImageDirectory() {
        return baseImageDirectory;
    }

    /**
     * Boxed Boolean rather than boolean, so callers see three states: true, false, and null when
     * no value was set. Unboxing a null result into a primitive throws NullPointerException.
     */
    @Nullable
    public final Boolean getHasAcordexLicense() {
        return hasAcordexLicense;
    }

    @Nullable
    public final String getHeaderBackgroundImage() {
        return headerBackgroundImage;
    }

    @Nullable
    public final String getIconLibrary() {
        return iconLibrary;
    }

    @Nullable
    public final String getWebsiteUrl() {
        return websiteUrl;
    }

    /**
     * Setters do no checking and accept null, which puts a field back in the same state as a
     * missing JSON key.
     */
    public final void setBaseImageDirectory(@Nullable String baseImageDirectory) {
        this.baseImageDirectory = baseImageDirectory;
    }

    public final void setHasAcordexLicense(@Nullable Boolean hasAcordexLicense) {
        this.hasAcordexLicense = hasAcordexLicense;
    }

    public final void setHeaderBackgroundImage(@Nullable String headerBackgroundImage) {
        this.headerBackgroundImage = headerBackgroundImage;
    }

    public final void setIconLibrary(@Nullable String iconLibrary) {
        this.iconLibrary = iconLibrary;
    }

    public final void setWebsiteUrl(@Nullable String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }
}

package epic.mychart.android.library.general.theme;

import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.theme.IBrandedAssetsProvider;
import com.brivitra.patientengagement.core.session.theme.ThemeImageLoader;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds our paths to various branding resources and provides access to those resources.
 */
public class BrandingPaths implements Serializable, IBrandedAssetsProvider {

    /**
     * Gson reads either the camel-case or the capitalised key, so both server spellings fill the
     * same field.
     */
    @SerializedName(value = "brandingSettings", alternate = "BrandingSettings")
    private String _brandingCSSRelativePath;
    @SerializedName(value = "backgroundImage", alternate = "BackgroundImage")
    private String _headerBackgroundImageRelativePath;
    @SerializedName(value = "baseImageDirectory", alternate = "BaseImageDirectory")
    private String _baseImageDirectory;
    @SerializedName(value = "hasAcordexLicense", alternate = "HasAcordexLicense")
    private boolean _hasAcordexLicense;

    private String websiteUrl;
    /**
     * Transient, so a deserialized instance starts with no loader and rebuilds it lazily from the
     * URL and base directory.
     */
    private transient ThemeImageLoader imageLoader = null;

    public BrandingPaths(String themeName, String websiteUrl) {
        this(themeName, websiteUrl, true);
    }

    public static String buildAssetsUrl(String websiteUrl, String currentThemeName) {
        return websiteUrl + "api/MobileAssets/LoadMobileAssets?lang=" + currentThemeName;
    }

    /**
     * Creates a {@link BrandingPaths} for a given theme.
     *
     * @param themeName The name of the theme to load the branding for.
     * @param websiteUrl The url for the website currently being used.
     * @param preloadImages Whether the image loader should be created right away.
     */
    public BrandingPaths(String themeName, String websiteUrl, boolean preloadImages) {
        // All three paths are relative to the website URL, e.g. theme "en-US" gives
        // "en-US/styles/brandingsettings.css".
        _brandingCSSRelativePath = themeName + "/styles/brandingsettings.css";
        _headerBackgroundImageRelativePath = themeName + "/images/background_mobile.png";
        // this is the path that we want to point to for our image resources
        _baseImageDirectory = themeName + "/images/";

        // Set before initImageLoader, because the loader cannot be built without a non-blank
        // website URL.
        this.websiteUrl = websiteUrl;
        if (preloadImages) {
            initImageLoader();
        }
    }

    public String getBrandingCssPath() {
        return _brandingCSSRelativePath;
    }

    /**
     * Changing the URL does not rebuild an image loader that already exists; it keeps the old base
     * URL.
     */
    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    /**
     * Creates/returns the ThemeImageLoader if both the website url and the base image directory are set.
     *
     * @return The current ThemeImage loader, or null if it can't be constructed
     */
    private ThemeImageLoader getOrCreateImageLoader() {
        // Returns null for a null or blank URL or directory instead of building a loader with a
        // partial base URL.
        if (getRelativeBaseImageDirectory() == null || getWebsiteUrl() == null ||
                getRelativeBaseImageDirectory().isBlank() || getWebsiteUrl().isBlank()) {
            return null;
        }

        if (imageLoader == null) {
            // Built once and reused, so later calls ignore any change to the URL or directory.
            imageLoader = new ThemeImageLoader(getWebsiteUrl() + getRelativeBaseImageDirectory(), false);
        }
        return imageLoader;
    }

    /**
     * Return the image loader. This can be null if we couldn't construct it. To make sure we have one
     * call initImageLoader.
     */
    public ThemeImageLoader getImageLoader() {
        // Does not create the loader; this stays null until initImageLoader or an image request
        // succeeds in building one.
        return imageLoader;
    }

    /**
     * Creates the image loader for this theme if possible
     */
    public void initImageLoader() {
        getOrCreateImageLoader();
    }

    @Override
    public void getImageForKey(String key, ImageLoader.ILoadingListener mLoadingListener) {
        ThemeImageLoader loader = getOrCreateImageLoader();
        // With no loader the listener is never called, so callers get neither success nor failure.
        if (loader == null) {
            return;
        }
        loader.getImageForKey(key, mLoadingListener);
    }

    @Override
    public Bitmap getImageForKeyFromLocal(String id) {
        ThemeImageLoader loader = getOrCreateImageLoader();
        if (loader == null) {
            return null;
        }
        return loader.getImageForKeyFromLocal(id);
    }

    @Override
    public String getRelativeBaseImageDirectory() {
        return _baseImageDirectory;
    }

    @Override
    public String getRelativeHeaderBackgroundImageUrl() {
        return _headerBackgroundImageRelativePath;
    }

    @Override
    public String getWebsiteUrl() {
        return websiteUrl;
    }

    @Override
    public boolean hasAcordexLicense() {
        return _hasAcordexLicense;
    }

    @Override
    public void precacheDataIfNeeded() {
        // Only precaches when a loader already exists; it never creates one.
        if (imageLoader != null) {
            imageLoader.precacheImages();
        }
    }
}

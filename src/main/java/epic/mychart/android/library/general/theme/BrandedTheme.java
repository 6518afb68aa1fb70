package epic.mychart.android.library.general.theme;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.theme.IBrandedAssetsProvider;
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider;
import com.brivitra.patientengagement.core.session.theme.models.ThemeAssetProvider;
import com.brivitra.patientengagement.core.session.theme.models.ThemeColorProvider;
import com.brivitra.patientengagement.core.session.theme.models.ThemeSettings;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.session.theme.styles.ICardStyle;
import com.brivitra.patientengagement.core.session.theme.styles.ITextStyle;
import com.brivitra.patientengagement.core.session.theme.styles.StyleProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorConverter;
import com.brivitra.patientengagement.core.utilities.color.HuslColor;

import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.general.MyChartBrandingConfiguration.BrandedColorsMap;
import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IPETheme} that is configured either from the branding css and paths returned by the
 * web server, or from a list of {@link ThemeSettings}.
 */
public class BrandedTheme implements Serializable, IPETheme {
    private IBrandedAssetsProvider assetProvider;
    private IBrandedColorProvider colorProvider;

    private ICardStyle cardStyle;
    private ICardStyle interactiveCardStyle;
    private List textStyles;
    /**
     * Raw list of ThemeSettings; null when the theme was built from CSS rather than theme JSON.
     */
    List themeSettingsList = null;
    String themeName = null;

    // These are used as the default colors in the theme in case the branded resources
    // haven't been configured for a given user/application. They are null by default
    // and set from applyBaseColor
    private Integer backgroundColor;
    private Integer barTintColor;
    private Integer shadeColor;
    private Integer tintColor;

    // Raw theme directory.
    private String themeDirectory;
    /**
     * Holds the joined string that restoreTheme splits back apart; null unless a cache blob was
     * supplied.
     */
    public String cacheKey;

    //Constructor used with a theme json
    public BrandedTheme(String themeDirectory, List themeSettingsList, String cssTheme, boolean configureColors, BrandedTheme defaultTheme) {
        this.themeSettingsList = themeSettingsList;
        this.themeName = cssTheme;
        this.themeDirectory = themeDirectory;

        applyTheme( cssTheme, configureColors, defaultTheme );
    }

    /**
     * Tries to find a BrandedTheme configuration within this theme with the given name,
     * and applies it.
     *
     * @param themeName The name of the theme to enable
     * @param configureColors Passed on to the theme's asset provider
     * @param defaultTheme The default theme which should be used from fallbacks
     */
    private void applyTheme( String themeName, boolean configureColors, BrandedTheme defaultTheme ) {
        // An unknown theme name leaves every field unchanged, including the previous theme name.
        ThemeSettings settings = findThemeSettings( themeName );

        if (settings == null) {
            return;
        }

        // load the current set of asset provider, or if we don't have one, try to get
        // it from our default theme
        IBrandedAssetsProvider defaultAssetProvider = assetProvider;
        // The current asset provider is kept as the fallback on purpose, so switching themes
        // reuses the server paths.
        if (defaultAssetProvider == null && defaultTheme != null) {
            defaultAssetProvider = defaultTheme.assetProvider;
        }

        // Configure our color provider to access colors from the specified theme
        colorProvider = new ThemeColorProvider( settings );

        assetProvider = new ThemeAssetProvider( settings, defaultAssetProvider, configureColors );
        cardStyle = StyleProvider.getCardStyle( settings );
        interactiveCardStyle = StyleProvider.getInteractiveCardStyle( settings );
        textStyles = StyleProvider.getAllTextStyles( settings, colorProvider );
        this.themeName = themeName;
    }

    public BrandedTheme(){

    }

    /**
     * Finds the {@link ThemeSettings} for the specified name.
     *
     * @param themeName The name to find.
     * @return The resultant {@link ThemeSettings}, or null if not found.
     */
    private ThemeSettings findThemeSettings( String themeName ) {
        if (themeSettingsList == null) {
            return null;
        }

        for (Object obj : themeSettingsList) {
            ThemeSettings themeSettings = (ThemeSettings) obj;
            // Matching ignores case; a null themeName throws NullPointerException here if the list
            // is non-empty.
            if (themeName.equalsIgnoreCase( themeSettings.getName() )) {
                return themeSettings;
            }
        }
        return null;
    }

    /**
     * Constructor to use with the branding returned from the web server's assets endpoint.
     *
     * @param websiteUrl The current website url.
     * @param desiredCulture The desired culture loaded for the mobile_assets.json endpoint.
     * @param brandingPaths The current loaded branding paths (css directory, etc.)
     * @param brandingCSSString The css string from the web server.
     */
    public BrandedTheme(String websiteUrl, String desiredCulture, BrandingPaths brandingPaths, String brandingCSSString) {
        this(websiteUrl, desiredCulture, brandingPaths, brandingCSSString, null);
    }

    public BrandedTheme(String websiteUrl, String desiredCulture, BrandingPaths brandingPaths, String brandingCSSString, String origJson) {
        try {
            // With blank CSS the theme stays unconfigured: no asset or color provider and no theme
            // directory.
            if ( StringUtils.isNullOrWhiteSpace( brandingCSSString )) {
                return;
            }

            themeDirectory = desiredCulture;
            // Throws NullPointerException if brandingPaths is null; the catch swallows it and
            // leaves the theme unconfigured.
            brandingPaths.setWebsiteUrl(websiteUrl);
            this.assetProvider = brandingPaths;

            // The blank check above has already returned, so this branch is always taken here.
            if (!TextUtil.isEmpty( brandingCSSString )) {
                colorProvider = CssBrandingColorProvider.fromCss( brandingCSSString );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs even after an exception, so the cache key is set on a partly built theme.
        cacheKey = origJson;
    }

    public int resolveColorFor(BrandedColor brandedColor, Context ctx) {
        // Caps the resolved color's HUSL lightness at 35, darkening light colors and leaving dark
        // ones alone.
        return toDeepColor( resolveColor( ctx, brandedColor ) );
    }

    /**
     * Returns the color for the given branded color, falling back to the colors derived
     * from the base color and then to the mapping's default color.
     */
    public int resolveColor(Context ctx, BrandedColor responsiveColor) {
        Integer returnValue = getConfiguredColor( ctx, responsiveColor );

        // If we couldn't get them from themeing, use the colors derived from the base color
        if (returnValue == null) {
            // Only these colors have values derived from applyBaseColor; SHADE's derived value is
            // not used here.
            switch (responsiveColor) {
                case BAR_TINT_COLOR:
                    returnValue = barTintColor;
                    break;
                case TAB_BAR_SELECTED_ITEM_COLOR:
                case TINT_COLOR:
                    returnValue = tintColor;
                    break;
                case BACKGROUND_COLOR:
                    returnValue = backgroundColor;
                    break;
            }
        }

        // Otherwise fall back to the local default of the mapping
        BrandedColorsMap mapping = BrandedColorsMap.getMapping( responsiveColor );
        if (returnValue == null && mapping != null) {
            returnValue = mapping.getDefaultColor( ctx, new MyChartBrandingConfiguration() );
        }

        // Black signals an unresolvable color rather than throwing or returning null.
        if (returnValue != null) {
            return returnValue;
        }
        else {
            // if we couldn't resolve any color mapping, just return black to indicate the color is
            // unresolvable
            return ctx.getResources().getColor(R.color.wp_Black );
        }
    }

    /**
     * Returns any configured color given the branded color props and/or embedded colors in the current theme.
     *
     * @return The branded color.
     */
    public Integer getConfiguredColor( Context ctx, BrandedColor responsiveColor ) {
        BrandedColorsMap mapping = BrandedColorsMap.getMapping( responsiveColor );
        if (mapping == null) {
            return null;
        }

        // A color resource bundled in the app overrides any color from the theme or CSS.
        if (mapping.getBrandedAppColorRes() != null) {
            try {
                // getColor throws when the resource id is absent on this build, so the exception
                // falls through to the provider.
                return ctx.getResources().getColor(mapping.getBrandedAppColorRes());
            } catch( Exception e ) {
                // the resource may not exist on this build target
            }
        }

        if (colorProvider != null) {
            // May still return null when the provider has no value, letting resolveColor use its
            // fallbacks.
            return colorProvider.getBrandedColor(responsiveColor);
        }
        else {
            return null;
        }

    }

    public String getHeaderBackgroundUrl() {
        if (!isConfigured()) {
            return null;
        }
        // The relative path is appended directly, so the website URL must end with a slash.
        return assetProvider.getWebsiteUrl() + assetProvider.getRelativeHeaderBackgroundImageUrl();
    }

    public String getImageBaseUrl() {
        if (!isConfigured()) {
            return null;
        }
        if ( !StringUtils.isNullOrWhiteSpace(assetProvider.getRelativeBaseImageDirectory() ) ) {
            return assetProvider.getWebsiteUrl() + assetProvider.getRelativeBaseImageDirectory();
        }
        else { // fallback to the theme directory if no base image directory is set
            // Falls back to "<url><themeDirectory>/images/", the same layout BrandingPaths builds.
            return assetProvider.getWebsiteUrl() + this.themeDirectory + "/images/";
        }
    }

    public int[] getPersonColors( Context ctx ) {
        return new int[]{
                resolveColor(ctx,  BrandedColor.PERSON_COLOR_1 ),
                resolveColor(ctx,  BrandedColor.PERSON_COLOR_2 ),
                resolveColor(ctx,  BrandedColor.PERSON_COLOR_3 ),
                resolveColor(ctx,  BrandedColor.PERSON_COLOR_4 ),
                resolveColor(ctx,  BrandedColor.PERSON_COLOR_5 ),
                resolveColor(ctx,  BrandedColor.PERSON_COLOR_6 ),
                resolveColor(ctx,  BrandedColor.PERSON_COLOR_7 )
        };
    }

    /**
     * Returns an int color for the person given the order number.
     *
     * @param ctx               Context of the caller.
     * @param colorNumberOrder  The number of the desired color (Valid values include 1-7.)
     *
     * @return The selected color.
     */
    public int getPersonColor( Context ctx, int colorNumberOrder ) {
        // Accepts 1 through 7; anything else returns 0 rather than throwing.
        if (colorNumberOrder < 1 || colorNumberOrder > 7) {
            return 0;
        }
        int index = colorNumberOrder - 1;
        return getPersonColors( ctx )[index];
    }

    public void applyBaseColor( int themeColor ) {
        // -1 is treated as "no base color" and leaves earlier derived colors in place.
        if (themeColor == -1) {
            return;
        }

        // configure derived colors for legacy theme accessors
        HuslColor baseColor = ColorConverter.convertColorToHUSLColor( themeColor );
        // Example: a base color at HUSL lightness 50 gives background lightness 96, bar tint 50,
        // shade 40 and tint 40.
        backgroundColor = toLightColor( baseColor );
        barTintColor = toCappedLightColor( baseColor );
        shadeColor = toDimColor( baseColor );
        tintColor = toDarkColor( baseColor );
    }

    public IBrandedAssetsProvider getAssetProvider() {
        return assetProvider;
    }

    public static int toDeepColor( int color ) {
        HuslColor huslColor = ColorConverter.convertColorToHUSLColor( color );
        double hue = huslColor.getHue();
        double saturation = huslColor.getSaturation();
        // For a color at lightness 80 this lowers it to 35; hue and saturation are kept.
        double lightness = Math.min( huslColor.getLightness(), 35 );
        return ColorConverter.convertHUSLColorToColor( new HuslColor( hue, saturation, lightness ) );
    }

    private static int toLightColor( HuslColor color ) {
        double hue = color.getHue();
        // Saturation is raised to at least 75 and lightness fixed at 96, using the HUSLp
        // conversion unlike the others.
        double saturation = Math.max( color.getSaturation(), 75 );
        double lightness = 96;
        return ColorConverter.convertHUSLpColorToColor( new HuslColor( hue, saturation, lightness ) );
    }

    private static int toCappedLightColor( HuslColor color ) {
        double hue = color.getHue();
        double saturation = color.getSaturation();
        double lightness = Math.min( color.getLightness(), 76 );
        return ColorConverter.convertHUSLColorToColor( new HuslColor( hue, saturation, lightness ) );
    }

    private static int toDimColor( HuslColor color ) {
        double hue = color.getHue();
        double saturation = Math.min( color.getSaturation(), 60 );
        // Lightness drops by 10 then is clamped to 20..45; 70 becomes 45 and 25 becomes 20.
        double lightness = Math.min( Math.max( color.getLightness() - 10, 20 ), 45 );
        return ColorConverter.convertHUSLColorToColor( new HuslColor( hue, saturation, lightness ) );
    }

    private static int toDarkColor( HuslColor color ) {
        double hue = color.getHue();
        double saturation = Math.max( color.getSaturation(), 75 );
        // Lightness drops by 10 then is clamped to 30..60; 80 becomes 60 and 35 becomes 30.
        double lightness = Math.min( Math.max( color.getLightness() - 10, 30 ), 60 );
        return ColorConverter.convertHUSLColorToColor( new HuslColor( hue, saturation, lightness ) );
    }

    public static int darkenHusl(HuslColor color) {
        double hue = color.getHue();
        double saturation = color.getSaturation();
        // Subtracts 15 and caps at 61, with no lower clamp, so a base below 15 goes negative.
        double lightness = Math.min(color.getLightness() - 15, 61);
        return ColorConverter.convertHUSLColorToColor(new HuslColor(hue, saturation, lightness));
    }

    /**
     * Returns an int color for the person text given the order number.
     *
     * @param ctx               Context of the caller.
     * @param colorNumberOrder  The number of the desired color (Valid values include 1-7.)
     *
     * @return The selected color.
     */
    public int getPersonTextColor( Context ctx, int colorNumberOrder ) {
        if (colorNumberOrder < 1 || colorNumberOrder > 7) {
            return 0;
        }
        int index = colorNumberOrder - 1;
        return getPersonTextColors( ctx )[index];
    }

    public int[] getPersonTextColors( Context ctx ) {
        return new int[]{
            resolveColor(ctx,  BrandedColor.PERSON_TEXT_COLOR_1 ),
            resolveColor(ctx,  BrandedColor.PERSON_TEXT_COLOR_2 ),
            resolveColor(ctx,  BrandedColor.PERSON_TEXT_COLOR_3 ),
            resolveColor(ctx,  BrandedColor.PERSON_TEXT_COLOR_4 ),
            resolveColor(ctx,  BrandedColor.PERSON_TEXT_COLOR_5 ),
            resolveColor(ctx,  BrandedColor.PERSON_TEXT_COLOR_6 ),
            resolveColor(ctx,  BrandedColor.PERSON_TEXT_COLOR_7 )
        };
    }

    public boolean isConfigured() {
        // A theme counts as configured only with both providers, a non-blank website URL and a
        // theme directory; ThemeLoader drops themes that fail this.
        return assetProvider != null && !StringUtils.isNullOrWhiteSpace(assetProvider.getWebsiteUrl()) && themeDirectory != null && colorProvider != null && assetProvider != null;
    }

    public boolean isAcordexLicensed() {
        if (!isConfigured()) {
            return false;
        }
        return assetProvider.hasAcordexLicense();
    }

    // The following methods delegate to the underlying asset provider

    @Override
    public void getImageForKey(String key, ImageLoader.ILoadingListener iLoadingListener) {
        if (!isConfigured()) {
            // Unlike BrandingPaths, the listener is told of failure when there is nothing to load
            // from.
            iLoadingListener.onFailure();
            return ;
        }
        assetProvider.getImageForKey(key, iLoadingListener);
    }

    @Override
    public Bitmap getImageForKeyFromLocal(String key) {
        if (!isConfigured()) {
            return null;
        }
        return assetProvider.getImageForKeyFromLocal(key);
    }

    public void precacheAssets() {
        if (assetProvider != null) {
            assetProvider.precacheDataIfNeeded();
        }
    }

    // IPETheme

    @Override
    public String getBackgroundImageUrl() {
        return getHeaderBackgroundUrl();
    }

    /**
     * The theme's colour for the branded colour; the same as getBrandedColor.
     */
    public int getThemeColor(Context ctx, BrandedColor brandedColor) {
        return getBrandedColor(ctx, brandedColor);
    }

    @Override
    public int getBrandedColor(Context ctx, BrandedColor brandedColor) {
        return resolveColor(ctx, brandedColor);
    }

    @Override
    public ICardStyle getCardStyle() {
        return cardStyle != null ? cardStyle : IPETheme.super.getCardStyle();
    }

    // Falls back to the interface's default when no interactive card style has been configured
    @Override
    public ICardStyle getInteractiveCardStyle() {
        return interactiveCardStyle != null ? interactiveCardStyle : IPETheme.super.getInteractiveCardStyle();
    }

    @Override
    public ITextStyle getTextStyle(FontRamp fontRamp) {
        ITextStyle style = null;
        if (textStyles != null) {
            for (Object obj : textStyles) {
                ITextStyle textStyle = (ITextStyle) obj;
                // Takes the first style whose font ramp matches; otherwise the interface default
                // is used.
                style = textStyle.fontRamp() == fontRamp ? textStyle : null;
                if (style != null) {
                    break;
                }
            }
        }

        return style != null ? style : IPETheme.super.getTextStyle(fontRamp);
    }

    @Override
    public boolean shouldTurnOffToDoTheme(Context ctx) {
        // Only branded apps can turn off the ToDo theme
        if (!MyChartManager.isBrandedApp()) {
            return false;
        }
        // Reflectively load if this build shouldn't turn off the theme or not
        int configResId = ctx.getResources().getIdentifier("Branding_Turn_Off_Todo_Theme", "bool", ctx.getPackageName());
        if ( configResId == 0 ) {
            return false;
        }

        return ctx.getResources().getBoolean( configResId );
    }

    @Override
    public String currentThemeName() {
        if (themeName != null) {
            return themeName;
        }

        return "default";
    }

    @Override
    public void updateCurrentThemeName(String currentTheme) {
        // Passes null as the default theme, so only the current asset provider serves as fallback.
        applyTheme( currentTheme, true, null );
    }

    @Override
    public List getAvailableThemeNames() {
        if (themeSettingsList == null) {
            return new ArrayList();
        }
        ArrayList themeNames = new ArrayList();
        for( Object obj : themeSettingsList ) {
            ThemeSettings settings = (ThemeSettings) obj;
            themeNames.add( settings.getName() );
        }

        return themeNames;
    }

    public int findPersonColorIndex(Context ctx, int color) {
        // Returns the 1-based index of the first matching person color, or 0 when none match.
        for (int i = 1; i <= 7; i++) {
            if (getPersonColor(ctx, i) == color) {
                return i;
            }
        }
        return 0;
    }
}

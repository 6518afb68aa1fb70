/*
 * Resolves branded colours and branding asset URLs for one server's configuration. A colour
 * request goes through getColor2. It tries an app colour resource and then a CSS colour key from
 * the matching BrandedColorsMap entry, then colours derived from one base colour by setBaseColor,
 * then the entry's default provider, and finally black. Some defaults call back into getColor2 or
 * getDarkenedBrandedColor on the same instance, so one colour can be derived from another. The URL
 * and licence getters answer only once the base URL, site path, paths object and parsed CSS
 * settings are all set, as checked by isValid. Person colours are seven-slot palettes, chosen by a
 * 1-based value or by a person's position in the current session's person list.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorConverter;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.brivitra.patientengagement.core.utilities.color.HuslColor;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.theme.CssBrandingColorProvider;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.Serializable;
import java.util.List;

public class MyChartBrandingConfiguration implements Serializable
{
    /**
     * These four colours are derived by setBaseColor and stay null until it runs with a value
     * other than -1. getColor2 reads them only when getBrandedColor finds neither an app resource
     * nor a CSS value.
     */
    @ColorInt private Integer backgroundColor;
    @ColorInt private Integer barTintColor;
    @ColorInt private Integer headerTextColor;
    /**
     * getColor2 also uses this field for TAB_BAR_SELECTED_ITEM_COLOR, so the tab bar and the tint
     * share one derived accent.
     */
    @ColorInt private Integer tintColor;

    /**
     * URLs here are joined by plain concatenation, so every separator must come from baseUrl,
     * sitePath or the paths values themselves.
     */
    private String baseUrl;
    private String sitePath;
    private BrandingPaths paths;
    /**
     * This parsed CSS colour table is read by getCssColor. It stays null when the CSS text is
     * blank or fails to parse, which keeps isValid false.
     */
    private CssBrandingColorProvider settings;

    /**
     * For example, a BAR_TINT_COLOR request whose resource fails to resolve, with no CSS value and
     * setBaseColor never called, ends at the mapping default. requestedColor must not be null,
     * because a switch on a null enum throws.
     */
    public int getColor2(Context context, IPETheme.BrandedColor requestedColor)
    {
        Integer ret = getBrandedColor(context, requestedColor);
        if (ret == null)
        {
            switch (requestedColor)
            {
                case BACKGROUND_COLOR:
                    ret = backgroundColor;
                    break;
                case BAR_TINT_COLOR:
                    ret = barTintColor;
                    break;
                case HEADER_TEXT_COLOR:
                    ret = headerTextColor;
                    break;
                case TAB_BAR_SELECTED_ITEM_COLOR:
                case TINT_COLOR:
                    ret = tintColor;
                    break;
            }
        }

        // A colour with no BrandedColorsMap constant skips the default provider and ends as black.
        BrandedColorsMap map = BrandedColorsMap.getMapping(requestedColor);
        if (ret == null && map != null)
        {
            ret = map.getDefaultColor(context, this);
        }

        if (ret == null)
        {
            // This last resort lets the method return a primitive int even for UNKNOWN or unmapped
            // colours.
            ret = context.getResources().getColor(R.color.wp_Black);
        }

        return ret;
    }

    /**
     * Returns only resource or CSS branding, never derived or default colours, so null means
     * neither source had a value. A resolving app resource wins over the CSS key. Any exception
     * while reading the resource is swallowed and the CSS key is tried instead.
     */
    public Integer getBrandedColor(Context context, IPETheme.BrandedColor requestedColor)
    {
        Integer ret = null;
        BrandedColorsMap map = BrandedColorsMap.getMapping(requestedColor);
        if (map == null) return ret;

        @ColorRes final Integer appColorId = map.getBrandedAppColorRes();
        if (appColorId != null)
        {
            try {
                return context.getResources().getColor(appColorId);
            } catch (Exception e) { }
        }

        final String webColorKey = map.getWebCSSColorKey();
        if (webColorKey != null)
        {
            // getCssColor gives null while the configuration is invalid, so an instance without
            // parsed settings gets nothing from this path.
            ret = getCssColor(webColorKey);
        }

        return ret;
    }

    /**
     * colorVal is 1-based over the seven text colours, and any value outside 1 to 7, including 0
     * and negatives, returns 0. All seven colours are resolved just to pick one.
     */
    public int getPersonTextColor(Context context, int colorVal)
    {
        if (colorVal >= 1 && colorVal <= 7)
        {
            return getPersonTextColors(context)[colorVal - 1];
        }

        return 0;
    }

    /**
     * sitePath may be empty but not null, while baseUrl needs non-whitespace text. The getters
     * below return null or false until all four checks pass.
     */
    public boolean isValid()
    {
        // make sure fields are set
        return !StringUtils.isNullOrWhiteSpace(baseUrl) && sitePath != null && paths != null && settings != null;
    }

    /**
     * Leaves every field null, so isValid is false and only resource, derived and default colours
     * can be served.
     */
    public MyChartBrandingConfiguration()
    {
    }

    public MyChartBrandingConfiguration(String urlStr, String siteStr, BrandingPaths brandingPaths, String brandingSettings)
    {
        // Blank CSS text returns before any field is assigned, so the URL, site path and paths
        // arguments are dropped and the object stays invalid.
        if (StringUtils.isNullOrWhiteSpace(brandingSettings)) return;

        try
        {
            baseUrl = urlStr;
            sitePath = siteStr;
            paths = brandingPaths;

            if (!TextUtil.isEmpty(brandingSettings))
            {
                // If parsing throws, the catch leaves settings null while baseUrl, sitePath and
                // paths keep their new values, so isValid still reports false.
                settings = CssBrandingColorProvider.fromCss(brandingSettings);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A non-blank image directory from paths wins; otherwise the directory comes from sitePath.
     * With baseUrl B, sitePath S and no directory, the result is BS/images/.
     */
    public String getImagesUrl()
    {
        if (!isValid()) return null;

        String ret;
        if (!StringUtils.isNullOrWhiteSpace(paths.getBaseImageDirectory()))
        {
            ret = baseUrl + paths.getBaseImageDirectory();
        }
        else
        {
            ret = baseUrl + sitePath + "/images/";
        }
        return ret;
    }

    public String getHeaderBackgroundImageUrl()
    {
        if (!isValid()) return null;

        // Unlike getImagesUrl, there is no fallback path when paths holds no background image
        // path.
        return baseUrl + paths.getHeaderBackgroundImagePath();
    }

    public boolean hasAcordexLicense()
    {
        if (!isValid()) return false;

        // An invalid configuration reports false no matter what flag paths carries.
        return paths.isAcordexLicensed();
    }

    /**
     * With saturation 90 and lightness 80, saturation becomes 60 and lightness 70 is clamped to
     * 45. Lightness 25 gives 15, which is raised to 20.
     */
    private static int adjustDeepColor(HuslColor color)
    {
        // Caps the saturation at 60 and sets the lightness to the base lightness minus 10,
        // kept between 20 and 45.
        return ColorConverter.convertHUSLColorToColor(new HuslColor(color.getHue(), Math.min(color.getSaturation(), 60), Math.min(Math.max(color.getLightness() - 10, 20), 45)));
    }

    /**
     * A value of -1 skips the derivation and leaves every previously derived field unchanged. The
     * results only matter for requests where getBrandedColor returns null.
     */
    public void setBaseColor(@ColorInt int backgroundRaw)
    {
        if (backgroundRaw != -1)
        {
            HuslColor baseColor = ColorConverter.convertColorToHUSLColor(backgroundRaw);
            backgroundColor = lightenColor(baseColor);

            barTintColor = capLightness(baseColor);

            headerTextColor = adjustDeepColor(baseColor);

            tintColor = getAccentColor(baseColor);
        }
    }

    /**
     * This is the public way into computeDarkenedColor, used by the STATUS_BAR_TINT_COLOR default
     * on the resolved bar tint.
     */
    public static int getDarkenedColor(HuslColor baseColor)
    {
        return computeDarkenedColor(baseColor);
    }

    /**
     * Lightens the given Base color, according to the "Branding Engine" derivation:
     * HSL saturation is set to 75 at the lowest and 96 for the lightness. The hue is
     * maintained from the base color.
     *
     * @param baseColor The base HUSLp color.
     * @return int representation of the lightened HUSLp color.
     */
    private static int lightenColor(HuslColor baseColor)
    {
       // Base saturation 40 with lightness 30 gives saturation 75 and lightness 96, while
       // saturation 90 is kept. It converts through the HUSLp variant, unlike the other
       // derivations in this class.
       return ColorConverter.convertHUSLpColorToColor(new HuslColor(baseColor.getHue(), Math.max(baseColor.getSaturation(), 75), 96));
    }

    /**
     * Darkens the given Base color, according to the "Branding Engine" derivation:
     * HSL lightness is set to -15 of the base color up to a max of 61. The hue and
     * saturation are maintained from the base color.
     *
     * @param baseColor The base HUSL color.
     * @return int representation of the darkened color.
     */
    private static int computeDarkenedColor(HuslColor baseColor)
    {
        // Lightness 50 gives 35, and lightness 90 gives 75, which is capped to 61.
        return ColorConverter.convertHUSLColorToColor(new HuslColor(baseColor.getHue(), baseColor.getSaturation(),
                Math.min(baseColor.getLightness() - 15, 61)));
    }

    /**
     * Darkens the given Base color, according to the "Branding Engine" derivation:
     * HSL lightness is set to 35 or the base color's lightness, whichever is smaller,
     * and the hue and saturation are maintained from the brandingColor.
     *
     * @param brandingColor The branded color we'll darken.
     * @return int representation of the darkened color.
     */
    public int getDarkenedBrandedColor(IPETheme.BrandedColor brandingColor, Context context)
    {
        // The colour goes through the full getColor2 fallback chain first, so a resource or CSS
        // override is darkened as well.
        int color = getColor2(context, brandingColor);
        return darkenColor(color);
    }

    /**
     * Lightness 50 becomes 35, while a colour already at or below 35, such as lightness 20, keeps
     * its lightness.
     */
    public static int darkenColor(int color)
    {
        HuslColor baseColor = ColorConverter.convertColorToHUSLColor(color);
        return ColorConverter.convertHUSLColorToColor(new HuslColor(baseColor.getHue(), baseColor.getSaturation(),
                Math.min(baseColor.getLightness(), 35)));
    }

    /**
     * Derives the 'Accent Color' from the given base color, according to the "Branding Engine" derivation:
     * HSL Saturation must be 75 or more, with the lightness set to the base color's lightness minus 10, with an absolute minimum of 30 and a maximum of 60.
     *
     * @param baseColor The base HUSL color.
     * @return int representation of the accent color.
     */
    private static int getAccentColor(HuslColor baseColor)
    {
        // Base saturation 40 with lightness 35 gives saturation 75 and lightness 25, raised to 30.
        // Lightness 80 gives 70, lowered to 60.
        return ColorConverter.convertHUSLColorToColor(new HuslColor(baseColor.getHue(),
                               Math.max(baseColor.getSaturation(), 75),
                               Math.min(Math.max(baseColor.getLightness() - 10, 30), 60)));
    }

    /**
     * Derives the 'Bar Tint' from the given base color, according to the "Branding Engine" derivation:
     * HSL Lightness must be 76 or less; hue and saturation are maintained from the base color.
     *
     * @param baseColor The base HUSL color.
     * @return int representation of the "bar tint".
     */
    private static int capLightness(HuslColor baseColor)
    {
        // Lightness 90 becomes 76, and lightness 50 is left unchanged.
        return ColorConverter.convertHUSLColorToColor(new HuslColor(baseColor.getHue(), baseColor.getSaturation(), Math.min(baseColor.getLightness(), 76)));
    }

    private Integer getCssColor(String cssKey)
    {
        // The validity check guards settings, which is null whenever the configuration is invalid.
        if (!isValid()) return null;
        return settings.lookupColor(cssKey);
    }

    //Person Name Colors
    public int[] getPersonTextColors(Context context)
    {
        // Each PERSON_TEXT_COLOR default darkens the matching PERSON_COLOR, so a text slot without
        // its own CSS value follows its person colour. Array index 0 holds slot 1.
        return new int[]{
                getColor2(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_1),
                getColor2(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_2),
                getColor2(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_3),
                getColor2(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_4),
                getColor2(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_5),
                getColor2(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_6),
                getColor2(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_7)
        };
    }

    public int getPersonTextColor(Context context, IPEPerson proxyPerson)
    {
        // The current server and user's session person list is fetched again on every call.
        List<? extends IPEPerson> personList =  ContextProvider.get()
                .getContext(AppConfig.getCurrentServer(), AppConfig.getCurrentUser())
                .getPersonList();
        // List.indexOf compares with equals, so the match depends on how the IPEPerson
        // implementation defines equality.
        int personIndex = personList.indexOf(proxyPerson);
        int[] persons = getPersonTextColors(context);
        // indexOf returns -1 for a person not in the session's list, who gets the first colour;
        // any index of 7 or more wraps back to the first colour.
        if (personIndex < 0) personIndex = 0;
        return persons[personIndex % persons.length];
    }

    //Person Colors
    public int[] getPersonColors(Context context)
    {
        // No PERSON_COLOR mapping has an app resource and the getColor2 switch skips them, so each
        // slot comes from its CSS key or else its packaged default resource.
        return new int[]{
                getColor2(context, IPETheme.BrandedColor.PERSON_COLOR_1),
                getColor2(context, IPETheme.BrandedColor.PERSON_COLOR_2),
                getColor2(context, IPETheme.BrandedColor.PERSON_COLOR_3),
                getColor2(context, IPETheme.BrandedColor.PERSON_COLOR_4),
                getColor2(context, IPETheme.BrandedColor.PERSON_COLOR_5),
                getColor2(context, IPETheme.BrandedColor.PERSON_COLOR_6),
                getColor2(context, IPETheme.BrandedColor.PERSON_COLOR_7)
        };
    }

    /**
     * Uses the same 1-based rule as getPersonTextColor: 1 to 7 picks a slot, and anything else
     * returns 0.
     */
    public int getPersonColor(Context context, int colorVal)
    {
        if (colorVal >= 1 && colorVal <= 7)
        {
            return getPersonColors(context)[colorVal - 1];
        }

        return 0;
    }

    /**
     * This mirrors getPersonTextColor with the fill palette, so a person's fill and text colours
     * always come from the same slot.
     */
    public int getPersonColor(Context context, IPEPerson proxyPerson)
    {
        List<? extends IPEPerson> personList =  ContextProvider.get()
                                                               .getContext(AppConfig.getCurrentServer(), AppConfig.getCurrentUser())
                                                               .getPersonList();
        int personIndex = personList.indexOf(proxyPerson);
        int[] persons = getPersonColors(context);
        // Same indexing rule as the text colours: -1 from indexOf gives the first colour,
        // and the eighth person (index 7) reuses colour 1.
        if (personIndex < 0) personIndex = 0;
        return persons[personIndex % persons.length];
    }

    /**
     * Maps a colour int back to its 1-based slot and returns the first match, so duplicate palette
     * colours report the lowest slot; 0 means no match. Each probe rebuilds the whole palette, so
     * a miss resolves seven palettes of seven colours.
     */
    public int getPersonColorIndex(Context context, int color){
        for (int i = 1; i<=7; i++){
            if (getPersonColor(context, i) == color)
                return i;
        }
        return 0;
    }

    /**
     * These relative asset paths and the licence flag are read from JSON, and each SerializedName
     * accepts both the camelCase and the capitalised key.
     */
    public static class BrandingPaths implements Serializable
    {
        @SerializedName(value = "brandingSettings", alternate = { "BrandingSettings" })
        private String _brandingCSSRelativePath;
        @SerializedName(value = "backgroundImage", alternate = { "BackgroundImage" })
        private String _headerBackgroundImageRelativePath;
        @SerializedName(value = "baseImageDirectory", alternate = { "BaseImageDirectory" })
        private String _baseImageDirectory;
        @SerializedName(value = "hasAcordexLicense", alternate = { "HasAcordexLicense" })
        private boolean _hasAcordexLicense;

        public String getBrandingCssPath()
        {
            return _brandingCSSRelativePath;
        }

        public String getHeaderBackgroundImagePath()
        {
            return _headerBackgroundImageRelativePath;
        }

        public String getBaseImageDirectory()
        {
            return _baseImageDirectory;
        }

        public boolean isAcordexLicensed()
        {
            return this._hasAcordexLicense;
        }

        /**
         * With origin O, the CSS path is O/styles/brandingsettings.css and the image directory is
         * O/images/, so getImagesUrl uses this directory instead of sitePath. The licence flag
         * keeps Java's default of false.
         */
        public BrandingPaths(String origin)
        {
            this._brandingCSSRelativePath = origin + "/styles/brandingsettings.css";
            this._headerBackgroundImageRelativePath = origin + "/images/background_mobile.png";
            this._baseImageDirectory = origin + "/images/";
        }

        /**
         * baseUrl must already end with a slash, since the path is appended without one. Base B/
         * with locale en gives B/api/MobileAssets/LoadMobileAssets?lang=en.
         */
        public static String buildAssetsUrl(String baseUrl, String locale)
        {
            return baseUrl + "api/MobileAssets/LoadMobileAssets?lang=" + locale;
        }
    }

    /**
     * Each constant binds a theme colour to an optional app colour resource, an optional CSS key
     * and a default provider. The lambdas' second argument, named requestedColor, is the
     * configuration instance, which lets a default derive from other resolved colours.
     */
    public enum BrandedColorsMap
    {
        UNKNOWN(IPETheme.BrandedColor.UNKNOWN, null, null, ((context, requestedColor) -> context.getResources().getColor(R.color.wp_Black))),

        PERSON_COLOR_1(IPETheme.BrandedColor.PERSON_COLOR_1, null, "WPColor-ProxyIndicator1", ((context, requestedColor) -> context.getResources().getColor(R.color.wp_default_person_color_1))),
        PERSON_COLOR_2(IPETheme.BrandedColor.PERSON_COLOR_2, null, "WPColor-ProxyIndicator2", ((context, requestedColor) -> context.getResources().getColor(R.color.wp_default_person_color_2))),
        PERSON_COLOR_3(IPETheme.BrandedColor.PERSON_COLOR_3, null, "WPColor-ProxyIndicator3", ((context, requestedColor) -> context.getResources().getColor(R.color.wp_default_person_color_3))),
        PERSON_COLOR_4(IPETheme.BrandedColor.PERSON_COLOR_4, null, "WPColor-ProxyIndicator4", ((context, requestedColor) -> context.getResources().getColor(R.color.wp_default_person_color_4))),
        PERSON_COLOR_5(IPETheme.BrandedColor.PERSON_COLOR_5, null, "WPColor-ProxyIndicator5", ((context, requestedColor) -> context.getResources().getColor(R.color.wp_default_person_color_5))),
        PERSON_COLOR_6(IPETheme.BrandedColor.PERSON_COLOR_6, null, "WPColor-ProxyIndicator6", ((context, requestedColor) -> context.getResources().getColor(R.color.wp_default_person_color_6))),
        PERSON_COLOR_7(IPETheme.BrandedColor.PERSON_COLOR_7, null, "WPColor-ProxyIndicator7", ((context, requestedColor) -> context.getResources().getColor(R.color.wp_default_person_color_7))),

        /**
         * These defaults reenter getColor2 through getDarkenedBrandedColor. The target
         * PERSON_COLOR defaults are plain resources, so the recursion stops after one level.
         */
        PERSON_TEXT_COLOR_1(IPETheme.BrandedColor.PERSON_TEXT_COLOR_1, null, "WPColor-ProxyTextIndicator1", ((context, requestedColor) -> requestedColor.getDarkenedBrandedColor(IPETheme.BrandedColor.PERSON_COLOR_1, context))),
        PERSON_TEXT_COLOR_2(IPETheme.BrandedColor.PERSON_TEXT_COLOR_2, null, "WPColor-ProxyTextIndicator2", ((context, requestedColor) -> requestedColor.getDarkenedBrandedColor(IPETheme.BrandedColor.PERSON_COLOR_2, context))),
        PERSON_TEXT_COLOR_3(IPETheme.BrandedColor.PERSON_TEXT_COLOR_3, null, "WPColor-ProxyTextIndicator3", ((context, requestedColor) -> requestedColor.getDarkenedBrandedColor(IPETheme.BrandedColor.PERSON_COLOR_3, context))),
        PERSON_TEXT_COLOR_4(IPETheme.BrandedColor.PERSON_TEXT_COLOR_4, null, "WPColor-ProxyTextIndicator4", ((context, requestedColor) -> requestedColor.getDarkenedBrandedColor(IPETheme.BrandedColor.PERSON_COLOR_4, context))),
        PERSON_TEXT_COLOR_5(IPETheme.BrandedColor.PERSON_TEXT_COLOR_5, null, "WPColor-ProxyTextIndicator5", ((context, requestedColor) -> requestedColor.getDarkenedBrandedColor(IPETheme.BrandedColor.PERSON_COLOR_5, context))),
        PERSON_TEXT_COLOR_6(IPETheme.BrandedColor.PERSON_TEXT_COLOR_6, null, "WPColor-ProxyTextIndicator6", ((context, requestedColor) -> requestedColor.getDarkenedBrandedColor(IPETheme.BrandedColor.PERSON_COLOR_6, context))),
        PERSON_TEXT_COLOR_7(IPETheme.BrandedColor.PERSON_TEXT_COLOR_7, null, "WPColor-ProxyTextIndicator7", ((context, requestedColor) -> requestedColor.getDarkenedBrandedColor(IPETheme.BrandedColor.PERSON_COLOR_7, context))),

        /**
         * Most entries from here carry an app colour resource, which getBrandedColor tries before
         * the CSS key. A null key leaves only that resource, a derived field or the default.
         */
        BACKGROUND_COLOR(IPETheme.BrandedColor.BACKGROUND_COLOR, R.color.Branding_BackgroundColor, "WPColor-ThemedFadedContainerBack", ((context, requestedColor) -> Color.parseColor("#edf3f9"))),
        BAR_BUTTON_COLOR(IPETheme.BrandedColor.BAR_BUTTON_COLOR, R.color.Branding_BarButtonColor, null, ((context, requestedColor) -> context.getResources().getColor(R.color.wp_White))),
        BAR_TEXT_COLOR(IPETheme.BrandedColor.BAR_TEXT_COLOR, R.color.Branding_BarTextColor, null, ((context, requestedColor) -> context.getResources().getColor(R.color.wp_White))),
        BAR_TINT_COLOR(IPETheme.BrandedColor.BAR_TINT_COLOR, R.color.Branding_BarTintColor, "WPColor-BrandPrimary", ((context, requestedColor) -> Color.parseColor("#246fb5"))),

        /**
         * Defaults to whatever LEGACY_HEADER_BACKGROUND_COLOR resolves to. Both entries share one
         * app resource, so when it resolves they return the same colour and this default is never
         * reached.
         */
        HEADER_BACKGROUND_COLOR(IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR, R.color.Branding_HeaderBackgroundColor, "WPColor-BrandMobileBackground", ((context, requestedColor) -> requestedColor.getColor2(context, IPETheme.BrandedColor.LEGACY_HEADER_BACKGROUND_COLOR))),
        LEGACY_HEADER_BACKGROUND_COLOR(IPETheme.BrandedColor.LEGACY_HEADER_BACKGROUND_COLOR, R.color.Branding_HeaderBackgroundColor, "WPColor-BrandBackground", ((context, requestedColor) -> Color.parseColor("#246fb5"))),
        HEADER_TEXT_COLOR(IPETheme.BrandedColor.HEADER_TEXT_COLOR, R.color.Branding_HeaderTextColor, "WPColor-ThemedHeader", ((context, requestedColor) -> Color.parseColor("#246fb5"))),

        INCONCLUSIVE_BUTTON_COLOR(IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR, R.color.Branding_InconclusiveButtonColor, "WPColor-ActionButtonInconclusiveBack", ((context, requestedColor) -> Color.parseColor("#a67cde"))),
        INFORMATIONAL_BACKGROUND_COLOR(IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR, null, "WPColor-InformationalWarningBack", ((context, requestedColor) -> Color.parseColor("#e0f1ff"))),


        LINK_COLOR(IPETheme.BrandedColor.LINK_COLOR, R.color.Branding_LinkColor, "WPColor-BrandTertiary", ((context, requestedColor) -> Color.parseColor("#00a1db"))),

        /**
         * LOGIN_BUTTON_COLOR and POSITIVE_BUTTON_COLOR read the same CSS key, so one CSS value
         * feeds both when their resources do not resolve.
         */
        LOGIN_BUTTON_COLOR(IPETheme.BrandedColor.LOGIN_BUTTON_COLOR, R.color.Branding_LoginButtonColor, "WPColor-ActionButtonPositiveBack", ((context, requestedColor) -> Color.parseColor("#09aa71"))),
        LOGIN_BUTTON_TEXT_COLOR(IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR, R.color.Branding_LoginButtonTextColor, null, ((context, requestedColor) ->  context.getResources().getColor(R.color.wp_White))),

        NEGATIVE_BACKGROUND_COLOR(IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR, null, "WPColor-NegativeFaint", ((context, requestedColor) -> Color.parseColor("#ffe8e8"))),
        NEGATIVE_BUTTON_COLOR(IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR, R.color.Branding_NegativeButtonColor, "WPColor-ActionButtonNegativeBack", ((context, requestedColor) -> Color.parseColor("#d75e56"))),
        NEGATIVE_BUTTON_TEXT_COLOR(IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR, R.color.Branding_NegativeButtonTextColor, null, ((context, requestedColor) -> context.getResources().getColor(R.color.wp_White))),
        NEGATIVE_TEXT_COLOR(IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR, null, "WPColor-NegativeBright", ((context, requestedColor) -> Color.parseColor("#d80000"))),

        NEUTRAL_BUTTON_COLOR(IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR, R.color.Branding_NeutralButtonColor, "WPColor-ActionButtonDefaultBack", ((context, requestedColor) -> Color.parseColor("#0091ea"))),
        NEUTRAL_BUTTON_TEXT_COLOR(IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR, R.color.Branding_NeutralButtonTextColor, null, ((context, requestedColor) -> context.getResources().getColor(R.color.wp_White))),

        POSITIVE_BACKGROUND_COLOR(IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR, null, "WPColor-PositiveFaint", ((context, requestedColor) -> Color.parseColor("#ccffd8"))),
        POSITIVE_BUTTON_COLOR(IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR, R.color.Branding_PositiveButtonColor, "WPColor-ActionButtonPositiveBack", ((context, requestedColor) -> Color.parseColor("#09aa71"))),
        POSITIVE_BUTTON_TEXT_COLOR(IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR, R.color.Branding_PositiveButtonTextColor, null, ((context, requestedColor) -> context.getResources().getColor(R.color.wp_White))),
        POSITIVE_TEXT_COLOR(IPETheme.BrandedColor.POSITIVE_TEXT_COLOR, null, "WPColor-PositiveDim", ((context, requestedColor) -> Color.parseColor("#0f784a"))),

        SIGNUP_BUTTON_COLOR(IPETheme.BrandedColor.SIGNUP_BUTTON_COLOR, R.color.Branding_SignUpButtonColor, null, ((context, requestedColor) -> Color.parseColor("#eeeeee"))),
        SIGNUP_BUTTON_TEXT_COLOR(IPETheme.BrandedColor.SIGNUP_BUTTON_TEXT_COLOR, R.color.Branding_SignUpButtonTextColor, null, ((context, requestedColor) -> context.getResources().getColor(R.color.wp_Black))),

        /**
         * Darkens the fully resolved bar tint with computeDarkenedColor. A default that pointed
         * back to this entry from the BAR_TINT_COLOR chain would recurse without end.
         */
        STATUS_BAR_TINT_COLOR(IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR, R.color.Branding_StatusBarTintColor, null,
                              ((context, requestedColor) -> getDarkenedColor(ColorConverter
                                      .convertColorToHUSLColor(requestedColor.getColor2(context,
                                              IPETheme.BrandedColor.BAR_TINT_COLOR))))),

        /**
         * TAB_BAR_SELECTED_ITEM_COLOR, TINT_COLOR, BAR_TINT_COLOR and UNREAD_INDICATOR_COLOR all
         * read one CSS key but keep separate app resources.
         */
        TAB_BAR_SELECTED_ITEM_COLOR(IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR, R.color.Branding_TabBarSelectedItemColor, "WPColor-BrandPrimary", ((context, requestedColor) -> Color.parseColor("#246fb5"))),
        TINT_COLOR(IPETheme.BrandedColor.TINT_COLOR, R.color.Branding_TintColor, "WPColor-BrandPrimary", ((context, requestedColor) -> Color.parseColor("#246fb5"))),

        UNREAD_INDICATOR_COLOR(IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR, R.color.Branding_UnreadIndicatorColor, "WPColor-BrandPrimary", ((context, requestedColor) -> Color.parseColor("#246fb5"))),
        UNREAD_INDICATOR_DOT_COLOR(IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR, null, "WPColor-UnviewedIndicatorBack", ((context, requestedColor) -> Color.parseColor("#41a0ff"))),

        WARNING_BACKGROUND_COLOR(IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR, null, "WPColor-VerySoftWarningBack", ((context, requestedColor) -> Color.parseColor("#ffffd0")));

        /**
         * getMapping matches on this key and returns the first hit, so each theme colour should
         * appear in at most one constant.
         */
        private final IPETheme.BrandedColor _brandedColor;
        /**
         * This is null where the colour has no app resource; getBrandedColor then goes straight to
         * the CSS key.
         */
        private final @ColorRes Integer _brandedAppColorRes;
        private final String _webCSSColorKey;
        private final DefaultColorProvider _defaultColorProvider;

        BrandedColorsMap(IPETheme.BrandedColor brandedColor, @ColorRes Integer brandedAppColorRes, String webCSSColorKey, DefaultColorProvider colorProvider)
        {
            _brandedColor = brandedColor;
            _brandedAppColorRes = brandedAppColorRes;
            _webCSSColorKey = webCSSColorKey;
            _defaultColorProvider = colorProvider;
        }

        public static BrandedColorsMap getMapping(IPETheme.BrandedColor color)
        {
            // Scans in declaration order. A colour with no constant yields null, which leads
            // getColor2 to fall back to black.
            for (BrandedColorsMap map : BrandedColorsMap.values())
            {
                if (map._brandedColor.equals(color))
                {
                    return map;
                }
            }
            return null;
        }

        public @ColorRes Integer getBrandedAppColorRes()
        {
            return _brandedAppColorRes;
        }

        public @ColorInt Integer getDefaultColor(Context context, MyChartBrandingConfiguration brandingConfiguration)
        {
            // No constant passes a null provider, but a null context makes this return null
            // instead of running the provider.
            if (_defaultColorProvider == null || context == null) return null;
            return _defaultColorProvider.provideDefaultColor(context, brandingConfiguration);
        }

        public String getWebCSSColorKey()
        {
            return _webCSSColorKey;
        }

        /**
         * This callback supplies a constant's last-resort colour. It receives the configuration so
         * it can resolve other branded colours.
         */
        public interface DefaultColorProvider
        {
            int provideDefaultColor(Context context, MyChartBrandingConfiguration brandingConfiguration);
        }
    }
}

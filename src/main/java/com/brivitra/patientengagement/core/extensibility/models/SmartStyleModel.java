/*
 * Builds the style payload for extensibility content from the app's branded theme.
 * getSmartStyleModelFromTheme reads four colors from IPETheme and turns each into "#RRGGBB" text
 * with toHexString. It fills the remaining fields with fixed values before calling the
 * constructor. The public fields carry Gson names identical to the field names.
 */
package com.brivitra.patientengagement.core.extensibility.models;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.google.gson.annotations.SerializedName;

/**
 * Model for brand theming
 */
public class SmartStyleModel {
    /**
     * Every value is text: colors as "#RRGGBB", sizes with a "px" suffix and fonts as
     * comma-separated family names.
     */
    @SerializedName("ColorBackground")
    public String ColorBackground;
    @SerializedName("ColorError")
    public String ColorError;
    @SerializedName("ColorHighlight")
    public String ColorHighlight;
    @SerializedName("ColorModalBackdrop")
    public String ColorModalBackdrop;
    @SerializedName("ColorSuccess")
    public String ColorSuccess;
    @SerializedName("ColorText")
    public String ColorText;

    @SerializedName("DimBorderRadius")
    public String DimBorderRadius;
    @SerializedName("DimFontSize")
    public String DimFontSize;
    @SerializedName("DimSpacingSize")
    public String DimSpacingSize;

    @SerializedName("FontFamilyBody")
    public String FontFamilyBody;
    @SerializedName("FontFamilyHeading")
    public String FontFamilyHeading;

    public SmartStyleModel(String colorBackground, String colorError,
                           String colorHighlight, String colorModalBackdrop,
                           String colorSuccess, String colorText,
                           String dimBorderRadius, String dimFontSize,
                           String dimSpacingSize, String fontFamilyBody,
                           String fontFamilyHeading) {
        ColorBackground = colorBackground;
        ColorError = colorError;
        ColorHighlight = colorHighlight;
        ColorModalBackdrop = colorModalBackdrop;
        ColorSuccess = colorSuccess;
        ColorText = colorText;
        DimBorderRadius = dimBorderRadius;
        DimFontSize = dimFontSize;
        DimSpacingSize = dimSpacingSize;
        FontFamilyBody = fontFamilyBody;
        FontFamilyHeading = fontFamilyHeading;
    }

    /**
     * Both context and theme are dereferenced without checks. Highlight and success both come from
     * POSITIVE_BACKGROUND_COLOR, so they always match, while error uses NEGATIVE_TEXT_COLOR.
     */
    public static SmartStyleModel getSmartStyleModelFromTheme(Context context, IPETheme theme) {
        String backgroundColor = toHexString(theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR));
        String errorColor = toHexString(theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR));
        String highlightColor = toHexString(theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR));
        // The backdrop and text colors, the sizes and the fonts are fixed here and do not follow
        // the theme.
        String modalBackdropColor = "#ffffff";
        String successColor = toHexString(theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR));
        String textColor = "#000000";

        String borderRadius = "6px";
        String fontSize = "17px";
        String spacingSize = "8px";

        String fontBody = "Source Sans Pro, Roboto";
        String fontHeading = "Source Sans Pro, Roboto";

        SmartStyleModel smartStyleModel = new SmartStyleModel(
                backgroundColor, errorColor,
                highlightColor, modalBackdropColor,
                successColor, textColor,
                borderRadius, fontSize,
                spacingSize, fontBody,
                fontHeading
        );

        return smartStyleModel;
    }

    /**
     * Masks off the alpha byte and pads to six upper-case hex digits, so transparency is lost:
     * 0x80FF0000 becomes "#FF0000" and 0xFF0000FF becomes "#0000FF".
     */
    private static String toHexString(int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }
}

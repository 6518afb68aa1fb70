package epic.mychart.android.library.utilities;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.InitialsAvatarDrawable;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;

import java.util.List;

/**
 * Component class to hold misc. useful UI-related functions
 */
public final class ViewUtil
{
    private ViewUtil()
    {
        // should not instantiate
    }

    /**
     * Gets a proxy color int for a given account id or if one is not found uses the default proxy color based on
     * the next available color index.
     *
     * @param context     A context.
     * @param accountId   Account id string.
     *
     * @return A color value for the given account id, or the default proxy color.
     */
    public static int getColorForKey(Context context, String accountId)
    {
        // A value with full alpha is treated as a stored color; anything else, such as 0x00000003,
        // is treated as an index into the proxy colors.
        int color = resolveColorKey(context, accountId);

        // Make sure the color is actually set
        if ((color & 0xFF000000) != 0xFF000000)
        {
            // The index wraps around the proxy color array, so it can be any non-negative number.
            color = getProxyColor(context, color);
        }

        // Prevent opacity of 0 in case of default color or parser messing with the alpha channel
        color |= 0xFF000000;

        return color;
    }

    /**
     * The color of the patient with the account id, as getColorForKey gives it.
     */
    public static int getPatientColorForAccount(Context context, String accountId)
    {
        return getColorForKey(context, accountId);
    }

    /**
     * The stored color value or proxy color index of the account id (see resolveColorKey); pass it
     * through toValidColorIndex for an index into the proxy colors.
     */
    public static int getColorIndexForAccount(Context context, String accountId)
    {
        return resolveColorKey(context, accountId);
    }

    /**
     * Turns a stored color value or proxy color index into an index into the proxy colors: a
     * color with full alpha becomes the index of the matching proxy color, an index wraps around
     * the proxy colors as getProxyColor wraps it.
     */
    public static int toValidColorIndex(Context context, int colorIndex)
    {
        if ((colorIndex & 0xFF000000) == 0xFF000000)
        {
            return findProxyColorIndex(context, colorIndex);
        }
        return colorIndex % getProxyColorCount(context);
    }

    /**
     * Gets the stored color value for the given key, assigning the proxy colors first if none is stored.
     *
     * @param context     A context.
     * @param colorKey   The color key for the color.
     *
     * @return The stored color value or proxy color index.
     */
    private static int resolveColorKey(Context context, String colorKey)
    {
        String key = TextViewUtil.toColorKey(colorKey);
        // Integer.MIN_VALUE is the default for a missing key, and it sends the lookup through the
        // proxy color assignment below.
        int colorResourceIndex = AppPreferences.getInt(key,Integer.MIN_VALUE);

        if (colorResourceIndex == Integer.MIN_VALUE)
        {
            // One or more colors are missing, we need to set the proxy colors
            TextViewUtil.setProxyColorCount(WpPatient.getPatientList(), getProxyColorCount(context));
            // After the assignment, a key that is still missing reads as 0, which maps to the
            // first proxy color.
            colorResourceIndex = AppPreferences.getInt(key,0);
        }

        return colorResourceIndex;
    }

    /**
     * Gets the index of a color within the proxy colors
     * @param context context with which to get the proxy colors
     * @param color argb color with a 0xFF alpha channel.
     * @return the index of the matching proxy color, or 0 if none matches
     */
    public static int findProxyColorIndex(Context context, int color)
    {
        // 0 is returned both when the first entry matches and when nothing matches, so callers
        // cannot tell these two cases apart.
        int resultIdx = 0;

        int nearestIdx = 0;

        TypedArray proxyColors = getProxyColorArray(context);

        for(; resultIdx < proxyColors.length(); resultIdx++)
        {
            // force a full alpha channel for comparison
            int c = proxyColors.getColor(resultIdx, 0) | 0xFF000000;
            if (c == color)
            {
                nearestIdx = resultIdx;
                break;
            }
        }
        proxyColors.recycle();

        return nearestIdx;
    }

    /**
     * Gets a proxy color int from the provided xml colors.
     *
     * @param resourceIndex The resource index to use to get the proxy color
     * @param context       A context.
     *
     * @return The proxy color at the given index, wrapping around the available colors.
     */
    public static int getProxyColor(Context context, int resourceIndex)
    {
        TypedArray colors = getProxyColorArray(context);
        // For example, index 7 with 5 colors gives 7 % 5 = 2. An entry that isn't a color yields
        // 0.
        int result = colors.getColor(resourceIndex % colors.length(), 0);
        colors.recycle();

        return result;
    }

    public static int getColorForIndex(Context context, int colorIndex)
    {
        return getProxyColor(context, colorIndex);
    }

    public static TypedArray getColorArray(Context context)
    {
        return getProxyColorArray(context);
    }

    private static int getProxyColorCount(Context context)
    {
        TypedArray colors = getProxyColorArray(context);
        int count = colors.length();
        colors.recycle();
        return count;
    }

    /**
     * Simply gets the TypedArray containing all the proxy color options
     */
    public static TypedArray getProxyColorArray(Context context)
    {
        // Each call obtains a new TypedArray from the resources.
        return context.getResources().obtainTypedArray(R.array.wp_proxy_colors);
    }

    /**
     * Saves an account id to reference a particular account color on the device.
     *
     * @param colorString The hex string representing the color to save.
     * @param accountId   The account ID to save with the color.
     * @return True if the save was successful, false otherwise.
     */
    public static boolean saveColorString(String colorString, String accountId)
    {
        // If no valid account ID was passed in, we can't know which account to associate this color with.
        if (TextUtil.isEmpty(accountId))
        {
            return false;
        }

        // Retrieve the key that relates to the account ID
        String key = TextViewUtil.toStorageKey(accountId);

        // Put the color string into SharedPreferences
        AppPreferences.putString(key, colorString);

        return true;
    }

    /**
     * Saves an account color to SharedPreferences.
     *
     * @param colorResId The color to save.
     * @param accountId  The account ID to save with the color.
     * @return True if the save was successful, false otherwise.
     */
    public static boolean saveColor(int colorResId, String accountId)
    {
        // If no valid account ID was passed in, we can't know which account to associate this color with.
        if (TextUtil.isEmpty(accountId))
        {
            return false;
        }

        // Retrieve the key that relates to the account ID
        String key = TextViewUtil.toColorKey(accountId);

        // Put the color with a full alpha channel into SharedPreferences
        AppPreferences.putIntAsync(key, (0xFF<<24) | colorResId);

        return true;
    }

    /**
     * Returns the color for the patient at the given position of the current user.
     *
     * @param context A context
     * @param patientPosition The position of the patient
     * @return The color for the patient's account.
     */
    public static int getAccountColor(Context context, int patientPosition)
    {
        return getColorForKey(context, ProxyUser.getCurrentUserOrDefault().getPatientAt(patientPosition).accountId);
    }

    /**
     * Whether the patient at the index of the signed-in user's list is the one with the account id.
     */
    public static boolean isPatientAccessible(int patientIndex, String accountId)
    {
        List<WpPatient> patients = WpPatient.getPatientList();
        if (patientIndex < 0 || patientIndex >= patients.size() || patients.get(patientIndex) == null)
        {
            return false;
        }
        return TextUtils.equals(patients.get(patientIndex).getAccountId(), accountId);
    }

    /**
     * Whether the signed-in user's patient with the account id now holds the display name.
     */
    public static boolean isDisplayNameSaved(String displayName, String accountId)
    {
        for (WpPatient patient : WpPatient.getPatientList())
        {
            if (patient != null && TextUtils.equals(patient.getAccountId(), accountId))
            {
                return TextUtils.equals(patient.getNickname(), displayName);
            }
        }
        return false;
    }

    /**
     * Returns the color for the account of the active person.
     *
     * @param context A context
     * @return The color for the active person's account.
     */
    public static int getAccountThemeColor(Context context)
    {
        return getColorForKey(context, ProxyUser.getActivePersonOrDefault().accountId);
    }

    /**
     * Restricts the given text field to signed decimal number input on a single line.
     *
     * @param editText The TextView to configure
     */
    public static void setNumericInput(TextView editText)
    {
        // The two true arguments allow a sign and a decimal separator. Accepted characters follow
        // the formatter locale.
        editText.setKeyListener(DigitsKeyListener.getInstance(LocaleUtil.getAndroidFormatterLocale(), true, true));
        editText.setSingleLine();
    }

    /**
     * Plays the press animation on a view
     *
     * @param view The view to animate
     */
    public static void playPressAnimation(View view)
    {
        // Scales to 110% and fades to 20% opacity, then returns to normal.
        animateScaleAndAlpha(view, 1.1f, 0.2f);
    }

    // Animates the alpha and scale for a given view, bouncing between 1 -> target -> 1
    private static void animateScaleAndAlpha(View view, final float target, final float alpha)
    {
        // Set up the animations
        ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, target, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, target, 1.0f),
                PropertyValuesHolder.ofFloat("alpha", 1.0f, alpha, 1.0f));

        // Play the animations
        scaleAnimation.start();
    }

    /**
     * Parse a color string in a #RRGGBB format, for example #FFFFFF. The # is optional
     * @param color color in #RRGGBB format
     * @return the alpha-compatible color int (alpha = 0xFF), or WHITE if parsing failed or the color is black
     */
    public static int parseColor(@NonNull String color)
    {
        if (TextUtil.isEmpty(color)) return Color.WHITE;

        // remove any whitespace
        color = color.trim();

        // remove leading # if present
        if (color.startsWith("#"))
        {
            color = color.substring(1);
        }

        try
        {
            // Example: "3366CC" parses as 0x003366CC. Eight digits with a leading byte of 80 or
            // more exceed int range, throw here, and so give white.
            int num = Integer.parseInt(color, 16);

            // Colors might not be in an alpha-compatible format, so make sure alpha is set
            // if they didn't set it
            num = (num & 0xFF000000) == 0 ? num | 0xFF000000 : num;

            // Opaque black, for example "000000", is returned as white, as the method contract
            // states.
            return num == Color.BLACK ? Color.WHITE : num;
        }
        catch (NumberFormatException e)
        {
            return Color.WHITE;
        }
    }

    /**
     * Shows a generic server error toast.
     *
     * @param context A context to use to show the toast, preferably the current activity
     */
    public static void showServerErrorToast(Context context)
    {
        Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }

    /**
     * Generates a new colorized drawable
     */
    public static Drawable tintDrawable(Drawable drawable, int tintedColor)
    {
        // Unwrap the tinted layer if the drawable is a LayerDrawable
        LayerDrawable layerDrawable = null;
        if (drawable instanceof LayerDrawable)
        {
            LayerDrawable candidateLayerDrawable = (LayerDrawable)drawable;

            // If it's a drawable with a tinted layer, then we'll unwrap it to just the tinted layer
            if (candidateLayerDrawable.getNumberOfLayers() > 1)
            {
                // Only a LayerDrawable with more than one layer and a layer carrying this id is
                // tinted layer by layer. Any other drawable is tinted as a whole.
                Drawable tintedLayerDrawable = candidateLayerDrawable.findDrawableByLayerId(R.id.wp_drawable_tintedlayer);

                if (tintedLayerDrawable != null)
                {
                    layerDrawable = candidateLayerDrawable;
                    drawable = tintedLayerDrawable;
                }
            }
        }

        // Tint the drawable
        drawable = DrawableCompat.wrap(drawable);
        // mutate() gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource.
        drawable.mutate();
        DrawableCompat.setTint(drawable, tintedColor);

        // Re-wrap in a LayerDrawable if necessary.  If we started with a LayerDrawable, then reapply it
        // with the updated drawable
        if (layerDrawable != null)
        {
            // This replaces the layer in the LayerDrawable that was passed in, so the caller's
            // object itself is changed and returned.
            layerDrawable.setDrawableByLayerId(R.id.wp_drawable_tintedlayer, drawable);
            drawable = layerDrawable;
        }

        return drawable;
    }

    /**
     * Retrieves a dimension dimensionAttr from the app theme and converts it to a value in pixels
     *
     * @param context       Needed to retrieve the attr from the app theme
     * @param dimensionAttr The attr to retrieve
     * @return              The dimension value in pixels
     */
    public static float getDimensionFromAttr(Context context, int dimensionAttr)
    {
        TypedValue typedValue = UiUtil.getAttributeTypedValue(context,dimensionAttr);

        // A theme attribute can point to another attribute. That case recurses until a dimension
        // or some other type is reached.
        switch (typedValue.type)
        {
            case TypedValue.TYPE_ATTRIBUTE:
                // get the resource id of the dimension dimensionAttr
                dimensionAttr = typedValue.resourceId;
                return getDimensionFromAttr(context,dimensionAttr);
            case TypedValue.TYPE_DIMENSION:
                return typedValue.getDimension(context.getResources().getDisplayMetrics());
            case TypedValue.TYPE_FLOAT:
            // Float and all other types give 0 rather than a pixel size.
            default:
                return 0;
        }
    }

    /**
     * @return The drawable to apply when setting up our toolbar.
     */
    @Nullable
    public static Drawable getBarTintDrawable(@NonNull Context context)
    {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Callers must handle a null drawable when the organization has no theme.
        if (theme == null)
        {
            // No theme is available for the current organization
            return null;
        }

        int backgroundColor = theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR);
        return new ColorDrawable(backgroundColor);
    }

    /**
     * Get background drawable from BackgroundColor
     *
     * @return The drawable to apply with background color
     */
    @Nullable
    public static Drawable getBackgroundDrawable(@NonNull Context context)
    {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme == null)
        {
            // No theme is available for the current organization
            return null;
        }

        int backgroundColor = theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR);
        return new ColorDrawable(backgroundColor);
    }

    /**
     * Calculates and fetches the avatar image for an IWPPatient object. This will possibly generate
     * the avatar asynchronously, so use the callback to be notified of generation completeness.
     * @param context current application context
     * @param patient patient whose avatar you'd like to fetch
     * @param callback callback to be notified asynchronously when the avatar is ready
     * @return an avatar that observers on callback will get notified about for updates
     */
    public static InitialsAvatarDrawable getPatientAvatar(Context context, IWPPatient patient, final AvatarCallback callback)
    {
        final IPEPerson person;
        // This checks for an active patient in the session, not for this patient. Without one,
        // only an initials avatar is returned, and callback is never called.
        if (ProxyUser.getActivePatient() == null) {
            // If there's no active patient, we show an initials avatar
            return createAvatar(context, null, patient.getColor(context), patient.getNickname());
        } else {
            // There is an active patient, we are showing the photo for that patient.
            person = (IPEPerson)patient;
            return getPersonAvatar(context, person, callback);
        }
    }

    /**
     * Retrieves the photo of the person being passed in and generates an InitialsAvatarDrawable for the person.
     *
     * @param context current application context
     * @param person The IPEPerson object to retrieve the photo for.
     * @param callback callback to notify on image generation completeness
     * @return an InitialsAvatarDrawable to display for the person.
     */
    public static InitialsAvatarDrawable getPersonAvatar(final Context context, final IPEPerson person, final AvatarCallback callback)
    {
        // Fetch our profile image
        return createAvatar(context, person.getPhoto(context, true, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource iImageDataSource)
            {
                // With a null callback, the loaded photo is discarded and only the avatar returned
                // first is kept.
                if (callback != null)
                {
                    final int color = person.getColor(context);
                    // A new avatar is built for the loaded photo. The one returned earlier is not
                    // updated.
                    final InitialsAvatarDrawable avatar = createAvatar(context, bitmapDrawable.getBitmap(), color, person.getNickname());
                    callback.onAvatarReady(avatar);
                }
            }

            @Override
            public void onImageLoadFailed(IImageDataSource iImageDataSource)
            {
                // No-op
            }
        }), person.getColor(context), person.getNickname());
    }

    // Creates an avatar
    public static InitialsAvatarDrawable createAvatar(Context context, Bitmap profilePhoto, int color, CharSequence nickname)
    {
        // Set the colors
        InitialsAvatarDrawable avatar = new InitialsAvatarDrawable(context, color, color);

        // If we have a bitmap, use that
        if (profilePhoto != null)
        {
            avatar.setBitmap(profilePhoto);
        }
        else
        {
            // With no photo, nickname must be non-empty, or charAt(0) throws.
            avatar.setText(nickname.charAt(0));
        }

        return avatar;
    }

    public static int getBottomButtonHeight(@NonNull Context context)
    {
        // Button height plus one margin above and one below. For example, 48 + 2 × 16 = 80 px.
        return Math.round(context.getResources().getDimension(R.dimen.wp_general_bottom_button_height) +
                2 * context.getResources().getDimension(R.dimen.wp_general_margin));
    }

    /** Sets a text view's icon and color. */
    public static void setIconWithColor(@NonNull Context context, @NonNull TextView textView, int drawableId, int drawableSize, int color)
    {
        //get the drawable and set its bounds
        Drawable icon = ContextCompat.getDrawable(context, drawableId);
        // Bounds must be set here because setCompoundDrawablesRelative uses the drawable's
        // existing bounds.
        icon.setBounds(0, 0, drawableSize, drawableSize);

        //set the icon color
        UiUtil.colorifyDrawable(icon, color);

        //set the text color
        textView.setTextColor(color);

        // The icon is placed above the text.
        textView.setCompoundDrawablesRelative(null, icon, null, null);
    }

    /**
     * Creates a text paint style from the given text appearance style resource
     * @param context the context to reference appearance attributes from
     * @param textAppearance the style resource of the text appearance
     * @return a new TextPaint object configured from the given style resource
     */
    public static TextPaint createStyledTextPaint(Context context, @StyleRes int textAppearance)
    {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        // The indices 0, 1 and 2 used below refer to positions in this array, so entries and
        // indices must change together.
        int[] textAppearanceAttrs = {
                android.R.attr.textSize,
                android.R.attr.textStyle,
                android.R.attr.textColor
        };

        TypedArray styledAttributes = context.obtainStyledAttributes(textAppearance, textAppearanceAttrs);

        // Text size
        int textSize = styledAttributes.getDimensionPixelSize(0, 0);
        textPaint.setTextSize(textSize);

        // Text style
        int styleValue = styledAttributes.getInt(1, 0);
        // textStyle holds bold and italic flags, which Typeface.create applies. A missing value
        // gives normal.
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, styleValue));

        // Text color
        textPaint.setColor(styledAttributes.getColor(2, Color.BLACK));
        styledAttributes.recycle();

        return textPaint;
    }

    /**
     * Create and initialize an anti-aliased paint
     * @param context context
     * @param colorResId color to set
     * @return new anti-aliased paint
     */
    public static Paint createAntiAliasedPaint(Context context, @ColorRes int colorResId)
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context, colorResId));
        return paint;
    }

    public static void applyBrandedColors(TextView textView) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            textView.setBackgroundColor(theme.getBrandedColor(textView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            textView.setTextColor(theme.getBrandedColor(textView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    public static void showSnackbarError(View anchor) {
        Snackbar snackbar = Snackbar.make(anchor, R.string.wp_generic_servererror, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * Generate a color with the provided alpha transparency.
     * @param alpha a value from 0x00 to 0xFF where 0x00 is fully transparent
     * @param color the color to apply the alpha to
     * @return the color with the given alpha
     */
    public static int withAlpha(int alpha, int color) {
        int colorMask = 0xFFFFFF;
        int alphaMask = alpha << 24;

        // The color's own alpha is forced to 0xFF first, so the result always takes the given
        // alpha. Example: alpha 0x80 with 0x00123456 gives 0x80123456.
        return (color | 0xFF000000) & (alphaMask | colorMask);
    }

    /**
     * Calculates the width of an item so that, when the items don't all fit, the last visible item is shown halfway.
     * @param availableWidth the width available for the items
     * @param preferredItemWidth the preferred width of an item
     * @param itemCount the number of items
     * @param stretchToFill whether the items should fill the available width when they all fit
     * @return the width to use for an item
     */
    public static float calculatePeekingItemWidth(float availableWidth, float preferredItemWidth, int itemCount, boolean stretchToFill) {
        // Example: 1000 wide with 3 items gives 332.83. If that beats a preferred width of 300,
        // the items fit. With itemCount 0, the float division gives Infinity.
        float fittedItemWidth = availableWidth / itemCount - 0.5F;
        if (fittedItemWidth > preferredItemWidth) {
            if (stretchToFill) {
                return fittedItemWidth;
            }
            return preferredItemWidth;
        }
        // Example: 1000 wide, preferred 300. floor(3.33 - 0.5) = 2, and 1000 / 2.5 = 400, so two
        // and a half items show.
        return availableWidth / ((int) (Math.floor(availableWidth / preferredItemWidth - 0.5F) + 0.5) + 0.5F);
    }

    public static float calculateItemWidth(float availableWidth, float preferredItemWidth, int itemCount, boolean stretchToFill) {
        return calculatePeekingItemWidth(availableWidth, preferredItemWidth, itemCount, stretchToFill);
    }

    /**
     * Hides the soft keyboard for the currently focused view of the activity, if any.
     * @param activity the activity whose keyboard to hide
     */
    public static void hideKeyboard(Activity activity) {
        // Without a focused view, nothing is hidden.
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) activity.getSystemService("input_method"))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Fills the activity's window background with a plain color.
     */
    public static void setWindowBackgroundColor(Activity activity, int color) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Colors a header or section title with the organization's header text color.
     */
    public static void applyHeaderTextStyle(TextView textView) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            textView.setTextColor(theme.getBrandedColor(textView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    public static void styleTitle(TextView title) {
        applyHeaderTextStyle(title);
    }

    /**
     * Tab bars sit under the toolbar and take its tint.
     */
    @Nullable
    public static Drawable getTabBarBackground(@NonNull Context context) {
        return getBarTintDrawable(context);
    }

    @Nullable
    public static Drawable getTabBackground(@NonNull Context context) {
        return getBarTintDrawable(context);
    }

    public static float calculateTabWidth(float availableWidth, float preferredTabWidth, int tabCount, boolean stretchToFill) {
        return calculatePeekingItemWidth(availableWidth, preferredTabWidth, tabCount, stretchToFill);
    }

    public static TextPaint createTextPaint(Context context, @StyleRes int textAppearance) {
        return createStyledTextPaint(context, textAppearance);
    }

    public static Paint createPaint(Context context, @ColorRes int colorResId) {
        return createAntiAliasedPaint(context, colorResId);
    }

    public static void setDecimalInput(TextView editText) {
        setNumericInput(editText);
    }

    /**
     * Data of the screen could not be loaded: a short server error message is shown at its view.
     */
    public static void showErrorState(View rootView) {
        showSnackbarError(rootView);
    }

    public static void showError(View rootView) {
        showSnackbarError(rootView);
    }

    /**
     * Callback interface for retrieving an avatar generated on a background thread.
     */
    public interface AvatarCallback
    {
        void onAvatarReady(InitialsAvatarDrawable avatar);
    }
}

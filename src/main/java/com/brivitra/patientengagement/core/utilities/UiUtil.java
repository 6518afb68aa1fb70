package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.ImageKeyDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import java.util.ArrayList;

public class UiUtil {

    private static final char UTF_CNTRL_1 = '\u0001';

     /**
     * Uses the session's theme to colorify the drawable using the brand color
     */
    public static void colorifyDrawable(final Context ctx, Drawable brnd) {
        IPETheme peTheme = ContextProvider.getThemeForCurrentOrganization();

        if (peTheme != null) {
            int brandColor = peTheme.getBrandedColor(ctx, IPETheme.BrandedColor.TINT_COLOR);
            colorifyDrawable(brnd, brandColor);
        }
    }

    /**
     * Converts an integer Drawable resource id into a {@link BitmapDrawable}.
     *
     * @param ctx A context.
     * @param drawableResId The resource id of the drawable to convert.
     * @return A {@link BitmapDrawable} with the bitmap from {@code drawableResId}.
     */
    @Nullable
    public static BitmapDrawable drawableToBitmapDrawable(@NonNull Context ctx, @DrawableRes int drawableResId) {
        try {
            return drawableToBitmapDrawable(ctx, AppCompatResources.getDrawable(ctx, drawableResId));
        } catch (Resources.NotFoundException ex) {
            return null;
        }
    }

    /**
     * Converts a {@link Drawable} into a {@link BitmapDrawable}.
     *
     * @param ctx A context.
     * @param d A {@link Drawable} to convert.
     */
    public static BitmapDrawable drawableToBitmapDrawable(
            @NonNull Context ctx, Drawable d) {
        if (d instanceof BitmapDrawable) {
            return (BitmapDrawable) d;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()),
                    Math.max(1, d.getIntrinsicHeight()),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
            return new BitmapDrawable(ctx.getResources(), bitmap);
        }
    }

    /**
     *
     * Assigns a color to the drawable specified while preserving the transparency
     */
    public static void colorifyDrawable(Drawable drawable, @ColorInt int color) {
        if (drawable == null) {
            return;
        }
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        drawable.mutate();
        drawable.setColorFilter(colorFilter);
    }

    private UiUtil() {
    }

    /**
     * Applies chosen color to the provided {@link CheckBox}
     *
     * @param checkBox A {@link CheckBox} to apply the color to
     * @param color The {@link ColorInt} color to be applied
     */
    public static void applyColorToCheckbox(CheckBox checkBox, @ColorInt int color) {
        if (checkBox == null) {
            return;
        }
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{} // default
        };
        int[] colors = new int[]{
                0xFFCCCCCC,
                color,
                0xFFCCCCCC
        };
        ColorStateList myList = new ColorStateList(states, colors);

        checkBox.setButtonTintList(myList);

    }

    /**
     * Applies chosen color to the provided {@link SwitchCompat}
     *
     * @param switchCompat A {@link SwitchCompat} to apply the color to
     * @param color The {@link ColorInt} color to be applied
     */
        public static void applyColorToSwitch(SwitchCompat switchCompat, @ColorInt int color) {
            if (switchCompat == null) {
                return;
            }
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{android.R.attr.state_checked}, // checked
                    new int[]{} // default
            };
            int[] thumbColors = new int[]{
                    0xFFCCCCCC,
                    color,
                    0xFFCCCCCC
            };
            int[] trackColors = new int[]{
                    ColorUtils.setAlphaComponent(0xFFCCCCCC, 128),
                    ColorUtils.setAlphaComponent(color, 64),
                    ColorUtils.setAlphaComponent(0xFFCCCCCC, 128)
            };
            ColorStateList thumbList = new ColorStateList(states, thumbColors);
            DrawableCompat.setTintList(switchCompat.getThumbDrawable(), thumbList);
            ColorStateList trackList = new ColorStateList(states, trackColors);
            DrawableCompat.setTintList(switchCompat.getTrackDrawable(), trackList);
        }

    /**
     *
     * Changes the color of the menu items to branded accent color
     */
    public static void applyThemeToMenuItems(Context ctx, Menu menu, IPETheme peTheme) {
        if (ctx == null || menu == null || peTheme == null) {
            return;
        }

        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            int accentColor = peTheme.getBrandedColor(ctx, IPETheme.BrandedColor.BAR_BUTTON_COLOR);
            if (mi.getIcon() != null) {
                UiUtil.colorifyDrawable(mi.getIcon(), accentColor);

                if (!mi.isEnabled()) {
                    mi.getIcon().setAlpha(85);
                }
            }
        }
    }

    /**
     * Converts a number of density-independent pixels to pixels.
     * @param ctx The context
     * @param dp The number of density-independent pixels
     * @return The number of pixels
     */
    public static float convertDPtoPX(Context ctx, float dp) {
        if (ctx != null) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
        } else {
            return dp *  2.0f; //otherwise just double it as if this device has double density
        }
    }

    /**
     * Converts a number of pixels to density-independent pixels.
     * @param ctx The context
     * @param px The number of pixels
     * @return The number of density-independent pixels
     */
    public static float convertPXtoDP(Context ctx, float px) {
        if (ctx != null) {
            return px / ctx.getResources().getDisplayMetrics().density;
        } else {
            return px / 2.0f; //otherwise just halve it as if this device has double density
        }
    }

    /**
     * Creates a CharSequence that substitutes {@link CharacterStyle}s in place of the formatting arguments in the resource string.
     * The format of the string resource should be the same as in android's String.format();
     *      ex) %1$s, %s, %1$d
     * Each non-blank value is wrapped in a control character (0x0001 for the first value, 0x0002 for the second, and so on)
     * before it is inserted into the resource string.
     * These control characters are the markers with which the {@link CharacterStyle}s will be applied in the CharSequence in the order they are given.
     * @param ctx The context
     *
     * @param strs A {@link String} list of values that will be inserted into the resource string.
     *
     * @param stringRes A {@link StringRes} resource to be used as the format of the final string.
     *
     * @param stylesList A 2d array of {@link CharacterStyle} that will be applied in order with the surrounding control characters.
     *
     * @return The formatted {@link CharSequence} that should be used to display in the text field
     *
     * @see #formatStringsWithControlChars(char[], CharSequence, CharacterStyle[][])
     */
    public static CharSequence formatStrings(Context ctx, String[] strs, @StringRes int stringRes, CharacterStyle[][] stylesList) {
        int length = strs.length;
        String[] grpStr = new String[length];
        char[] ctrlChars = new char[length];
        for (int i = 0; i < length; ++i) {
            if (!StringUtils.isNullOrWhiteSpace(strs[i])) {
                ctrlChars[i] = (char)( i + 1 );
                grpStr[i] = String.valueOf(ctrlChars[i]) + strs[i] + String.valueOf(ctrlChars[i]);
            } else {
                grpStr[i] = "";
            }
        }
        return formatStringsWithControlChars(ctrlChars, ctx.getString(stringRes, grpStr), stylesList);
    }

    /**
     * Creates a CharSequence that substitutes the character regions for the CharacterStyles that match it in the ordered style list.
     * Each character in the specifiers array should be used to specify a set of CharacterStyle to be used in between.
     * @param specifiers A char[] of values that should be matched in between strRes to apply the styles
     * @param strRes A {@link CharSequence} that contains all the data that should also be formatted
     * @param stylesList A 2d array of {@link CharacterStyle} that will be applied in order with the surrounding control characters.
     * @return The styled {@link CharSequence} with the control characters removed
     */
    public static CharSequence formatStringsWithControlChars(char[] specifiers, CharSequence strRes, CharacterStyle[][] stylesList) {
        int length = specifiers.length;
        SpannableStringBuilder ssb = new SpannableStringBuilder(strRes);
        String immStr = strRes.toString();

        ArrayList<Pair<Integer, Integer>> ptSearch = new ArrayList<>(length);

        int startTag = 0;
        int endTag = 0;
        for (int i = 0; i < length; ++i) {
            char ctrlChar = specifiers[i];
            startTag = immStr.indexOf(ctrlChar);
            // look for the second value for this tag.
            endTag = immStr.indexOf(ctrlChar, startTag + 1);
            if (startTag < 0 || endTag < 0) { //couldn't find start or end
                continue;
            }

            //store markers.
            ptSearch.add(new Pair<>(startTag, endTag));

            //add the styles
            if (stylesList != null && i < stylesList.length){
                CharacterStyle[] styles = stylesList[i];
                if (styles != null){
                    for (CharacterStyle style : styles) {
                        ssb.setSpan(style, startTag, endTag, 0);
                    }
                }
            }

        }

        //remove the control characters from the string, back to front.
        ptSearch.sort((o1, o2) -> {
            if (o1.equals(o2)) {
                return 0;
            }
            return o1.second > o2.second ? -1 : 1;
        });

        for (Pair<Integer, Integer> p : ptSearch) {
            ssb.delete(p.second, p.second + 1);
            ssb.delete(p.first, p.first + 1);
        }

        return ssb;
    }

    @NonNull
    public static TypedValue getAttributeTypedValue(final Context context, @AttrRes final int attributeResourceId){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attributeResourceId, typedValue, true);
        return typedValue;
    }

    @ColorInt
    public static int getColorFromAttribute(final Context context, @AttrRes int attributeResourceId){
        ColorOrStateList colorOrStateList = new ColorOrStateList();
        getColorOrListFromAttribute(context, attributeResourceId, colorOrStateList);
        if (colorOrStateList.getColorStateList() != null) {
            return colorOrStateList.getColorStateList().getDefaultColor();
        }
        return colorOrStateList.getColor();
    }

    private static void getColorOrListFromAttribute(final Context context, @AttrRes final int attributeResourceId, ColorOrStateList colorOrStateList){
        if (colorOrStateList == null) {
            return;
        }
        TypedValue typedValue = getAttributeTypedValue(context, attributeResourceId);

        if (typedValue.type == TypedValue.TYPE_STRING) { // Color state list
            colorOrStateList.setColorStateList(context.getColorStateList(typedValue.resourceId));
        } else { // Parse as a color
            colorOrStateList.setColor(typedValue.data);
        }
    }

    /**
     * Returns the suitable {@link IImageDataSource} instance based on the image-descriptor and will
     * return null in the following scenarios;
     *     - the image-descriptor is null or blank
     *     - the given {@link Context} is null
     *     - the image-descriptor starts with `~/` and no organization base url is given
     *
     * @param context           The context of the caller.
     * @param imageDescriptor   Image descriptor string.
     * @param orgBaseUrl        The current organization base url to be used for building the image location when the image-descriptor starts with '~/'.
     * @param backupImageName   Backup image name passed to the {@link ImageKeyDataSource}
     * @param placeholderColorTypedKey  The placeholder color resource, or 0 for none
     *
     * @return Either an {@link ICacheableImageDataSource} or an {@link ImageKeyDataSource} instance
     */
    public static IImageDataSource getImageDataSourceFromImageDescriptor(@NonNull Context context,
                                                                         @NonNull String imageDescriptor,
                                                                         @Nullable String orgBaseUrl,
                                                                         @Nullable String backupImageName,
                                                                         @ColorRes int placeholderColorTypedKey
    ) {
        if (StringUtils.isNullOrWhiteSpace(imageDescriptor) || context == null) {
            return null;
        }

        if ((imageDescriptor.length() > 4) && (imageDescriptor.substring(0, 4).equalsIgnoreCase("http"))) {
            final String url = (imageDescriptor.substring(imageDescriptor.length() - 4).equalsIgnoreCase(".png")) ? imageDescriptor : imageDescriptor + ".png";
            return (ICacheableImageDataSource) () -> url;
        } else if ((imageDescriptor.length() > 2) && (imageDescriptor.substring(0, 2).equalsIgnoreCase("~/"))) {
            final String url;
            if (orgBaseUrl == null) {
                return null;
            }
            url = (imageDescriptor.regionMatches(true, imageDescriptor.length() - 4, ".png", 0, 4))
                    ? orgBaseUrl + imageDescriptor.substring(2)
                    : orgBaseUrl + imageDescriptor.substring(2) + ".png";
            return (ICacheableImageDataSource) () -> url;
        } else {
            return new ImageKeyDataSource(context,
                    imageDescriptor,
                    backupImageName,
                    (placeholderColorTypedKey != 0) ? placeholderColorTypedKey : null
            );
        }
    }

    public static class ColorOrStateList {
        private @ColorInt int _color = 0;
        private ColorStateList _colorStateList = null;

        @ColorInt
        public int getColor() {
            return _color;
        }

        public ColorStateList getColorStateList() {
            return _colorStateList;
        }

        public void setColor(@ColorInt int color) {
            _color = color;
        }

        public void setColorStateList(ColorStateList colorStateList) {
            _colorStateList = colorStateList;
        }
    }

    /**
     * Returns a bitmap with the specified background and initials
     * @param ctx context
     * @param defaultImage image to display instead of the initials image, or null
     * @param backgroundColor background color
     * @param initials initials to display
     * @param size height and width in pixels
     * @return The square bitmap
     */
    public static Bitmap getImageWithInitials(Context ctx, Bitmap defaultImage, @ColorInt int backgroundColor, CharSequence initials, int size) {
        final Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(bmp);
        cvs.drawColor(backgroundColor);
        if (defaultImage != null) {
            RectF image = new RectF(0, 0, size, size);
            int defaultImageDim = Math.min(defaultImage.getWidth(), defaultImage.getHeight());
            int offsetX = (defaultImage.getWidth() - defaultImageDim) / 2;
            int offsetY = (defaultImage.getHeight() - defaultImageDim) / 2;
            cvs.drawBitmap(defaultImage, new Rect(offsetX, offsetY, defaultImage.getWidth() - offsetX, defaultImage.getHeight() - offsetY), image, null);
        } else if (!StringUtils.isNullOrWhiteSpace(initials)){
            final Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
            pt.setTextAlign(Paint.Align.CENTER);

            pt.setColor(0xEEFFFFFF); //cloud white
            pt.setTextSize(bmp.getHeight() / 2);

            //fonts are rendered baseline up, find the bounds, place the rect with origin at the center and down
            Rect bounds = new Rect();
            pt.getTextBounds(String.valueOf(initials.charAt(0)), 0, 1, bounds);
            int textHeight = bounds.height(); //use height of letters themselves
            cvs.drawText(String.valueOf(initials.charAt(0)),
                    0,
                    1,
                    bmp.getWidth() / 2,
                    bmp.getHeight() / 2 + (textHeight / 2.0f),
                    pt);
        }
        return bmp;
    }

    /**
     * Returns a drawable sized to fit the device window, using the provided background image.
     * Center crops the image, and fills any remaining space with the provided background color.
     * The drawable will be the size of the physical screen, which may be greater than the size of
     * the fragment or activity.
     * @param activity activity containing the view to display the background on
     * @param image image, or null
     * @param filler color to fill the space not covered by the image
     * @return The background drawable
     */
    @Nullable
    public static Drawable getWindowDrawableForImage(Activity activity, Bitmap image, @ColorInt int filler) {
        if (activity != null && image != null) {
            // Get the dimensions of the device screen
            DisplayMetrics metrics = new DisplayMetrics();
            activity
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);
            final int screenHeight = metrics.heightPixels;
            final int screenWidth = metrics.widthPixels;

            Bitmap backgroundBitmap;
            try {
                backgroundBitmap = Bitmap.createBitmap(screenWidth, screenHeight, image.getConfig());
            } catch(OutOfMemoryError e) {
                // We can't allocate a bitmap for the background for some reason, don't display a
                // background
                return null;
            }
            Canvas cvs = new Canvas(backgroundBitmap);

            // Set the filler color
            cvs.drawColor(filler);

            // Center crop the image to fit the device screen dimensions
            double scaleFactor = Math.max((double) screenWidth / image.getWidth(), (double) screenHeight / image.getHeight());
            int croppedImageWidth = (int) Math.round(image.getWidth() * scaleFactor);
            int croppedImageHeight = (int) Math.round(image.getHeight() * scaleFactor);
            int croppedStartX = (screenWidth - croppedImageWidth) / 2;
            int croppedStartY = (screenHeight - croppedImageHeight) / 2;

            cvs.drawBitmap(image, null, new Rect(croppedStartX, croppedStartY, croppedImageWidth + croppedStartX, croppedImageHeight + croppedStartY), null);
            return new BitmapDrawable(activity.getResources(), backgroundBitmap);
        }
        return null;
    }

    /**
     * Determines if text displayed in a TextView is truncated, by checking whether the last line
     * of its layout is ellipsized. If the TextView has no layout yet or its layout has no lines,
     * this will return false.
     * @param textView The TextView
     * @return True if the text is truncated, false otherwise
     */
    public static boolean isTextViewTruncated(@NonNull TextView textView) {
        Layout layout = textView.getLayout();

        if (layout == null) {
            return false;
        }

        int lines = layout.getLineCount();
        if (lines == 0) {
            return false;
        }

        return layout.getEllipsisCount(lines - 1) > 0;
    }

    public static BitmapDrawable rotateDrawable(Context ctx, int resId, int rotation) {
        // Get the bitmap from the drawable res
        Bitmap rotateImage = BitmapFactory.decodeResource(ctx.getResources(), resId);
        Bitmap rotate = Bitmap.createBitmap(rotateImage.getWidth(), rotateImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotate);
        canvas.rotate(rotation, rotateImage.getWidth() / 2.0f, rotateImage.getHeight() / 2.0f);
        canvas.drawBitmap(rotateImage, 0, 0, null);
        // Make a BitmapDrawable out of the rotated bitmap
        return new BitmapDrawable(ctx.getResources(),rotate);
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int height = bmpOriginal.getHeight();

        Bitmap grayImage = Bitmap.createBitmap(bmpOriginal.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(grayImage);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return grayImage;
    }

}

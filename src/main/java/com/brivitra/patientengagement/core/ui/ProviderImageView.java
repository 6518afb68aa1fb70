/*
 * Shows a provider portrait as a circle. Each setProviderImage overload fills in default colors
 * and funnels into the six-argument one, which passes the data source to the inherited setImage
 * along with a fallback drawable and an image processor. Both are CircularBitmapDrawables: the
 * fallback has no bitmap and shows one letter, while a loaded bitmap is wrapped with a blank
 * letter.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * This class extends {@link ImageLoaderImageView} to display and handle the Provider profile pictures.
 */
public class ProviderImageView extends ImageLoaderImageView {
    public ProviderImageView(Context context) {
        super(context);
    }

    public void setProviderImage(@NonNull IProviderImageDataSource dataSource, @NonNull final String providerNameLocalizedResourceKey, @Nullable final PatientContext patientContext) {
        int defaultBackground = getContext().getResources().getColor(R.color.wp_portrait_default_background);
        // The default portrait color is used for both the background and the border, and the
        // border width is fixed at 1.
        setProviderImage(dataSource, providerNameLocalizedResourceKey, patientContext, defaultBackground, getContext().getResources().getColor(R.color.wp_portrait_default_background), 1);
    }

    public void setProviderImage(@NonNull IProviderImageDataSource dataSource, @NonNull final String providerNameLocalizedResourceKey, @Nullable final PatientContext patientContext, @ColorInt final int backgroundColor, final int borderWidth) {
        // The background color is passed twice, so the border is drawn in the same color as the
        // background.
        setProviderImage(dataSource, providerNameLocalizedResourceKey, patientContext, backgroundColor, backgroundColor, borderWidth);
    }

    public void setProviderImage(@NonNull IProviderImageDataSource dataSource, @NonNull final String providerNameLocalizedResourceKey, @Nullable final PatientContext patientContext, @ColorInt final int backgroundColor, @ColorInt final int borderColor, final int borderWidth) {
        // The fallback drawable is built on every call, before any loading starts, so it is ready
        // if the load fails.
        setImage(dataSource, patientContext, getFailedToLoadImage(providerNameLocalizedResourceKey, backgroundColor, borderColor, borderWidth), null,
                new IImageProcessor() {
                    @Override
                    public Drawable processImage(BitmapDrawable bitmapDrawable) {
                        // A space is used as the letter because the loaded bitmap fills the
                        // circle.
                        return new CircularBitmapDrawable(getContext(), bitmapDrawable.getBitmap(), ' ', backgroundColor, borderColor, borderWidth);
                    }
                });
    }

    /**
     * In the six-argument overload, the third parameter receives borderColor.
     */
    public Drawable getFailedToLoadImage(String providerNameLocalizedResourceKey, int backgroundColor, int txtColor, int borderWidth) {
        char firstLetter = ' ';
        if (!StringUtils.isNullOrWhiteSpace(providerNameLocalizedResourceKey)) {
            // Only the first character of the key is used. For example, "Smith" yields 'S'. A null
            // key, or one rejected by the check, keeps the space.
            firstLetter = providerNameLocalizedResourceKey.charAt(0);
        }
        return new CircularBitmapDrawable(getContext(), null, firstLetter, backgroundColor, txtColor, borderWidth);
    }

    public ProviderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProviderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProviderImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}

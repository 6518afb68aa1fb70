package com.brivitra.patientengagement.homepage.onboarding;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;

/**
 * Puts the organization's brand logo into the onboarding header once it has loaded.
 */
public class BrandLogoListener implements IImageLoaderListener {

    private final OnboardingHeaderView headerView;

    public BrandLogoListener(OnboardingHeaderView headerView) {
        this.headerView = headerView;
    }

    @Override
    public void onImageLoaded(@NonNull BitmapDrawable bitmap, @Nullable IImageDataSource nextDataSource) {
        headerView.logoView.setVisibility(View.VISIBLE);
        headerView.logoView.setImageDrawable(bitmap);
    }

    @Override
    public void onImageLoadFailed(@NonNull IImageDataSource dataSource) {
        // INVISIBLE keeps the logo's space, so the header does not shift.
        headerView.logoView.setVisibility(View.INVISIBLE);
    }
}

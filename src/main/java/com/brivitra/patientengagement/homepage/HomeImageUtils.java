/*
 * Static helpers that turn a menu image descriptor into an image data source, passing the current
 * organization's base image URL path when one is loaded.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/***
 * A set of static helper functions related to images in Home
 */
public class HomeImageUtils {

    /**
     * Same as getMenuImageWithDefault, with menu_healthsummary as the default image name.
     */
    public static IImageDataSource getMenuImage(Context context, String imageDescriptor) {
        return getMenuImageWithDefault(context, imageDescriptor, "menu_healthsummary");
    }

    public static IImageDataSource getMenuImageWithDefault(Context context, String imageDescriptor, String defaultImageName) {
        // The base path is null when there is no organization context or no organization.
        return UiUtil.getImageDataSourceFromImageDescriptor(context, imageDescriptor, ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null ? ContextProvider.get().getContext().getOrganization().getBaseImageUrlPath() : null, defaultImageName, 0);
    }


    private HomeImageUtils() {

    }
}

/*
 * Supplies item feed header colors, background images and icons by passing each getter on to the
 * NowContextID parsed from a context string.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;

/**
 * Item feed theme based on a Now context.
 */

public class NowContextFeedTheme implements IMyChartNowComponentAPI.IMyChartNowItemFeedTheme {
    private final NowContextID contextId;

    /**
     *  Creates a new instance of this class.
     *  @param contextId The id of the current context, used for theme selection
     */

    public NowContextFeedTheme(String contextId) {
        // When the string yields no NowContextID, the theme falls back to None, so contextId is
        // never null and every getter can call it directly.
        NowContextID nowContextId = NowContextID.getValueFromString(contextId);
        this.contextId = nowContextId == null ? NowContextID.None : nowContextId;
    }

    @Override
    public int getHeaderBackgroundColor(Context context) {
        return contextId.getHeaderBackgroundColor(context);
    }

    @Override
    public int getHeaderTextColor(Context context) {
        // Text color and header image come from the item-feed-specific getters, while background
        // color uses the context's general header color.
        return contextId.getItemFeedHeaderTextColor(context);
    }

    @Override
    public Drawable getHeaderBackgroundImage(Context context) {
        return contextId.getItemFeedHeaderBackgroundImage(context);
    }

    @Override
    public int getStartBackgroundImage() {
        // These return ints straight from the context ID and take no Context, unlike the header
        // getters.
        return contextId.getItemFeedStartBackgroundImage();
    }

    @Override
    public int getEndBackgroundImage() {
        return contextId.getItemFeedEndBackgroundImage();
    }

    @Override
    public int getStartDateIcon() {
        return contextId.getStartDateIcon();
    }

    @Override
    public int getEndDateIcon() {
        return contextId.getEndDateIcon();
    }

    @Override
    public int getLocationIcon() {
        return contextId.getItemFeedLocationIcon();
    }
}

/*
 * Contract for one menu entry: display text, an icon resolved with a Context, an id, the URI it
 * launches, and alternate synonym strings.
 */
package com.brivitra.patientengagement.homepage.menu;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;

/**
 * These are the LINKS and SYNONYMS
 */
public interface IMenuItem {
    CharSequence getDisplayText();
    IImageDataSource getIcon(Context context);
    String getId();
    String getLaunchUri();
    String[] getSynonyms();
}

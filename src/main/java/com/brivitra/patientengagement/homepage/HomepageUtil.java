package com.brivitra.patientengagement.homepage;

import android.content.Context;

import androidx.core.view.WindowInsetsCompat;

/**
 * Layout helpers for views drawn over the home page.
 */
public class HomepageUtil {

    /**
     * @return the top padding that keeps a header below the status bar and display cutout, plus
     * the general padding.
     */
    public static int getHeaderTopPadding(Context context) {
        WindowInsetsCompat insets = HomePageDimens.getInsets();
        int topInset = insets != null
                ? insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).top
                : 0;
        return topInset + (int) context.getResources().getDimension(R.dimen.wp_general_padding);
    }
}

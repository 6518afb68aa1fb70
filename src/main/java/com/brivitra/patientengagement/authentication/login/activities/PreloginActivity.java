package com.brivitra.patientengagement.authentication.login.activities;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBar;
import androidx.compose.runtime.internal.StabilityInferred;

import com.brivitra.patientengagement.core.general.CoreActivity;

import org.jetbrains.annotations.Nullable;

/**
 * An Activity that exposes the ability to set the action bar colors.
 */
@StabilityInferred(parameters = 0)
public class PreloginActivity extends CoreActivity {
    public static final int $stable = 8;

    /**
     * Stays null until setActionBarColor is called, and the title is left unstyled until then.
     */
    @Nullable
    private Integer actionBarTextColor;

    /**
     * Sets the action bar background and text colors.
     *
     * @param backgroundColor the desired action bar background color.
     * @param textColor       the text color for the action bar.
     */
    @SuppressLint("DiscouragedApi")
    public final void setActionBarColor(@ColorInt int backgroundColor, @ColorInt int textColor) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }

        // The text color is only stored here; it takes effect the next time setTitle is called.
        actionBarTextColor = textColor;
    }

    /**
     * Sets the status bar color.
     *
     * @param color the desired status bar color.
     */
    public final void setStatusBarColor(@ColorInt int color) {
        getWindow().setStatusBarColor(color);
    }

    /**
     * @see CoreActivity
     */
    @Override
    public void setTitle(@Nullable CharSequence title) {
        if (actionBarTextColor == null) {
            super.setTitle(title);
            return;
        }

        SpannableString string = new SpannableString(title);
        Integer num = actionBarTextColor;
        // The fallback -1 is never used, because the null case already returned above.
        int color = num != null ? num.intValue() : -1;
        
        // Flag 18 is SPAN_INCLUSIVE_INCLUSIVE, so the color covers the whole title, including text
        // added at either end.
        string.setSpan(new ForegroundColorSpan(color), 0, string.length(), 18);
        super.setTitle(string);
    }
}

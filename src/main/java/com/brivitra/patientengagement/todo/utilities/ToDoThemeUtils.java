/*
 * Picks colors and raw animation or drawable resource IDs for the to-do screens by time of day,
 * unless the current theme turns that styling off. setTheme stores the theme and its turn-off flag
 * in static fields that every getter reads, so it must run first for the flag to take effect.
 * Until then the flag is false and the time-of-day values are returned. getTimeOfDay picks the
 * bucket from the device clock, and callers pass it to the getters.
 */
package com.brivitra.patientengagement.todo.utilities;

import android.content.Context;

import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;

/**
 * Simple static class to access To-Do feature themes
 */
public class ToDoThemeUtils {
    /**
     * getTimeOfDay returns Morning for hours 5 through 9, Midday for 10 through 17, and Night for
     * 18 through 23 and 0 through 4.
     */
    public enum TimeOfDay {
        Morning,
        Midday,
        Night
    }

    /**
     * Non-null whenever themeTurnedOff is true, since setTheme sets both together and only for a
     * non-null theme; getters may read it under that flag.
     */
    private static IPETheme theme;
    private static boolean themeTurnedOff;

    /**
     * Each component is expected in 0 to 1 and is rounded to 0 to 255; the cast and shifts bind
     * tighter than the ors. Example: red 0.77 gives 255 × 0.77 + 0.5 = 196.85, which truncates to
     * 196 in bits 16 to 23.
     */
    private static int packColor(float red, float green, float blue) {
        return 0xff000000 | (int) (255f * red + 0.5f) << 16 | // red
                (int) (255f * green + 0.5f) << 8 | // green
                (int) (255f * blue + 0.5f); // blue
    }

    public static int getTitleColor(Context context, TimeOfDay tod) {
        if (themeTurnedOff) {
            return theme.getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR);
        }
        // A null tod throws NullPointerException at this switch; each enum value returns inside
        // it.
        switch (tod) {
            case Morning:
                return packColor(0.77f, 0.09f, 0.27f);
            case Midday:
                return packColor(0.05f, 0.41f, 0.67f);
            case Night:
                return packColor(0.71f, 0.71f, 1f);
        }
        return 0x00000000;
    }

    public static int getTitleColorTranslucent(Context context, TimeOfDay tod) {
        if (themeTurnedOff) {
            // The alpha is (int)(255 × 0.3f) = 76, because 76.5 is truncated. It is laid over the
            // branded header text color.
            return ColorUtils.setAlphaComponent(theme.getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR), (int) (255f * 0.3f));
        }
        switch (tod) {
            case Morning:
                return packColor(0.94f, 0.58f, 0.66f);
            case Midday:
                return packColor(0.27f, 0.67f, 0.95f);
            case Night:
                return packColor(0.42f, 0.42f, 0.72f);
        }
        return 0x00000000;
    }

    public static TimeOfDay getTimeOfDay() {
        // Uses the device's default time zone and the 24-hour field, so 18:30 gives 18 and falls
        // to Night.
        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hourOfDay >= 5 && hourOfDay < 10) {
            return TimeOfDay.Morning;
        } else if (hourOfDay >= 10 && hourOfDay < 18) {
            return TimeOfDay.Midday;
        } else {
            return TimeOfDay.Night;
        }
    }

    public static void setTheme(Context context, IPETheme newTheme) {
        // A null theme is ignored, and the previous theme and flag stay.
        if (newTheme != null) {
            theme = newTheme;
            themeTurnedOff = newTheme.shouldTurnOffToDoTheme(context);
        }
    }

    /**
     * The tod argument is not read, so one animation serves every time of day.
     */
    public static int getFooterAnimation(TimeOfDay tod) {
        if (themeTurnedOff) {
            return 0;
        } else {
            return R.raw.companion_footer_feature_animation;
        }
    }

    /**
     * 0 is never a valid Android resource ID, so here and in the other resource getters it means
     * no resource.
     */
    public static int getHeaderBaseAnimation(TimeOfDay tod) {
        if (themeTurnedOff) {
            return 0;
        }
        switch (tod) {
            case Morning:
                return R.raw.companion_morning_header_base_animation;
            case Midday:
                return R.raw.companion_midday_header_base_animation;
            case Night:
                return R.raw.companion_night_header_base_animation;
        }
        return 0;
    }

    public static int getBackgroundColor(Context context, TimeOfDay tod) {
        if (themeTurnedOff) {
            return theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR);
        }
        switch (tod) {
            case Morning:
                return packColor(1f, 0.87f, 0.65f);
            case Midday:
                return packColor(0.78f, 0.91f, 1f);
            case Night:
                return packColor(0.11f, 0.18f, 0.36f);
        }
        return 0x00000000;
    }

    public static int getFooterDrawable(TimeOfDay tod) {
        if (themeTurnedOff) {
            return 0;
        }
        switch (tod) {
            case Morning:
                return R.drawable.companion_morning_footer;
            case Midday:
                return R.drawable.companion_afternoon_footer;
            case Night:
                return R.drawable.companion_night_footer;
        }
        return 0;
    }

    public static int getHeaderFeatureAnimation(TimeOfDay tod) {
        if (themeTurnedOff) {
            return 0;
        }
        switch (tod) {
            case Morning:
                return R.raw.companion_morning_header_feature_animation;
            case Midday:
                return R.raw.companion_midday_header_feature_animation;
            case Night:
                return R.raw.companion_night_header_feature_animation;
        }
        return 0;
    }
}

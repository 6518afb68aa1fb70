/*
 * Static holder for home page dimensions and layout math. It keeps shared mutable state that
 * callers set: the window insets, the screen aspect ratio and a saved header height. isPortrait,
 * selectByOrientation, getOnboardingTopPadding and getTopInsetOffset read that state, so
 * setAspectRatio and setInsets should run before those getters. layoutItems works out a centred
 * grid for the quick links: the column count, the item width and each item's x position. Most
 * other methods convert fixed dp values or dimension resources to pixels.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.view.WindowInsetsCompat;

import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;

/**
 * Provides unified access to dimension information for the Homepage.
 */
public class HomePageDimens {

    /**
     * setInsets also publishes each new value to HomePageStateHolder, so observers see updates.
     */
    private static WindowInsetsCompat insets;
    /**
     * Height divided by width. It is 0 until setAspectRatio runs, which reads as landscape; a
     * square screen (1.0) counts as portrait.
     */
    private static float aspectRatio;
    /**
     * Public and mutable, in dp; getSpacingUnit converts spacingSmall to pixels on each call.
     */
    public static float spacingSmall = 8f;
    public static float spacingLarge = 48f;

    private static int savedHeaderHeight = 0;

    /**
     * Result of layoutItems: each item's width in pixels, one left x position per item in
     * row-major order, and the number of rows.
     */
    public static class GridLayout2 {
        private final float itemWidth;
        private final float[] positions;
        private final int rowCount;

        public GridLayout2(float itemWidth, float[] positions, int rowCount) {
            this.itemWidth = itemWidth;
            this.positions = positions;
            this.rowCount = rowCount;
        }

        public float getItemWidth() {
            return itemWidth;
        }

        public int getRowCount() {
            return rowCount;
        }

        public float[] getPositions() {
            return positions;
        }
    }

    /**
     * Both orientations give 46dp, so the result is the same either way; the dp value is truncated
     * to an int before conversion.
     */
    public static int getIconSize(Context context) {
        return (int) UiUtil.convertDPtoPX(context, selectByOrientation(46, 46));
    }

    public static WindowInsetsCompat getInsets() {
        return insets;
    }

    public static boolean isPortrait() {
        return aspectRatio >= 1f;
    }

    /**
     * Without multi-row, every item sits in one row. With multi-row, the start is as many columns
     * as fit when items take 80% of the preferred width plus a margin, clamped to at least 2 and
     * at most numItems. That count is then reduced so the rows come out full or nearly full.
     */
    public static GridLayout2 layoutItems(final Context context,
                                          final int availableWidth,
                                          final float prefWidth,
                                          final boolean allowMultiRow,
                                          final int numItems) {
        float numColumns = numItems;
        float targetWidth = prefWidth;
        float margin = HomePageDimens.getGeneralMargin(context);

        int numRows = 1;
        if (allowMultiRow) {
            numColumns = Math.max(2, Math.min(numItems, (int) Math.floor(
                    (availableWidth - margin) / (margin + 0.8f * targetWidth)
            )));
            int preferredColumns = (int) numColumns;
            // Steps down until the column count divides numItems evenly, so every row is full.
            while (numItems % numColumns != 0 && numColumns > 1) {
                --numColumns;
            }
            // Reaching one column with several items (for example, 7 items from a preferred 4
            // tries 4, 3, 2, then 1) restarts from the preferred count. It then looks for a
            // divisor of numItems + 1, stopping at 2. For 7 items, 8 % 4 = 0 gives 4 columns, with
            // rows of 4 and 3.
            if (numColumns == 1 && numItems > 1) {
                numColumns = preferredColumns;
                while ((numItems + 1) % numColumns != 0 && numColumns > 2) {
                    --numColumns;
                }
            }
            numRows = (int) Math.ceil((float) numItems / numColumns);
        }

        // Shrinks the width when the columns plus a margin on every side overflow. For example, a
        // width of 1000, margin 20 and 4 columns of 250 need 1100, so the width becomes (1000 -
        // 100) / 4 = 225.
        if (targetWidth * numColumns + (numColumns + 1) * margin > availableWidth) {
            targetWidth = (availableWidth - (numColumns + 1) * margin) / numColumns;
        }

        int inset = HomePageDimens.getSmallPadding(context);

        float[] xPositions = new float[numItems];

        // Counts margins only between columns, and startOffset centres that block in the available
        // width.
        float totalLength = numColumns * targetWidth + ((int) numColumns - 1) * margin;
        float xOffset = 0f;
        float startOffset = (availableWidth - totalLength) / 2f;

        for(int row = 0; row < numRows; row++) {
            if (row == numRows - 1) {
                // last row
                int lastRowItems = numItems % (int) numColumns;
                if (lastRowItems != 0) {
                    float unfilledCount = numColumns - lastRowItems;
                    xOffset = (unfilledCount  * targetWidth + (unfilledCount * margin)) / 2f;
                }
            }

            for (int col = 0; col < (int)numColumns; ++col) {
                int itemIndex = (row * (int)numColumns) + col;
                if (itemIndex < numItems) {
                    // Every position is pulled left by the small padding so that item insets line
                    // up with the grid.
                    xPositions[itemIndex] = startOffset + xOffset + col * margin + col * targetWidth - inset;
                }
            }
        }
        return new GridLayout2(targetWidth, xPositions, numRows);
    }
    /**
     * Interpolates between 150dp and 240dp by screen height. Above 700dp it gives 240. At 650dp
     * the factor is 0.5, giving 195. At 600dp or less the factor is 0, giving 150.
     */
    public static int getMaxWidth(Context context) {
        float minWidth = UiUtil.convertDPtoPX(context, 150f);
        float maxWidth = UiUtil.convertDPtoPX(context, 240f);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float heightInDP = dm.heightPixels / dm.density;
        float factor;

        if (heightInDP > 700) {
            factor = 1f;
        } else {
            factor = Math.max(0f, 1 - Math.abs((heightInDP - 700) / 100f));
        }

        return (int) (minWidth + ((maxWidth - minWidth) * factor));

    }

    /**
     * Uses the same height-based cap as getMaxWidth but only limits from above; a width below
     * 150dp is returned unchanged.
     */
    public static int getClampedWidth(Context context, float width) {
        float minWidth = UiUtil.convertDPtoPX(context, 150f);
        float maxWidth = UiUtil.convertDPtoPX(context, 240f);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float heightInDP = dm.heightPixels / dm.density;
        float factor;

        if (heightInDP > 700) {
            factor = 1f;
        } else {
            factor = Math.max(0f, 1 - Math.abs((heightInDP - 700) / 100f));
        }

        float max = minWidth + ((maxWidth - minWidth) * factor);

        return (int) Math.min(width, max);
    }



    /**
     * Each item's preferred width is the expanded quick link size plus text padding on both sides.
     * Multiple rows are only allowed in portrait.
     */
    public static GridLayout2 layoutQuickLinks(final Context context,
                                               final int availableWidth,
                                               final int numItems) {
        float targetWidth = getQuickLinkExpandedSize(context) +
                2 * context.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_text_padding);

        return layoutItems(context, availableWidth, targetWidth, HomePageDimens.isPortrait(), numItems);

    }

    public static int getSavedHeaderHeight() {
        return savedHeaderHeight;
    }

    public static void setSavedHeaderHeight(int value) {
        savedHeaderHeight = value;
    }

    public static void setInsets( WindowInsetsCompat newValue) {
        insets = newValue;
        HomePageStateHolder.getState().setValue(newValue);
    }

    /**
     * Returns 0 when the current theme does not resolve actionBarSize.
     */
    private static int getActionBarSize(Context context) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static void setAspectRatio(DisplayMetrics displayMetrics) {
        aspectRatio = (float) displayMetrics.heightPixels / (float) displayMetrics.widthPixels;
    }

    /**
     * The chosen value is truncated to an int, so fractional pixel sizes lose their fraction.
     */
    private static int selectByOrientation(float portrait, float landscape) {
        return (int) (aspectRatio >= 1f ? portrait : landscape);
    }

    public static int getHeaderOverflowWidth(Context context) {
        return (int) (context.getResources().getDimensionPixelSize(R.dimen.wp_header_background_image_overflow_width));
    }

    /**
     * In portrait this is the 136dp header image height. In landscape it is the expanded quick
     * link size, truncated.
     */
    public static int getWelcomeHeight(Context context) {
        return selectByOrientation(getHeaderImageHeight(context), getQuickLinkExpandedSize(context));
    }

    public static int getHeaderImageHeight(Context context) {
        return (int) UiUtil.convertDPtoPX(context,136f);
    }

    public static int getCompactImageHeight(Context context) {
        return (int) UiUtil.convertDPtoPX(context, 108f);
    }

    public static int getGeneralMargin(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
    }

    public static float getMarginSmall(Context context) {
        return UiUtil.convertDPtoPX(context, 16f);
    }


    /**
     * Half the general margin less the 6dp small padding; it can be negative if that padding is
     * larger.
     */
    public static int getMarginOffset(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_general_margin_half) - getSmallPadding(context);
    }

    public static int getSmallPadding(Context context) {
        return (int) UiUtil.convertDPtoPX(context, 6f);
    }

    /**
     * The unit that spacing around the quick links is counted in.
     */
    public static int getSpacingUnit(Context context) {
        return (int) UiUtil.convertDPtoPX(context, spacingSmall);
    }

    /**
     * How far past the middle of the screen the quick links may reach.
     */
    public static int getQuickLinksOffset(Context context) {
        return (int) getGeneralMargin(context);
    }

    /**
     * The space left above the quick links, below the header's labels.
     */
    public static int getQuickLinksTopSpacing(Context context) {
        return (int) getMarginSmall(context);
    }

    /**
     * Onboarding drawn under the status bar is padded down by the status bar's height.
     */
    public static int getOnboardingTopPadding(Context context) {
        return insets != null ? insets.getInsets(WindowInsetsCompat.Type.systemBars()).top : 0;
    }

    /**
     * Keeps a header height between nothing and the height of the screen.
     */
    public static int getClampedHeight(Context context, int height) {
        return Math.max(0, Math.min(height, context.getResources().getDisplayMetrics().heightPixels));
    }

    /**
     * Combines the system bar and display cutout insets and subtracts the action bar height. The
     * result can be negative. For example, a 24px inset with a 56px action bar gives -32. No
     * insets give 0.
     */
    public static int getTopInsetOffset(Context context) {
        int topInset = insets != null
                ? insets.getInsets(WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.displayCutout()).top
                : 0;
        if (topInset > 0) {
            return topInset - getActionBarSize(context);
        }
        return 0;
    }

    public static float getQuickLinkSmallSize(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_small);
    }

    /**
     * Uses the smaller of the text size and its maximum, so large configured sizes are capped.
     */
    public static float getQuickLinkTextSize(Context context) {
        return Math.min(
                context.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_text_size),
                context.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_text_size_max));

    }

    /**
     * Scales the base size by the font scale, clamped between 1x and 2x. For example, with a base
     * of 60, fontScale 0.85 gives 60, 1.3 gives 78 and 2.5 gives 120.
     */
    public static float getQuickLinkExpandedSize(Context context) {
        float fontScaling = context.getResources().getConfiguration().fontScale;
        float targetHeight = context.getResources().getDimension(R.dimen.wp_quicklink_menu_expanded);
        return Math.max(targetHeight, Math.min(2 * targetHeight, fontScaling * targetHeight));
    }

    /**
     * Caps the welcome text at its maximum dimension, in the same way as the quick link text.
     */
    public static float getWelcomeTextSize(Context context) {
        return Math.min(
                context.getResources().getDimensionPixelSize(R.dimen.wp_header_welcome_message_text_size),
                context.getResources().getDimensionPixelSize(R.dimen.wp_header_welcome_message_text_size_max));
    }
}

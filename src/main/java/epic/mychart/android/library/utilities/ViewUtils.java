package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * Drawables of the current theme for hand-built views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The theme's background for selectable items (the ripple shown when an item is touched).
     */
    @Nullable
    public static Drawable getSelectableBackground(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        try {
            return attributes.getDrawable(0);
        } finally {
            attributes.recycle();
        }
    }
}

package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Interface to manage the properties of an item to be shown on the springboard.
 */
public interface SpringboardItem {
    /**
     * Returns the Id for the feature on the springboard.
     * @return Id for the feature on the springboard.
     */
    int getId();

    /**
     * Returns the title for the feature on the springboard.
     * @return Title of the feature on the springboard.
     */
    String getTitle();

    /**
     * Returns the icon for the feature.
     * @param context The application's environment.
     * @return Drawable icon for the feature
     */
    Drawable getIcon(Context context);

    /**
     * Returns an Intent object that will be used to navigate to the respective activity.
     * @param context Current Application Context.
     * @return Intent to be used to navigate to an activity.
     */
    Intent createIntent(Context context);
}

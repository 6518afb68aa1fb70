package epic.mychart.android.library.api.shared;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Interface that defines the information all IWPPeople contain
 */
public interface IWPPerson {

    /**
     * Returns the IWPPerson's name.
     * @return the IWPPerson's name
     */
    public String getName();

    /**
     * Returns the IWPPerson's nickname (which may be empty or null if not set)
     * @return the nickname
     */
    public String getNickname();

    /**
     * Returns the IWPPerson's associated accountID (which may be empty or null if not set)
     * @return the IWPPerson's accountID
     */
    public String getAccountId();

    /**
     * Returns the IWPPerson's associated photo.  If a photo is not set, the default photo may be
     * returned, depending on the value of useDefaultIfNotSet
     *
     * @return the IWPPerson's photo, if set; otherwise the default photo, if requested; otherwise
     *         null.
     */
    @Nullable
    public Bitmap getPhoto(@NonNull Context context, boolean useDefaultIfNotSet);

    /**
     * Returns the IWPPerson's associated color.
     * @return  the color
     */
    @ColorInt
    public int getColor(@NonNull Context context);

    /**
     * Returns the IWPPerson's text color.
     * @return  the text color
     */
    @ColorInt
    public int getTextColor(@NonNull Context context);
}

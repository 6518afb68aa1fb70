package epic.mychart.android.library.api.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This interface represents the base model of all people in the MyChart app (Patient or User)
 */
public interface IWPPerson {
    /**
     * @return The account identifier associated with this person
     */
    @NonNull
    String getAccountId();

    /**
     * Return an IWPPatient data type representing the Patient underlying this person object
     * @return The IWPPatient object. Null if not applicable.
     */
    @Nullable
    IWPPatient asPatient();

    /**
     * Return an IWPUser data type representing user who has proxied into the Patient underlying this person object
     * @return The IWPUser object. Null if not applicable.
     */
    @Nullable
    IWPUser asUser();

    /**
     * @return The full name for this person
     */
    @NonNull
    String getFullname();

    /**
     * @return The nickname for this person
     */
    @Nullable
    String getNickname();

    /**
     * @return The associated person's tab color
     */
    @ColorInt
    int getColor(@NonNull Context context);

    /**
     * @return The associated person's text color
     */
    @ColorInt
    int getTextColor(@NonNull Context context);

    /**
     * @return The associated profile photo
     */
    @Nullable
    Bitmap getPhoto(@Nullable Context context, boolean requestIfNotFound, @Nullable IWPPersonPhotoListener listener);

    /**
     * @return True if the person is a proxy subject, false otherwise
     */
    boolean isProxySubject();
}

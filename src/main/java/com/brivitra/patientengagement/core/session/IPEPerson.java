package com.brivitra.patientengagement.core.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * Generic interface for a person associated with an organization
 */
public interface IPEPerson {

    /**
     * Get the color associated with this IPEPerson
     * @return the color of this IPEPerson
     */
    @ColorInt
    int getColor(@NonNull Context context);

    /**
     * Get the primary identifier for this IPEPerson
     * @return the ID associated with this IPEPerson
     */
    String getIdentifier();

    /**
     * Get the encrypted primary identifier for this IPEPerson
     * @return the encrypted ID associated with this IPEPerson
     */
    String getEncryptedIdentifier();

    /**
     * Get the first name associated with this IPEPerson
     * @return This IPEPerson's nickname or first name if no nickname is provided.
     */
    @Nullable
    String getNickname();

    /**
     * Get the first name associated with this IPEPerson
     *
     * @param context The Android context to retrieve the "unknown" string if necessary
     * @param includeFallback whether or not we should fall back to the "Unknown Patient Name" string
     * @return This IPEPerson's nickname or first name if no nickname is provided.
     */
    @Nullable
    String getNickname(Context context, boolean includeFallback);

    /**
     * Get the full name (first, middle, last) associated with this IPEPerson
     * @return This IPEPerson's full name.
     */
    @NonNull
    String getFullname();

    /**
     * Gets the image associated with this IPEPerson
     *
     * @param context  The Android context to retrieve the icon, if necessary
     * @param listener listener to be used if the image needs loading from the network.
     *                 Accepts null if you're sure you won't need the return image
     * @param allowDefaultImage : flag to return the default image in case this AuthenticationSession has not
     *                          been fully constructed
     * @return the decoded image or null if the image is not yet loaded. Use the above context and listener
     * to allow asynchronous load of the bitmap
     */
    @Nullable
    Bitmap getPhoto(@Nullable Context context, boolean allowDefaultImage, @Nullable IImageLoaderListener listener);

    /**
     * Gets the image associated with this IPEPerson
     *
     * @param context  The Android context to retrieve the icon, if necessary
     * @param listener listener to be used if the image needs loading from the network.
     *                 Accepts null if you're sure you won't need the return image
     * @return the decoded image or null if the image is not yet loaded. Use the above context and listener
     * to allow asynchronous load of the bitmap
     */
    @Nullable
    Bitmap getPhoto(@Nullable Context context, @Nullable IImageLoaderListener listener);

    /**
     * Updates this IPEPerson object's set photo to the given value.
     *
     * @param bitmapPhoto the Bitmap to set as the IPEPerson object's photo
     */
    void updatePhoto(Bitmap bitmapPhoto);

    /**
     * Updates this IPEPerson object's set nickname to the given value.
     *
     * @param nickname the nickname to update this IPEPerson object's nickname to
     */
    void updateNickname(String nickname);

    /** Sets the designated integer values for the colors of this IPEUser
     * @param colorIndex the index of the color to apply
     */
    void updateColorIndex(int colorIndex);

    /**
     * @return The color associated with text placed on top of this IPEPerson's color, black by default
     * @param context the Android context to retrieve the color
     */
    @ColorInt
    default int getTextColor(@NonNull Context context) {
        // This default assumes a light person color. Implementations with dark colors should
        // override it so text stays readable.
        return Color.BLACK;
    }

    /**
     * @return the URL for a specified user for a specified web service type
     * @param type the type of user web service to return the url for
     */
    String getWebServiceUrl(UrlType type);

    /**
     * @param featureName The feature name as it is in MyChart
     * @return A boolean indicating whether the feature is enabled for this person based on the license file
     */
    boolean isLicensedFeatureEnabled(@NonNull String featureName);

    /**
     * Gets if a user has a personal security point
     *
     * @param name the security point name
     * @return true if the user has the personal security point, false otherwise
     */
    boolean hasSecurityPoint(@NonNull String name);

    /**
     * Implementations that do not override this report UNKNOWN rather than an actual load status.
     */
    default IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatus(){
        return IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN;
    }

    /**
     * Implementations that do not override this report UNKNOWN as the account ID type.
     */
    default IAuthenticationComponentAPI.IDType getAccountIdType(){
        return IAuthenticationComponentAPI.IDType.UNKNOWN;
    }
}

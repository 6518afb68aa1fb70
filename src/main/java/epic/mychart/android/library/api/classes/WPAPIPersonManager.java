package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.api.interfaces.listeners.IWPPersonManagerListener;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.personalize.PersonalPreferences;
import epic.mychart.android.library.personalize.PersonalPreferencesService;
import epic.mychart.android.library.prelogin.WebServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The MyChart public API class for managing information about a person
 * @Public
 */
@SuppressWarnings("unused")
public class WPAPIPersonManager {
    /**
     * @return True if the personalize functionality is enabled
     * @Public
     */
    public static boolean canSetColors() {
        // All personalize checks first require homepage access; without it every capability is
        // false.
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return false;
        }

        return ProxyUser.hasSecurityPointForUser("PERSONALIZE", ProxyUser.getCurrentUserOrNull());
    }

    /**
     * @return True if the nicknames functionality is enabled
     * @Public
     */
    public static boolean canSetNicknames() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return false;
        }

        return ProxyUser.hasSecurityPointForUser("PERSONALIZE", ProxyUser.getCurrentUserOrNull());
    }

    /**
     * @return True if the photo setting functionality is enabled
     * @Public
     */
    public static boolean canSetPhotos() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return false;
        }

        // Photos need both the PERSONALIZE and PHOTOUPLOAD security points for the current user.
        boolean canPersonalize = ProxyUser.hasSecurityPointForUser("PERSONALIZE", ProxyUser.getCurrentUserOrNull());
        boolean canUploadPhoto = ProxyUser.hasSecurityPointForUser("PHOTOUPLOAD", ProxyUser.getCurrentUserOrNull());
        return canPersonalize && canUploadPhoto;
    }

    /**
     * Reports the result of setting the color to the listener.
     * @param person The person for which information was getting set.
     * @param error An error, or null if there was no error.
     * @Public
     */
    public static void reportColorSet(IWPPersonManagerListener listener, IWPPerson person, WPAPIError error) {
        // Public entry points delegate to the private notifiers, which ignore a null listener.
        notifyColorSet(listener, person, error);
    }

    /**
     * Reports the result of setting the nickname to the listener.
     * @param person The person for which information was getting set.
     * @param error An error, or null if there was no error.
     * @Public
     */
    public static void reportNicknameSet(IWPPersonManagerListener listener, IWPPerson person, WPAPIError error) {
        notifyNicknameSet(listener, person, error);
    }

    /**
     * Reports the result of setting the photo to the listener.
     * @param person The person for which information was getting set.
     * @param error An error, or null if there was no error.
     * @Public
     */
    public static void reportPhotoSet(IWPPersonManagerListener listener, IWPPerson person, WPAPIError error) {
        notifyPhotoSet(listener, person, error);
    }

    private static void notifyColorSet(IWPPersonManagerListener listener, IWPPerson person, WPAPIError error) {
        if (listener != null){
            listener.onColorSetForPerson(person, error);
        }
    }

    private static void notifyNicknameSet(IWPPersonManagerListener listener, IWPPerson person, WPAPIError error) {
        if (listener != null){
            listener.onNicknameSetForPerson(person, error);
        }
    }

    private static void notifyPhotoSet(IWPPersonManagerListener listener, IWPPerson person, WPAPIError error) {
        if (listener != null){
            listener.onPhotoSetForPerson(person, error);
        }
    }

    /**
     * @return A list of the color values that the MyChart organization permits its users to set their members or users to
     * @Public
     */
    public static int[] getAvailableColors(Context context) {
        // Reads the palette of the current session server; there is no access check here.
        return WebServer.currentServer.getBrandingTheme().getPersonColors(context);
    }

    /**
     * @return The currently active person
     * @Public
     */
    @Nullable
    public static IWPPerson getCurrentPerson() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return (IWPPerson) ProxyUser.getActivePerson();
    }

    /**
     * @return A list of all {@code IWPPerson}s associated with the current user.
     * @Public
     */
    public static List<IWPPerson> getPersonList() {
        // Null, not an empty list, is returned when homepage access is not allowed.
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        List<IWPPerson> personList = new ArrayList<>();
        for (IPEPerson person : ProxyUser.getUserContext().getPersonList()) {
            // Each person is cast to IWPPerson, so every entry must implement that interface.
            personList.add((IWPPerson) person);
        }
        return personList;
    }

    /**
     * Set the color of a person
     *
     * This method may result in an error if the color does not match an available color value for the MyChart organization.
     * @param context The context associated with this action.
     * @param color The new color (e.g. Color.RED)
     * @param person The person for which the color should be set
     * @param listener an optional listener to receive a request status update
     * @Public
     */
    public static void setColor(@NonNull Context context, @ColorInt int color, @NonNull final IWPPerson person, final IWPPersonManagerListener listener) {
        if (!canSetColors()) {
            WPAPIError error = new WPAPIError("Invalid access", WPAPIErrorType.MISSING_SECURITY);
            notifyColorSet(listener, person, error);
            return;
        }

        int colorIndex = WebServer.currentServer.getBrandingTheme().findPersonColorIndex(context, color);
        // An index of 0 is treated as "color not in the palette" and reported as a failure.
        if (colorIndex == 0) {
            WPAPIError error = new WPAPIError("Invalid color", WPAPIErrorType.GENERIC_FAILURE);
            notifyColorSet(listener, person, error);
            return;
        }

        // Preferences are changed in memory first and stored locally only after the server save
        // succeeds.
        final PersonalPreferences preferences = new PersonalPreferences(context, (IPEPerson) person);
        preferences.setColorIndex(colorIndex);

        PersonalPreferencesService.PersonalPreferencesActions.savePreferences(Collections.singletonList(preferences), new PersonalPreferencesService.PreferencesSaveCallback() {
            @Override
            public void onSuccess() {
                // The local save happens only on success, so a failed request leaves the stored
                // value unchanged.
                preferences.save();
                reportColorSet(listener, person, null);
            }

            @Override
            public void onFailure() {
                WPAPIError error = new WPAPIError("Request server error", WPAPIErrorType.GENERIC_FAILURE);
                reportColorSet(listener, person, error);
            }
        });
    }

    /**
     * Sets the current person
     *
     * Switching to a person who is not the current user will also switch the context of the app.
     * @param person the person to set as active
     * @Public
     */
    public static void setCurrentPerson(Context context, IWPPerson person) {
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return;
        }

        // A person that is not an IWPPatient gets index -1 before the patient context is switched.
        int index = (person instanceof IWPPatient) ? WpPatient.indexOfPatient((IWPPatient) person) : -1;
        ProxyUser.getCurrentUserOrDefault().setActiveIndex(context, index);
    }

    /**
     * Set the nickname of a person
     * @param context The context associated with this action.
     * @param nickname The new nickname (e.g. "Bob")
     * @param person The person for which the nickname should be set
     * @param listener an optional listener to receive a request status update
     * @Public
     */
    public static void setNickname(@NonNull Context context, String nickname, @NonNull final IWPPerson person, final IWPPersonManagerListener listener) {
        if (!canSetNicknames()) {
            WPAPIError error = new WPAPIError("Invalid access", WPAPIErrorType.MISSING_SECURITY);
            notifyNicknameSet(listener, person, error);
            return;
        }

        // Nicknames longer than 20 characters are rejected before any request; null passes this
        // check.
        int maxNicknameLength = 20;
        if (nickname != null && nickname.length() > maxNicknameLength) {
            WPAPIError error = new WPAPIError("Nickname too long", WPAPIErrorType.GENERIC_FAILURE);
            notifyNicknameSet(listener, person, error);
            return;
        }

        final PersonalPreferences preferences = new PersonalPreferences(context, (IPEPerson) person);
        preferences.setNickname(nickname);

        PersonalPreferencesService.PersonalPreferencesActions.savePreferences(Collections.singletonList(preferences), new PersonalPreferencesService.PreferencesSaveCallback() {
            @Override
            public void onSuccess() {
                preferences.save();
                reportNicknameSet(listener, person, null);
            }

            @Override
            public void onFailure() {
                WPAPIError error = new WPAPIError("Request server error", WPAPIErrorType.GENERIC_FAILURE);
                reportNicknameSet(listener, person, error);
            }
        });
    }

    /**
     * Set the photo of a person
     * @param context The context associated with this action.
     * @param photo The new photo to be set
     * @param person The person for which the photo should be set
     * @param listener an optional listener to receive a request status update
     * @Public
     */
    public static void setPhoto(@NonNull Context context, Bitmap photo, @NonNull final IWPPerson person, final IWPPersonManagerListener listener) {
        if (!canSetPhotos()) {
            WPAPIError error = new WPAPIError("Invalid access", WPAPIErrorType.MISSING_SECURITY);
            notifyPhotoSet(listener, person, error);
            return;
        }

        final PersonalPreferences prefs = new PersonalPreferences(context, (IPEPerson) person);
        // A null photo clears the existing photo instead of failing.
        if (photo != null) {
            prefs.setPhoto(photo);
        } else {
            prefs.clearPhoto();
        }

        PersonalPreferencesService.PersonalPreferencesActions.savePreferences(Collections.singletonList(prefs), new PersonalPreferencesService.PreferencesSaveCallback() {
            @Override
            public void onSuccess() {
                prefs.save();
                reportPhotoSet(listener, person, null);
            }

            @Override
            public void onFailure() {
                WPAPIError error = new WPAPIError("Request server error", WPAPIErrorType.GENERIC_FAILURE);
                reportPhotoSet(listener, person, error);
            }
        });
    }

    private WPAPIPersonManager() {}
}

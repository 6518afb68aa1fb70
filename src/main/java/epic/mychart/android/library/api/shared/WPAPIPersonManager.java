package epic.mychart.android.library.api.shared;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.springboard.WPAPIHomepage;
import epic.mychart.android.library.personalize.PersonalizeChangeRequester;
import epic.mychart.android.library.personalize.PersonalizeChange;
import epic.mychart.android.library.utilities.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link WPAPIPersonManager} contains methods that can be used to access information related
 * to {@link IWPPerson}s. These methods allow one to set photos, colors, and nicknames on
 * {@link IWPPerson}s.
 */
public class WPAPIPersonManager {
  /**
   * IWPAPIPersonManagerListener is used to notify a user of the results of a setColor,
   * setNickname, or setPhoto call
   */
  public interface IWPAPIPersonManagerListener {
    /**
     * Called after a setColor call, notifying the user of the result.
     * @param person the person for whom the color was set.
     * @param error  will be null if the operation was successful, otherwise will contain
     *               information on the error that occurred.
     */
    void onColorSetForPerson(IWPPerson person, WPError error);

    /**
     * Called after a setNickname call, notifying the user of the result.
     * @param person the person for whom the nickname was set.
     * @param error  will be null if the operation was successful, otherwise will contain
     *               information on the error that occurred.
     */
    void onNicknameSetForPerson(IWPPerson person, WPError error);

    /**
     * Called after a setPhoto call, notifying the user of the result.
     * @param person the person for whom the photo was set.
     * @param error  will be null if the operation was successful, otherwise will contain
     *               information on the error that occurred.
     */
    void onPhotoSetForPerson(IWPPerson person, WPError error);
  }

  /**
   * onColorSet notifies a listener that the async color set operation has finished.
   * @param listener  the listener to be notified.
   * @param person    the {@link IWPPerson} who had the color set.
   * @param result    {@link WPError} null if the set was successful, error otherwise.
   */
  public static void onColorSet(IWPAPIPersonManagerListener listener, IWPPerson person, WPError result) {
    // The public onXSet methods just forward to the matching dispatch methods; a null listener is
    // ignored there.
    dispatchColorSet(listener, person, result);
  }

  /**
   * onNicknameSet notifies a listener that the async nickname set operation has finished.
   * @param listener  the listener to be notified.
   * @param person    the {@link IWPPerson} who had the nickname set.
   * @param result    {@link WPError} null if the set was successful, error otherwise.
   */
  public static void onNicknameSet(IWPAPIPersonManagerListener listener, IWPPerson person, WPError result) {
    dispatchNicknameSet(listener, person, result);
  }

  /**
   * onPhotoSet notifies a listener that the async photo set operation has finished.
   * @param listener  the listener to be notified.
   * @param person    the {@link IWPPerson} who had the photo set.
   * @param result    {@link WPError} null if the set was successful, error otherwise.
   */
  public static void onPhotoSet(IWPAPIPersonManagerListener listener, IWPPerson person, WPError result) {
    dispatchPhotoSet(listener, person, result);
  }

  /**
   * Checks if the current site allows a user to change the nickname of an {@link IWPPerson}.
   * @return true if the @{link WPAPIPersonManager.setNickname} function will succeed.
   */
  public static boolean canSetNicknames() {
    // Homepage access is required first. Without it, the Personalize security point is never
    // consulted.
    if(WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
      // User cannot access homepage, cannot set nicknames.
      return false;
    }
    else if (!AppConfig.hasSecurityPoint("PERSONALIZE", AppConfig.getSecurityPatient())) {
      return false;
    }
    return true;
  }

  /**
   * Checks if the current site allows a user to change the color of an {@link IWPPerson}.
   *
   * @return  true if the @{link WPAPIPersonManager.setColor} function will succeed.
   */
  public static boolean canSetColors() {
    if(WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
      // User cannot access homepage, cannot set colors.
      return false;
    }
    else if (!AppConfig.hasSecurityPoint("PERSONALIZE", AppConfig.getSecurityPatient())) {
      return false;
    }
    return true;
  }

  /**
   * Checks if the current site allows a user to change the photo of an {@link IWPPerson}.
   *
   * @return true if the @{link WPAPIPersonManager.setPhoto} function will succeed.
   */
  public static boolean canSetPhotos() {
    // Photos need both the PERSONALIZE and PHOTOUPLOAD security points on the current security
    // patient, in addition to homepage access.
    if(WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
      // User cannot access homepage, cannot set photos.
      return false;
    }
    else {
      boolean hasPersonalize = AppConfig.hasSecurityPoint("PERSONALIZE", AppConfig.getSecurityPatient());
      boolean hasPhotoUpload = AppConfig.hasSecurityPoint("PHOTOUPLOAD", AppConfig.getSecurityPatient());
      return hasPersonalize && hasPhotoUpload;
    }
  }

  /**
   * Notifies the listener, if any, of the result of a color setting operation.
   *
   * @param listener  listener to be notified of the color setting operation
   * @param person    the {@link IWPPerson} who had his color set.
   * @param result    {@link WPError} that will be non-null if an error occurred.
   */
  public static void dispatchColorSet(final IWPAPIPersonManagerListener listener,
                                      final IWPPerson person,
                                      final WPError result) {
    // The listener is optional. With a null listener, the result of the operation is silently
    // dropped.
    if(listener != null) {
      listener.onColorSetForPerson(person, result);
    }
  }

  /**
   * Notifies the listener, if any, of the result of a nickname setting operation.
   *
   * @param listener  listener to be notified of the nickname setting operation
   * @param person    the {@link IWPPerson} who had his nickname set.
   * @param result    {@link WPError} that will be non-null if an error occurred.
   */
  public static void dispatchNicknameSet(final IWPAPIPersonManagerListener listener,
                                         final IWPPerson person,
                                         final WPError result) {
    if(listener != null) {
      listener.onNicknameSetForPerson(person, result);
    }
  }

  /**
   * Notifies the listener, if any, of the result of a photo setting operation.
   *
   * @param listener  listener to be notified of the photo setting operation
   * @param person    the {@link IWPPerson} who had his photo set.
   * @param result    {@link WPError} that will be non-null if an error occurred.
   */
  public static void dispatchPhotoSet(final IWPAPIPersonManagerListener listener,
                                      final IWPPerson person,
                                      final WPError result) {
    if(listener != null) {
      listener.onPhotoSetForPerson(person, result);
    }
  }

  /**
   * Gets the int values of colors that can be used for a person's label color using
   * {@link WPAPIPersonManager#setColor}.
   *
   * @param context
   * @return  int array of available colors
   */
  public static int[] getAvailableColors(Context context) {
    // The palette comes from the current organization, so the colors offered can differ between
    // organizations.
    return AppConfig.getOrganization().getColorPalette().getAvailableColors(context);
  }

  /**
   * Gets the currently "active" {@link IWPPerson}.
   *
   * @return  the current person, null if caller does not have access to the homepage.
   */
  @Nullable
  public static IWPPerson getCurrentPerson() {
    if(WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
      // User does not have access to homepage, cannot access.
      return null;
    }
    return AppConfig.getCurrentPerson();
  }

  /**
   * @return A list of {@link IWPPerson}s associated with the current user.  Null if the caller
   * does not have access to the homepage.
   */
  public static List<IWPPerson> getPersonList() {
    if(WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
      // User does not have access to homepage, cannot access.
      return null;
    }

    List<IWPPerson> people = new ArrayList<>();
    // Each IPEPerson from the provider is cast to IWPPerson. A provider entry that does not
    // implement IWPPerson would throw ClassCastException here.
    for (IPEPerson person : AppConfig.getPersonProvider().getPersonList()) {
      people.add((IWPPerson)person);
    }
    return people;
  }

  /**
   * Sets the color of a person's label to the provided color.  This change will be visible
   * throughout the application for the provided {@link IWPPerson}.  The caller of this function
   * will be notified of the operation's success or failure via the
   * {@link IWPAPIPersonManagerListener}
   *
   * @param context
   * @param color    int value of the color the user wants the person to have.
   * @param person   {@link IWPPerson} that should have their color changed
   * @param listener notifies the user of the success or failure of this operation
   */
  public static void setColor(@NonNull Context context, final @ColorInt int color, final @NonNull IWPPerson person, final IWPAPIPersonManagerListener listener) {
    // The error is reported through the listener instead of thrown, so a caller without a listener
    // gets no signal.
    if(!canSetColors()) {
      // You probably should have called canSetColors before you got here.
      dispatchColorSet(listener, person, new WPError("Invalid access", WPError.WPErrorType.MISSING_SECURITY));
      return;
    }

    // Map the requested color to a supported one
    int intColor = AppConfig.getOrganization().getColorPalette().toSupportedColor(context, color);
    // toSupportedColor returning 0 is treated as "no supported match". The color is rejected
    // before any request is sent.
    if (intColor == 0) {
      // Conversion couldn't handle the requested color
      dispatchColorSet(listener, person, new WPError("Invalid color", WPError.WPErrorType.GENERIC_FAILURE));
      return;
    }

    // The person is cast to IPEPerson, so an IWPPerson that is not also an IPEPerson fails here
    // with ClassCastException.
    final PersonalizeChange change = new PersonalizeChange(context, (IPEPerson)person);
    change.setColor(intColor);

    // The change is sent to the server as a one-item list and applied locally only after the
    // server reports success. On failure, nothing local changes.
    PersonalizeChangeRequester.sender.send(Collections.singletonList(change), new PersonalizeChangeRequester.Callback() {
      @Override
      public void onSuccess() {
        // apply() runs before the listener is notified, so the listener sees the new color already
        // in effect.
        change.apply();
        onColorSet(listener, person, null);
      }

      @Override
      public void onFailure() {
        WPError result = new WPError("Request server error", WPError.WPErrorType.GENERIC_FAILURE);
        onColorSet(listener, person, result);
      }
    });

  }

  /**
   * Sets the currently "active" {@link IWPPerson}.
   * This function does nothing if the caller does not have access to the homepage.
   *
   * @param context   the current Context
   * @param person    {@link IWPPerson} that will be active.
   */
  public static void setCurrentPerson(Context context, IWPPerson person) {
    if(WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
      // User does not have access to homepage, cannot access.
      return;
    }

    // Persons that are not patients map to index -1
    AppConfig.setCurrentPatient(context, (person instanceof IWPPatient) ? AppConfig.getPatientIndex((IWPPatient)person) : -1);
  }

  /**
   * Sets the nickname of an {@link IWPPerson}.  Nicknames longer than 20 characters are rejected.
   * The caller will be notified of the operation's success or failure via the
   * {@link IWPAPIPersonManagerListener}
   */
  public static void setNickname(@NonNull Context context, String nickname, final @NonNull IWPPerson person, final IWPAPIPersonManagerListener listener) {
    if(!canSetNicknames()) {
      // You probably shouldn't have gotten here.
      dispatchNicknameSet(listener, person, new WPError("Invalid access", WPError.WPErrorType.MISSING_SECURITY));
      return;
    }

    // A null nickname skips the length check and is sent as-is. For example, 21 characters are
    // rejected and 20 are accepted. Length counts UTF-16 chars, not visible characters.
    if(nickname != null && nickname.length() > 20) {
      dispatchNicknameSet(listener, person, new WPError("Nickname too long", WPError.WPErrorType.GENERIC_FAILURE));
      return;
    }

    // The request and callback follow the same pattern as setColor: the change is applied locally
    // only on server success.
    final PersonalizeChange change = new PersonalizeChange(context, (IPEPerson)person);
    change.setNickname(nickname);

    PersonalizeChangeRequester.sender.send(Collections.singletonList(change), new PersonalizeChangeRequester.Callback() {
      @Override
      public void onSuccess() {
        change.apply();
        onNicknameSet(listener, person, null);
      }

      @Override
      public void onFailure() {
        WPError result = new WPError("Request server error", WPError.WPErrorType.GENERIC_FAILURE);
        onNicknameSet(listener, person, result);
      }
    });
  }

  /**
   * Sets the photo of an {@link IWPPerson}. In order to remove the photo from the person, pass
   * null to the photo argument.  The caller of this function
   * will be notified of the operation's success or failure via the
   * {@link IWPAPIPersonManagerListener}
   *
   * @param context
   * @param photo    photo to be used for the person.  In order to remove a photo completely,
   *                 pass in null.
   * @param person   The {@link IWPPerson} having the photo changed.
   * @param listener Notifies the caller if the operation was success or failure.
   */
  public static void setPhoto(@NonNull Context context, final Bitmap photo, final @NonNull IWPPerson person, final IWPAPIPersonManagerListener listener) {
    // The gate here is canSetPhotos, so the PHOTOUPLOAD security point is checked on this path.
    if(!canSetPhotos()) {
      dispatchPhotoSet(listener, person, new WPError("Invalid access", WPError.WPErrorType.MISSING_SECURITY));
      return;
    }

    final PersonalizeChange change = new PersonalizeChange(context, (IPEPerson) person);

    // A null photo clears the existing photo instead of being rejected.
    if(photo != null) {
      change.setPhoto(photo);
    }
    else {
      change.clearPhoto();
    }

    PersonalizeChangeRequester.sender.send(Collections.singletonList(change), new PersonalizeChangeRequester.Callback() {
      @Override
      public void onSuccess() {
        // The photo change is applied before the listener runs, as in the color and nickname
        // paths.
        change.apply();
        onPhotoSet(listener, person, null);
      }

      @Override
      public void onFailure() {
        WPError result = new WPError("Request server error", WPError.WPErrorType.GENERIC_FAILURE);
        onPhotoSet(listener, person, result);
      }
    });
  }
}

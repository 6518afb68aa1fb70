package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.interfaces.IWPPerson;

/**
 * An interface to be implemented in classes that get responses from a {@link WPAPIPersonManager}
 */
public interface IWPPersonManagerListener {
    /**
     * Called when the nickname for a person has been stored if it is allowed or fails with a reason.
     * @param person the person whose nickname we are setting
     * @param error the error description
     */
    void onNicknameSetForPerson(IWPPerson person, WPAPIError error);

    /**
     * Called when the color for a person has been stored if it is allowed or fails with a reason.
     * @param person the person whose color we are setting
     * @param error the error description
     */
    void onColorSetForPerson(IWPPerson person, WPAPIError error);

    /**
     * Called when the photo for a person has been stored if it is allowed or fails with a reason.
     * @param person the person whose photo we are setting
     * @param error the error description
     */
    void onPhotoSetForPerson(IWPPerson person, WPAPIError error);
}

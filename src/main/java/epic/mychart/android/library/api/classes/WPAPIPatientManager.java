package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnChangeColorListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnChangeNicknameListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnChangePhotoListener;
import epic.mychart.android.library.personalize.PatientPersonalizationUtil;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * API for customizing patient visual identification details.
 * Get access status using canSetColor(), canSetNickname(), and canSetPhoto().
 *
 * @deprecated This class is deprecated.
 */
@Deprecated
public final class WPAPIPatientManager {

    /**
     * Static API only; the private constructor blocks instantiation.
     */
    private WPAPIPatientManager() {}

    /**
     * Returns whether or not patient color can be set.
     * @return Whether or not patient color can be set in this session.
     */
    public static boolean canSetColor() {
        return PatientPersonalizationUtil.canSetColor();
    }

    /**
     * Returns whether or not patient nickname can be set
     * @return Whether or not patient nickname can be set in this session.
     */
    public static boolean canSetNickname() {
        return PatientPersonalizationUtil.canSetNickname();
    }

    /**
     * Returns whether or not patient photo can be set.
     * @return Whether or not patient photo can be set in this session.
     */
    public static boolean canSetPhoto() {
        return PatientPersonalizationUtil.canSetPhoto();
    }

    /**
     * Function to retrieve the current patient information object.
     * @return The current patient.
     */
    public static IWPPatient getCurrentPatient() {
        return AppConfig.getSelectedPatient();
    }

    /**
     * Function to set the color of a patient.
     *
     * Will not work when 'canSetColor' is false.
     *
     * @param pPatient Patient information object to have color set.
     * @param pColor The color to be set to. Eg. 0xFFFF0000 for red.
     * @param pListener A listener to be notified when the color is set.
     */
    public static void setColor(@NonNull IWPPatient pPatient, @ColorInt final int pColor, final IWPOnChangeColorListener pListener) {
        // With no permission the listener gets MISSING_SECURITY and nothing is sent; a null
        // listener makes failures silent.
        if (!canSetColor()) {
            if (pListener != null) {
                pListener.onFailed(new WPAPIError("Invalid access", WPAPIErrorType.MISSING_SECURITY));
            }
            return;
        }

        PatientPersonalizationUtil.setColor(pPatient, pColor, new PatientPersonalizationUtil.ColorChangeCallback() {
            @Override
            public void onFailed() {
                if (pListener != null) {
                    pListener.onFailed(new WPAPIError("Fail to set color", WPAPIErrorType.GENERIC_FAILURE));
                }
            }

            @Override
            public void onSucceeded() {
                if (pListener != null) {
                    pListener.onSucceeded();
                }
            }
        });
    }

    /**
     * Function to set a nickname for a patient.
     *
     * Will not work when 'canSetNickname' is false.
     *
     * @param pPatient Patient information object to be set.
     * @param pNickname The nickname to be set to. If the nickname is blank, the patient's name is used instead.
     * @param pListener A listener to be notified when the nickname is set.
     * Null parameter is acceptable for situations where you don't need to know about success or failure of setting the nickname.
     */
    public static AsyncTask setNickname(@NonNull IWPPatient pPatient, @NonNull String pNickname, final IWPOnChangeNicknameListener pListener) {
        // Each set method returns null when access is denied or input is rejected, so callers must
        // null-check the returned task.
        if (!canSetNickname()) {
            if (pListener != null) {
                pListener.onFailed(new WPAPIError("Invalid access", WPAPIErrorType.MISSING_SECURITY));
            }
            return null;
        }

        // Nicknames are limited to 20 characters.
        if (pNickname.length() > 20) {
            // The length is checked before trimming, so "  abc" padded past 20 characters is
            // rejected even though the trimmed name would fit.
            if (pListener != null) {
                pListener.onFailed(new WPAPIError("Nickname more than 20 characters", WPAPIErrorType.GENERIC_FAILURE));
            }
            return null;
        }

        // Remove leading and trailing whitespace.
        String nickname = pNickname.trim();

        // Check for "blank" names.
        if (StringUtils.isNullOrWhiteSpace(pNickname)) {
            // Fallback to the actual name.
            nickname = pPatient.getName().trim();

            // Keep only the first 20 characters.
            if (nickname.length() > 20) {
                // Trimming after the cut removes a space left at the end; for example a name of
                // "Maria Elena Gonzalez Ruiz" becomes "Maria Elena Gonzalez", 20 characters with
                // nothing to trim.
                nickname = nickname.substring(0, 20).trim();
            }
        }

        // Returns the task from PatientPersonalizationUtil so the caller can keep or cancel it.
        return PatientPersonalizationUtil.setNickname(pPatient, nickname, new PatientPersonalizationUtil.NicknameChangeCallback() {

            @Override
            public void onFailed() {
                if (pListener != null) {
                    pListener.onFailed(new WPAPIError("Fail to set nickname", WPAPIErrorType.GENERIC_FAILURE));
                }
            }

            @Override
            public void onSucceeded() {
                if (pListener != null) {
                    pListener.onSucceeded();
                }
            }
        });
    }

    /**
     * Set the patient photo
     *
     * Will not work when 'canSetPhoto' is false.
     *
     * @param pContext The android context.
     * @param pPatient Patient information object to be set.
     * @param pUri The local file URI corresponding to the file system location of the image to set.
     * @param pListener A listener to be notified when the photo is set.
     * Null parameter is acceptable for situations where you don't need to know about success or failure of setting the photo.
     */
    public static AsyncTask setPhoto(@NonNull Context pContext, @NonNull IWPPatient pPatient,
                                     Uri pUri, final IWPOnChangePhotoListener pListener) {
        if (!canSetPhoto()) {
            if (pListener != null) {
                pListener.onFailed(new WPAPIError("Invalid access", WPAPIErrorType.MISSING_SECURITY));
            }
            return null;
        }

        // pUri is not checked here; any problem with it can only come back through onFailed.
        return PatientPersonalizationUtil.setPhoto(pContext, pPatient, pUri,
                new PatientPersonalizationUtil.PhotoChangeCallback() {

                    @Override
                    public void onFailed() {
                        if (pListener != null) {
                            pListener.onFailed(new WPAPIError("Fail to set photo", WPAPIErrorType.GENERIC_FAILURE));
                        }
                    }

                    @Override
                    public void onSucceeded() {
                        if (pListener != null) {
                            pListener.onSucceeded();
                        }
                    }
                });
    }

    /**
     * Function to retrieve the list of all patients.
     *
     * @return List of patients. Otherwise an empty list.
     */
    public static List<IWPPatient> getPatients() {
        // Raw list: its elements are assumed to be IWPPatient when copied.
        List patients = WpPatient.getPatientList();
        if (patients != null && !patients.isEmpty()) {
            // A copy is returned, so changes to it do not affect the session list.
            return new ArrayList<IWPPatient>(patients);
        }

        // A null or empty session list gives an immutable empty list, which rejects add or remove.
        return Collections.emptyList();
    }

    /**
     * Function to set a patient as the current patient.
     */
    public static void setCurrentPatient(@NonNull Context pContext, @NonNull IWPPatient pNewActivePatient) {
        // Patients are matched by equals; a patient not in the list (index -1) is ignored without
        // any notice.
        int index = getPatients().indexOf(pNewActivePatient);
        if (index >= 0) {
            AppConfig.setPatientIndex(pContext, index);
        }
    }
}

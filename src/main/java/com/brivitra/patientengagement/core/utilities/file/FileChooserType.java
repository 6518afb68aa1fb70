/*
 * Describes each way a user can pick or capture an attachment. Each type has a numeric code, a
 * button label and a permission-denied message, both string resources. The code round-trips
 * through getValue and fromValue, so a type can travel as a plain integer. getMissingPermissions
 * maps the type to the storage or camera permission group and keeps only the permissions not yet
 * granted. hasNecessaryHardware checks that external storage is mounted and, for the capturing
 * types, that a camera is present.
 */
package com.brivitra.patientengagement.core.utilities.file;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Enums for supported types of resource choosers (camera, gallery, etc.)
 */

public enum FileChooserType {
    /**
     * Codes run from 10 to 14 and must stay in step with the cases in fromValue, or a stored code
     * will not map back to its type.
     */
    ImageTaker(10,
            R.string.wp_core_filechooser_takenewphoto,
            R.string.wp_core_permissions_photo_take_error_message),
    ImageChooser(11,
            R.string.wp_core_filechooser_choosephoto,
            R.string.wp_core_permissions_photo_select_error_message),
    VideoTaker(12,
            R.string.wp_core_filechooser_takenewvideo,
            R.string.wp_core_permissions_video_take_error_message),
    VideoChooser(13,
            R.string.wp_core_filechooser_choosevideo,
            R.string.wp_core_permissions_video_select_error_message),
    FileChooser(14,
            R.string.wp_core_filechooser_choosefile,
            R.string.wp_core_permissions_file_select_error_message);

    private final int _value;
    public int getValue() {
        return _value;
    }

    private final @StringRes
    int _permissionErrorMessage;
    public @StringRes
    int getPermissionErrorMessage() {
        return _permissionErrorMessage;
    }

    private final @StringRes
    int _buttonText;
    public @StringRes
    int getButtonText() {
        return _buttonText;
    }

    FileChooserType(final int value, final @StringRes int buttonText, final @StringRes int permissionErrorMessage) {
        _value = value;
        _buttonText = buttonText;
        _permissionErrorMessage = permissionErrorMessage;
    }

    /**
     * The choosing types need the storage group and the capturing types need the camera group.
     */
    @Nullable
    private String[] getRequiredPermissions() {
        switch (this) {
            case VideoChooser:
            case ImageChooser:
            case FileChooser:
                return PermissionGroup.STORAGE.getPermissions();
            case ImageTaker:
            case VideoTaker:
                return PermissionGroup.CAMERA.getPermissions();
        }
        return null;
    }

    /**
     * Never returns null: with a null context or no required permissions, the result is an empty
     * array. Otherwise it holds each required permission not granted to the app, in the group's
     * order.
     */
    public String[] getMissingPermissions(Context context) {
        String[] required = getRequiredPermissions();
        List<String> missing = new ArrayList<>();
        if (context != null && required != null) {
            for (String permission : required) {
                if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            return missing.toArray(new String[0]);
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Every type shares one title; only the message from getPermissionErrorMessage differs.
     */
    public @StringRes int getPermissionErrorTitle() {
        return R.string.wp_core_permissions_error_title;
    }

    /**
     * Choosing from storage needs only mounted external storage. Capturing also needs some camera,
     * either front or back, because both checks are joined with &&.
     */
    public boolean hasNecessaryHardware(@NonNull Context context) {
        switch (this) {
            case VideoChooser:
            case ImageChooser:
            case FileChooser:
                return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            case ImageTaker:
            case VideoTaker:
                return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                        && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }
        return false;
    }

    /**
     * Inverse of getValue: for example 12 gives VideoTaker, and any code outside 10 to 14 gives
     * null.
     */
    @Nullable
    public static FileChooserType fromValue(int _value) {
        FileChooserType result = null;

        switch (_value) {
            case 10:
                result = ImageTaker;
                break;
            case 11:
                result = ImageChooser;
                break;
            case 12:
                result = VideoTaker;
                break;
            case 13:
                result = VideoChooser;
                break;
            case 14:
                result = FileChooser;
                break;
        }

        return result;
    }

}

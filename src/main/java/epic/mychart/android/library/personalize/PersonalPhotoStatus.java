package epic.mychart.android.library.personalize;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the current state of personal preference photo
 */
enum PersonalPhotoStatus {
    /**
     * Gson writes and reads these as the strings "0", "1" and "2", so the names can be changed but
     * the serialized values cannot.
     */
    @SerializedName("0")
    NO_PHOTO, // No personal photo set

    @SerializedName("1")
    PHOTO_SET, // A personal photo is set

    @SerializedName("2")
    PHOTO_DELETED // User deleting personal photo
}

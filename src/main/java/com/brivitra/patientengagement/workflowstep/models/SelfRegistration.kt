/*
 * Holds a self-registration link, its title and an in-progress flag, read from JSON by Gson. It
 * also implements Parcelable through CREATOR and the Parcel constructor. The setters are private,
 * so values come only from deserialization or unparceling.
 */
package com.brivitra.patientengagement.workflowstep.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class SelfRegistration(): Parcelable {
    @SerializedName("URL")
    var url: String? = ""
        private set

    @SerializedName("Title")
    var title: String? = ""
        private set

    @SerializedName("InProgress")
    var inProgress: Boolean? = false
        private set

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(title)
        // The nullable flag is flattened to an int, so both null and false become 0 and come back
        // as false.
        dest.writeInt(if (inProgress == true) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class SelfRegistrationCreator: Parcelable.Creator<SelfRegistration> {
        override fun createFromParcel(source: Parcel): SelfRegistration {
            return SelfRegistration(source)
        }

        override fun newArray(size: Int): Array<SelfRegistration?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = SelfRegistrationCreator()
    }

    /**
     * The reads must stay in the same order as the writes in writeToParcel: url, title, then the
     * int flag.
     */
    constructor(source: Parcel) : this() {
        url = source.readString()
        title = source.readString()
        inProgress = source.readInt() == 1
    }
}

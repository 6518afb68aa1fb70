/*
 * Holds the wait-time display data: the range, a label, the last update time, a delay message with
 * its seen flag, and an explanation text. Gson fills it from JSON, and it is copied through a
 * Parcel by writeToParcel and the Parcel constructor. The two must agree field by field, because a
 * Parcel keeps only position and no names. The private setters leave those two paths as the only
 * writers.
 */
package com.brivitra.patientengagement.workflowstep.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class WaitTimeData(): Parcelable {
    @SerializedName("WaitTimeRange")
    var waitTimeRange: String? = ""
        private set

    @SerializedName("WaitTimeLabelText")
    var waitTimeLabelText: String? = ""
        private set

    @SerializedName("LastUpdateTime")
    var lastUpdateTime: String? = ""
        private set

    @SerializedName("DelayMessage")
    var delayMessage: String? = ""
        private set

    @SerializedName("DelayMessageSeen")
    var delayMessageSeen: Boolean? = false
        private set

    /**
     * The property name differs from the JSON key StepLearnMoreExplanation; only the annotation
     * links them.
     */
    @SerializedName("StepLearnMoreExplanation")
    var stepExplanation: String? = ""
        private set

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(waitTimeRange)
        dest.writeString(waitTimeLabelText)
        dest.writeString(lastUpdateTime)
        dest.writeString(delayMessage)
        // The seen flag is written as the fifth value, between strings, with null and false both
        // written as 0. Moving it on only one side would shift stepExplanation into the wrong
        // slot.
        dest.writeInt(if (delayMessageSeen == true) 1 else 0)
        dest.writeString(stepExplanation)
    }

    override fun describeContents(): Int {
        return 0
    }

    class WaitTimeDataCreator: Parcelable.Creator<WaitTimeData> {
        override fun createFromParcel(source: Parcel): WaitTimeData {
            return WaitTimeData(source)
        }

        override fun newArray(size: Int): Array<WaitTimeData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = WaitTimeDataCreator()
    }

    /**
     * The reads follow the writes exactly: four strings, the int flag, then the last string. The
     * flag comes back non-null, so an original null returns as false.
     */
    constructor(source: Parcel) : this() {
        waitTimeRange = source.readString()
        waitTimeLabelText = source.readString()
        lastUpdateTime = source.readString()
        delayMessage = source.readString()
        delayMessageSeen = source.readInt() == 1
        stepExplanation = source.readString()
    }
}

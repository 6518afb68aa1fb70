/*
 * Lists messaging screens, each paired with a urlName. Parcelling writes only that urlName, and
 * CREATOR restores the entry whose urlName matches the string it reads.
 */
package com.brivitra.patientengagement.messaging

import android.os.Parcel
import android.os.Parcelable

enum class MessagingMode(val urlName: String): Parcelable {
    LIST("commcenter"),
    DETAILS("conversation"),
    COMPOSE("askquestion"),
    MEDICAL_ADVICE("medicaladvice"),
    CUSTOMER_SERVICE("customerservice"),
    BILLING_CUSTOMER_SERVICE("billingcustsvc"),
    EDUCATION_QUESTION("educationquestion"),
    PRESCRIPTION("prescriptionmessage");

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(urlName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MessagingMode> {
            override fun createFromParcel(source: Parcel): MessagingMode {
                val mode = source.readString() ?: ""
                // A string matching no entry, including a null read as empty, makes first throw
                // NoSuchElementException.
                return values().first { value -> value.urlName == mode }
            }

            override fun newArray(size: Int): Array<out MessagingMode?> {
                return arrayOfNulls(size)
            }

        }
    }
}

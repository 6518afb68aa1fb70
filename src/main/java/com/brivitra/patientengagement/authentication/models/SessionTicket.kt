package com.brivitra.patientengagement.authentication.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.brivitra.patientengagement.core.utilities.EncryptionUtil
import com.brivitra.patientengagement.core.utilities.StringUtils

/**
 * Session ticket whose value may be AES-scrambled depending on its encryption method
 */
@Keep
class SessionTicket : Parcelable {

    /**
     * Held only in memory; writeToParcel never writes it.
     */
    var unencryptedValue : String? = null
        private set

    /**
     * The ticket value, scrambled unless the encryption method is NO_ENCRYPTION
     */
    var value : String? = null
        private set

    /**
     * Describes the method of encryption that will be used on the value string.
     */
    var encryptionMethod : TicketEncryptionMethod = TicketEncryptionMethod.NO_ENCRYPTION
        private set

    /**
     * A blank or null value leaves both value and unencryptedValue null; a null method becomes
     * NO_ENCRYPTION.
     */
    constructor(unencryptedValue: String?,encryptionMethod: TicketEncryptionMethod?) {
        this.encryptionMethod = encryptionMethod?:TicketEncryptionMethod.NO_ENCRYPTION
        if(!StringUtils.isNullOrWhiteSpace(unencryptedValue))updateTicket(unencryptedValue)
    }

    /**
     * The read order must match writeToParcel: string first, then the method's int value.
     */
    constructor(parcel : Parcel) {
        val storedValue = parcel.readString()
        this.encryptionMethod = TicketEncryptionMethod.getEnum(parcel.readInt())?:TicketEncryptionMethod.NO_ENCRYPTION
        if(!StringUtils.isNullOrWhiteSpace(storedValue)) {
            value = storedValue
            if (encryptionMethod == TicketEncryptionMethod.NO_ENCRYPTION) unencryptedValue = storedValue
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    fun updateTicket(unencryptedValue: String?) {
        this.unencryptedValue = unencryptedValue
        // Every method other than NO_ENCRYPTION is stored AES-scrambled.
        value = if (encryptionMethod != TicketEncryptionMethod.NO_ENCRYPTION) EncryptionUtil.scrambleAES(unencryptedValue) else unencryptedValue
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the stored value, which is already scrambled for encrypted methods; on reading,
        // the constructor keeps it as the stored value without scrambling it again.
        dest.writeString(value)
        dest.writeInt(encryptionMethod.value)
    }

    companion object CREATOR : Parcelable.Creator<SessionTicket> {
        override fun createFromParcel(parcel: Parcel): SessionTicket {
            return SessionTicket(parcel)
        }

        override fun newArray(size: Int): Array<SessionTicket?> {
            return arrayOfNulls(size)
        }
    }
}

package epic.mychart.android.library.general

import android.content.Context
import android.graphics.Bitmap

import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.guard

import epic.mychart.android.library.alerts.AlertManager
import epic.mychart.android.library.alerts.models.AbstractAlert
import epic.mychart.android.library.api.interfaces.IWPPatient
import epic.mychart.android.library.api.interfaces.IWPPersonPhotoListener

import kotlin.math.max

class WpPatient : MyChartPatient(), IWPPatient {
    override fun asPatient(): WpPatient {
        return this
    }

    override fun asUser(): Nothing? {
        return null
    }

    override fun getPhoto(context: Context?, forceRefresh: Boolean, photoListener: IWPPersonPhotoListener?): Bitmap? {
        return PatientPhotoLoader.loadPhotoWithListener(context, this, forceRefresh, photoListener)
    }

    override fun getPhoto(
            context: Context?,
            forceRefresh: Boolean,
            photoListener: IImageLoaderListener?
    ): Bitmap? {
        return PatientPhotoLoader.loadPhoto(context, this, forceRefresh, photoListener)
    }

    override fun getFeatureLoadStatus(): IAuthenticationComponentAPI.FeatureLoadStatus {
        // Uses the account status, unlike the one-argument overload, which can defer to the
        // superclass.
        return ProxyUser.getFeatureLoadStatusForAccount(accountId)
    }

    fun getFeatureLoadStatus(defaultPatientSubject: Boolean): IAuthenticationComponentAPI.FeatureLoadStatus {
        return when {
            defaultPatientSubject -> super<MyChartPatient>.getFeatureLoadStatus()
            else -> ProxyUser.getFeatureLoadStatusForAccount(accountId)
        }
    }

    override fun getAccountId(): String {
        return accountId
    }

    override fun getPatientIndex(): Int {
        // Yields -1 if this patient is not in the signed-in user's list, but 0 if there is no
        // signed-in user.
        return ProxyUser.getCurrentUserOrNull()?.patientData?.indexOf(this) ?: 0
    }


    companion object {
        /**
         * Returns the list of patients if not null, otherwise an empty list.
         */
        @JvmStatic
        fun getPatientList(): List<WpPatient?> {
            // Unchecked cast; the list is assumed to hold WpPatient entries.
            return ((ProxyUser.getCurrentUserOrNull()?.patientList
                    ?: emptyList()) as List<WpPatient?>)
        }

        @JvmStatic
        fun indexOfPatient(patient: IPEPatient): Int {
            // A missing patient maps to index 0, so it cannot be told apart from the first
            // patient.
            return max(0, getPatientList().indexOf<IPEPatient?>(patient))
        }
    }

    /**
     * hashCode uses accountId while equals compares identifier, so equal patients only hash alike
     * if these two agree.
     */
    override fun hashCode(): Int = accountId.hashCode()

    /**
     * Any IPEPatient with the same identifier counts as equal, not only WpPatient.
     */
    override fun equals(other: Any?): Boolean =
            when(other) {
                is IPEPatient -> (identifier == other.identifier)
                else -> false
            }

    override fun updateColorIndex(di: Int) {
        // Only acts when the value really changes, which also stops repeated propagation.
        if (guard(di != colorIndex) == null) {
            super.updateColorIndex(di)

            // now pass down the changes to the active user
            if (!isProxySubject()) {
                ProxyUser.getCurrentUserOrNull()?.updateColorIndex(di)
            }
        }
    }

    override fun updateNickname(nickname: String?) {
        if (guard(nickname != this.nickname) == null) {
            super.updateNickname(nickname)

            // now pass down the changes to the active user
            if (!isProxySubject()) {
                ProxyUser.getCurrentUserOrNull()?.updateNickname(nickname)
            }
        }
    }

    override fun updatePhoto(photo: Bitmap?) {
        super.updatePhoto(photo)
        // Evict the cached photo so that it can be loaded again
        ImageLoader.invalidateCache(PersonPhotoDataSource(this, null, null))
    }

    /**
     * Return true if this `Patient` is the subject of a proxy account.
     * @return True if patient's ID is not equal to the identifier of the default person
     */
    override fun isProxySubject(): Boolean {
        // Also true when there is no signed-in user, since null never equals accountId.
        return ProxyUser.getCurrentUserOrNull()?.accountId != accountId
    }

    override fun getColor(context: Context): Int = PatientPhotoLoader.getThemeColor(context, this)

    override fun getTextColor(context: Context): Int = PatientPhotoLoader.getThemeColorOrDefault(context, this)

    /**
     * Fetches the expiration date text for this patient.
     *
     * @return A localized expiration date string for this patient.
     */
    fun getExpirationDateText(): String = DateUtil.getDateString(accessExpirationDate!!, DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR)

    /**
     * @return true if this patient has any allowed service areas, false if not.
     */
    fun hasAllowedServiceAreas(): Boolean = !allowedServiceAreas.isEmpty()

    @Suppress("UNCHECKED_CAST")
    override fun getAlerts(): List<AbstractAlert> = AlertManager.getInstance().getAlertsFor(this) as List<AbstractAlert>
}

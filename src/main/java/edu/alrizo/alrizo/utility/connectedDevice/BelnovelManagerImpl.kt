/*
 * Fetches the signed-in user's Belnovel profile on an IO coroutine, caches it, and starts an SDK
 * session with the profile's id and token. The cached profile is the shared state: isBelnovelUser
 * reads it, and a failed fetch clears it. Starting a session compares the new user with the
 * session's current one. Only when they differ does it start a new session and drop stored paired
 * peripherals.
 */
package edu.alrizo.alrizo.utility.connectedDevice

import android.util.Log

import androidx.annotation.VisibleForTesting

import com.belnovel.common.BelnovelLog
import com.belnovel.mobile.InvalidUserException
import com.belnovel.mobile.Session
import com.belnovel.mobile.User
import com.belnovel.mobile.BelnovelMobile
import com.belnovel.mobile.ble.BluetoothPeripheral

import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.graphql.BelnovelProfileResponse
import edu.alrizo.alrizo.utility.authentication.IdentityManager

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Singleton
class BelnovelManagerImpl @Inject constructor(val identityManager: IdentityManager,
                                             val connectedDeviceManager: ConnectedDeviceManager): BelnovelManager {
    private var belnovelProfileData: BelnovelProfileResponse? = null

    override fun getBelnovelProfile() {
        // Without an identity that holds an access token, nothing runs and the cached profile
        // keeps its old value.
        if (identityManager.identity != null && identityManager.identity?.accessToken != null) {
            // The call returns at once, and the profile is cached later on an IO thread.
            CoroutineScope(Dispatchers.IO).launch {
                // If userId is null, the coroutine ends without touching the cache.
                val userId = identityManager.identity?.userId ?: return@launch
                when (val belnovelUserResponse = RepositoryProvider.belnovelUserProfileRepository.getBelnovelUser(userId)) {
                    is ResponseData.Success -> {
                        val data = belnovelUserResponse.value as BelnovelProfileResponse
                        setBelnovelProfileData(data)
                        // Because the profile is cached first, isBelnovelUser already returns true
                        // while the session starts.
                        initializeSDK(data.id, data.mobile.token)
                    }
                    is ResponseData.Failure -> {
                       // A failed fetch clears the profile, so isBelnovelUser turns false.
                       setBelnovelProfileData(null)
                    }
                }
            }
        }
    }

    override fun getBelnovelProfileData() = belnovelProfileData
    override fun setBelnovelProfileData(response: BelnovelProfileResponse?) {
        belnovelProfileData = response
    }

    /**
     * Callers outside tests reach this through initializeSDK.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun initBelnovelSDK(id: String, token: String) {
        val user = User("BELNOVEL_ORG_ID_PLACEHOLDER", id, token)
        val currentUser = Session.getInstance(BelnovelMobile.getApplicationContext()).user
        try {
            // When the current user equals the new one, the session and the paired devices are
            // left alone.
            if (currentUser == null || currentUser != user) {
                Session.getInstance(BelnovelMobile.getApplicationContext()).startSessionWithUser(user)
                // This runs only after startSessionWithUser returns, so if that call throws, the
                // stored peripherals stay in place.
                connectedDeviceManager.clearPairedPeripheralFromPrefs()
            }

            BelnovelLog.globalLoggingEnabled(true)
            BelnovelLog.setLogLevel(3)
        } catch (e: InvalidUserException) {
            // An invalid user is only logged, and the cached profile stays set.
            Log.e(BelnovelMobile::class.java.name, e.message.toString())
        }
    }

    override fun initializeSDK(id: String, token: String) {
        initBelnovelSDK(id, token)
    }

    override fun isBelnovelUser() = belnovelProfileData != null

    override fun addBelnovelPassiveListeners() {
        TODO("Not yet implemented")
    }

    override fun getPeripherals() {
        TODO("Not yet implemented")
    }

    override fun getPeripheral(id: Int): BluetoothPeripheral = BluetoothPeripheral.getPeripheralForID(id)

    override fun disconnectDevice(id: Int) {
        TODO("Not yet implemented")
    }
}

/*
 * Collects device, network and app facts for analytics, reading each one fresh from Android system
 * services, Build constants or the JVM on every property access, so nothing is cached between
 * calls. Getters that can fail fall back to an empty string, 0 or false instead of throwing, so
 * callers can read them in any order without guarding. Wi-Fi SSID and BSSID are read only when
 * AnalyticsSettings allows Wi-Fi info access. The device ID lookup is handed to the injected
 * DeviceIdRepository as a suspend call.
 */
package com.dorvofen.analytics.core.common.repository

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import com.dorvofen.analytics.settings.AnalyticsSettings
import com.dorvofen.commons.core.device.model.DeviceIdInfo
import com.dorvofen.commons.core.device.repository.DeviceIdRepository
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Calendar
import java.util.Enumeration
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DeviceInfoRepository @Inject constructor(
    private val context: Context,
    private val deviceIdRepository: DeviceIdRepository
) {

    val apiLevel: String
        get() = android.os.Build.VERSION.SDK_INT.toString()

    internal val carrier: String
        get() {
            // Returns an empty string when the telephony service is unavailable, for example on a
            // device with no telephony support.
            val telephonyManager: TelephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return ""
            return telephonyManager.networkOperatorName ?: ""
        }

    internal val deviceBSSID: String
        get() {
            // Unless the setting allows Wi-Fi info access, the BSSID is never read and the result
            // is an empty string.
            if (AnalyticsSettings.isWifiInfoAccessEnabled()) {
                val wifiManager: WifiManager? = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                wifiManager ?: return ""
                return wifiManager.connectionInfo?.bssid ?: ""
            }
            return ""
        }

    val deviceConnectionType: String
        get() {
            val connectivityManager: ConnectivityManager =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return ""
            val activeNetwork: Network = connectivityManager.activeNetwork ?: return ""
            val networkCapabilities: NetworkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return ""
            // Wi-Fi is checked before cellular, so an active network that reports both transports
            // yields "wifi". Other transports, such as Ethernet or VPN, yield an empty string, as
            // does having no active network.
            return when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
                else -> ""
            }
        }

    internal val deviceSSID: String
        get() {
            // Uses the same settings gate as deviceBSSID, so both values are either read together
            // or left empty together.
            if (AnalyticsSettings.isWifiInfoAccessEnabled()) {
                val wifiManager: WifiManager? = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                wifiManager ?: return ""
                return wifiManager.connectionInfo?.ssid ?: ""
            }
            return ""
        }

    internal suspend fun getDeviceIdInfo(): DeviceIdInfo? {
        // May return null; callers must handle a missing device ID.
        return deviceIdRepository.getDeviceIdInfo()
    }

    val appVersionCode: Int
        get() {
            val versionCode: Long = try {
                val packageName: String = context.applicationInfo.packageName
                PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(packageName, 0))
            } catch (e: PackageManager.NameNotFoundException) {
                Log.i(TAG, "Could not retrieve App Version Name: " + e.message)
                return 0
            }
            // getLongVersionCode packs versionCodeMajor into the high 32 bits, and toInt keeps
            // only the low 32 bits, which is the plain versionCode.
            return versionCode.toInt()
        }

    val appVersionName: String
        get() {
            return try {
                val packageName = context.applicationInfo.packageName
                // versionName can be null in the package info, and this getter returns an empty
                // string in that case.
                context.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                Log.i(TAG, "Could not retrieve App Version Name: " + e.message)
                ""
            }
        }

    val deviceManufacturer: String
        get() = android.os.Build.MANUFACTURER

    val deviceModel: String
        get() = android.os.Build.MODEL

    // First non-loopback IPv4 address of any network interface
    val ipAddress: String
        get() {
            try {
                val en: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
                while (en.hasMoreElements()) {
                    val networkInterface: NetworkInterface = en.nextElement()

                    val enumIpAddr: Enumeration<InetAddress> = networkInterface.inetAddresses
                    while (enumIpAddr.hasMoreElements()) {
                        val inetAddress = enumIpAddr.nextElement()
                        if (!inetAddress.isLoopbackAddress) {
                            val hostAddress: String = inetAddress.hostAddress.uppercase(Locale.US)
                            val isIPv4 = hostAddress.indexOf(':') < 0
                            if (isIPv4) {
                                return hostAddress
                            }
                        }
                    }
                }
            } catch (Ex: Exception) {
                Log.i(TAG, "Error getting device IP: " + Ex.message)
            }
            return ""
        }

    val language: String
        get() = Locale.getDefault().isO3Language

    val osBuildVersion: String
        get() = android.os.Build.VERSION.RELEASE

    val osName: String
        get() = "android"

    val timeZone: String
        get() {
            val cal = Calendar.getInstance()
            // Passing false asks for the standard-time name even during daylight saving, in short
            // form with US formatting, for example "PST" all year.
            return cal.timeZone.getDisplayName(false, TimeZone.SHORT, Locale.US)
        }

    val userAgent: String
        get() {
            // Reads the JVM's http.agent system property, or an empty string if it is unset.
            return System.getProperty("http.agent") ?: ""
        }

    val isBluetoothEnabled: Boolean
        get() {
            // Without the BLUETOOTH permission the adapter is never queried, and false is
            // returned.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                return bluetoothAdapter != null && bluetoothAdapter.isEnabled
            }
            return false
        }

    val isWifiEnabled: Boolean
        get() {
            val wifiManager: WifiManager? = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            // A missing Wi-Fi service reports false rather than failing.
            return wifiManager?.isWifiEnabled ?: false
        }

    fun arePushNotificationsEnabled(): Boolean {
        // Reflects whether notifications are enabled for this app as a whole, not for any single
        // channel.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    companion object {
        private val TAG: String = DeviceInfoRepository::class.java.simpleName
    }
}

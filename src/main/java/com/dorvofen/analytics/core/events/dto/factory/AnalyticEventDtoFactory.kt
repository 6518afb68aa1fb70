/*
 * Turns an AnalyticEvent and a session id into an AnalyticEventDto ready for sending or storage.
 * createBaseEvent collects the current location from the LocationManager and the device, network
 * and app details from the DeviceInfoRepository, then combines them with the event's own fields.
 * The two specialised builders each call createBaseEvent first and then set one extra property on
 * the returned object. The application id and schema version are fixed when the factory is built
 * and are stamped on every DTO it produces.
 */
package com.dorvofen.analytics.core.events.dto.factory

import android.location.Location
import com.dorvofen.analytics.core.common.repository.DeviceInfoRepository
import com.dorvofen.analytics.core.events.adapter.LocationAdapter
import com.dorvofen.analytics.core.events.dto.AnalyticEventDto
import com.dorvofen.analytics.core.events.dto.AppInfoDto
import com.dorvofen.analytics.core.events.dto.DeviceIdInfoDto
import com.dorvofen.analytics.core.events.dto.DeviceInfoDto
import com.dorvofen.analytics.core.events.dto.EventDataDto
import com.dorvofen.analytics.core.events.dto.ModuleRegistrationDto
import com.dorvofen.analytics.core.events.dto.SdkInfoDto
import com.dorvofen.analytics.core.events.dto.SsidInfoDto
import com.dorvofen.analytics.core.events.model.AnalyticEvent
import com.dorvofen.analytics.core.location.LocationManager
import com.dorvofen.analytics.core.utils.DateUtils
import com.dorvofen.analytics.core.utils.VersionUtils

internal class AnalyticEventDtoFactory(
    private val applicationId: String,
    private val deviceInfoRepository: DeviceInfoRepository,
    private val schemaVersion: String,
    private val locationManager: LocationManager
) {

    /**
     * Each factory keeps its own helper instances and reuses them on every event it builds.
     */
    private val dateUtils = DateUtils()

    private val locationAdapter = LocationAdapter()

    /**
     * Creates the base fields which are the same for every event
     */
    suspend fun createBaseEvent(
        event: AnalyticEvent,
        sessionId: String
    ): AnalyticEventDto {
        // This suspend call may return null, in which case the DTO's location is left null.
        val location: Location? = locationManager.getLocation()

        // The `!!` throws a NullPointerException if the repository has no device id info, which
        // fails the whole event build; the literal RAW is passed first, followed by the id and its
        // type's name.
        val deviceIdInfo = deviceInfoRepository.getDeviceIdInfo()!!.run {
            DeviceIdInfoDto("RAW", id, type.name)
        }

        // Both values are read from the repository at the moment the event is built, so a device
        // that has changed Wi-Fi networks reports the new network's values.
        val ssidInfo = SsidInfoDto(
            bssid = deviceInfoRepository.deviceBSSID,
            ssid = deviceInfoRepository.deviceSSID
        )

        // The fifth constructor argument is passed positionally as null, between the named lang
        // argument and the named make argument.
        val deviceInfo = DeviceInfoDto(
            userAgent = deviceInfoRepository.userAgent,
            id = deviceIdInfo,
            timezone = deviceInfoRepository.timeZone,
            lang = deviceInfoRepository.language,
            null,
            make = deviceInfoRepository.deviceManufacturer,
            model = deviceInfoRepository.deviceModel,
            os = deviceInfoRepository.osName,
            osBuildVersion = deviceInfoRepository.osBuildVersion,
            osApiLevel = deviceInfoRepository.apiLevel,
            ipAddress = deviceInfoRepository.ipAddress,
            carrier = deviceInfoRepository.carrier,
            connection = deviceInfoRepository.deviceConnectionType,
            wifiEnabled = deviceInfoRepository.isWifiEnabled,
            pushEnabled = deviceInfoRepository.arePushNotificationsEnabled(),
            bluetoothEnabled = deviceInfoRepository.isBluetoothEnabled,
            ssid = ssidInfo
        )

        // The timestamp records when this DTO is built, not when the event happened, because it is
        // read from the current clock here.
        return AnalyticEventDto(
            0L,
            schemaVersion = schemaVersion,
            applicationEventData = EventDataDto(
                event.name,
                event.parameters
            ),
            sdkVersion = VersionUtils.sdkVersion,
            type = event.type,
            action = event.action,
            appInfo = AppInfoDto(
                applicationId = applicationId,
                ver = deviceInfoRepository.appVersionName
            ),
            deviceInfo = deviceInfo,
            timestamp = dateUtils.getFormattedCurrentTime(),
            sessionId = sessionId,
            location = location?.let {
                // The conversion runs only when a location was obtained.
                locationAdapter.adaptToDto(it)
            },
            extra = event.extras
        )
    }

    suspend fun createInstalledModulesEvent(
        event: AnalyticEvent,
        sessionId: String,
        modules: List<String>
    ): AnalyticEventDto {
        // Each call to createBaseEvent builds a new AnalyticEventDto, so changing its properties
        // here cannot affect any other event.
        val baseEvent = createBaseEvent(event, sessionId)
        baseEvent.moduleRegistration = ModuleRegistrationDto(modules)
        return baseEvent
    }

    suspend fun createSdkRegistrationEvent(
        event: AnalyticEvent,
        sessionId: String,
        sdkName: String,
        sdkVersion: String
    ): AnalyticEventDto {
        val baseEvent = createBaseEvent(event, sessionId)
        // The SDK name and version given here sit alongside the sdkVersion that createBaseEvent
        // already set from VersionUtils; the two are separate fields.
        baseEvent.sdk = SdkInfoDto(
            name = sdkName,
            version = sdkVersion
        )
        return baseEvent
    }

}

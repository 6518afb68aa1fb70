/*
 * Bundles fourteen typed sections from the connectedDevices package into one immutable value that
 * can be passed between Android components as a Parcelable. Each section is held as its own
 * read-only property, so callers read only the part they need.
 */
package edu.alrizo.alrizo.data.model.graphql.generic

import android.os.Parcelable
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.AppleHealth
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.BluetoothAndLocation
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.DeviceConnectivityData
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.Disconnect
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.FaqDeviceConnectivity
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.Inr
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.ManageHealthRecords
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.MccaLink
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.NotificationAlertsDeviceConnectivity
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.ReadingErrorScreen
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.ReadingScreen
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.RetryAlert
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.Belnovel
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.YourDevice
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates writeToParcel and a CREATOR from the primary constructor properties, so each
 * property type must be one Parcelize can write, such as another Parcelable. All fourteen
 * properties are non-null and have no defaults, so every section must be supplied on construction,
 * and the generated equals compares all of them.
 */
@Parcelize
data class Payload(
    val appleHealth: AppleHealth,
    val bluetoothAndLocation: BluetoothAndLocation,
    val deviceConnectivityData: DeviceConnectivityData,
    val disconnect: Disconnect,
    val faqDeviceConnectivity: FaqDeviceConnectivity,
    val inr: Inr,
    val manageHealthRecords: ManageHealthRecords,
    val mccaLink: MccaLink,
    val notificationAlertsDeviceConnectivity: NotificationAlertsDeviceConnectivity,
    val readingErrorScreen: ReadingErrorScreen,
    val readingScreen: ReadingScreen,
    val retryAlert: RetryAlert,
    val belnovel: Belnovel,
    val yourDevice: YourDevice
) : Parcelable

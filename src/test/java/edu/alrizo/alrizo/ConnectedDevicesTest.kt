package edu.alrizo.alrizo

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import androidx.startup.AppInitializer
import com.tealium.core.Tealium
import com.belnovel.mobile.BelnovelMobile
import com.belnovel.mobile.Session
import com.belnovel.mobile.ble.BluetoothError
import com.belnovel.mobile.ble.BackgroundBluetoothScanReceiver
import com.belnovel.mobile.ble.BelnovelBluetoothInitializer
import com.belnovel.mobile.ble.PassiveBluetoothManager
import edu.alrizo.alrizo.ui.connecteddevices.ConnectedDevicesActivity
import edu.alrizo.alrizo.ui.healthrecord.secondary.HealthRecordSecondaryActivity
import edu.alrizo.alrizo.ui.qrScanner.QRScannerActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * From the program's start against the stand-in server, each on its own small data file:
 * connected devices from the health record's care plans, adding a device (the INR meter's steps and
 * its QR key scanner), taking a reading on demand and in the background; then the branches they rest
 * on. The device SDK's licence check stays in force: pairing and readings end in its refusal, which
 * the screens show and name in the failure they track. Robolectric's Bluetooth shadows stand in for the devices found by a scan.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConnectedDevicesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** A patient whose profile the organisation's device cloud holds (uid), the connected-devices content and care plans. */
    private fun data(uid: String = "U-210", careTeam: Boolean = true) = StandIn.data(
        """{"users": [{"userName": "kai.lind@example.org", "password": "Silver-Fern-31", "accounts": ["P210"],
              "identity": {"UserId": "U-210", "FirstName": "Kai", "LastName": "Lind", "FullName": "Kai Lind", "Initials": "KL",
                           "Email": "kai.lind@example.org", "IsValidated": true, "PatientId": "P210", "AccountType": "Patient"}}],
            "patients": [{"Id": "P210", "Type": "Patient", "IsProxy": false, "IsRegistered": true, "EpicInternalPatientId": "Z210",
                          "Name": {"FirstName": "Kai", "LastName": "Lind", "FullName": "Kai Lind"}}],
            "portal": {"U-210": {"AuthUsername": "U-210", "AccountID": "Z210", "DisplayName": "Kai", "Name": "Kai Lind", "LegalName": "Kai Lind",
              "IsPatient": true, "HomeURL": "", "ShowTerms": "0", "TicketTimeout": 30, "DeviceTimeout": 30, "Available2019Features": 4194306,
              "PatientAccesses": [{"AccountID": "Z210", "DisplayName": "Kai", "Name": "Kai Lind", "InternalPatientID": "Z210", "IsSelfProxy": true, "Status": 1}]}},
            "deviceCloud": {"organizations": [{"id": "YOUR_BELNOVEL_ORG", "key": "YOUR_BELNOVEL_KEY",
              "users": [{"id": "bn-210", "uid": "$uid", "mobile": {"token": "mt-210"}, "status": "active"}]}]},
            "graphql": {"jsonData": ${content()},
              "navigationByChannel": {"navigations": {"topNavigation": [], "bottomNavigation": [{"displayTitle": "Health Record", "path": "healthRecord",
                "isAuthorized": true, "sequenceId": 4, "subNavigation": [{"displayTitle": "Care plans", "path": "carePlans", "isAuthorized": true,
                  "sequenceId": 1, "subNavigation": [{"displayTitle": "Care team", "path": "careTeam", "isAuthorized": $careTeam, "sequenceId": 0}]}]}]}}}}"""
    )

    /** The connected-devices content (its texts) of the shipped data, with this run's title. */
    private fun content() = JSONObject(StandIn.shippedData.readText()).getJSONObject("graphql").getJSONObject("jsonData").apply {
        getJSONObject("care-anywhere/deviceconnect").getJSONObject("payload").getJSONObject("yourDevice").put("screenTitle", "Kai's devices")
    }

    @Test
    fun connectedDevicesOpenFromTheCarePlansWithTheDataContent() {
        val devices = openYourDevices()
        AppRun.show("28-your-devices", devices)
        AppRun.assertShows(devices, "Kai's devices", "No devices are paired yet.", "Add a device")
    }

    @Test
    fun addingTheInrMeterGoesThroughItsStepsAndTheKeyScannerToPairingThatTheLicenceRefuses() {
        val choose = chooseDevice(openYourDevices())
        AppRun.assertShows(choose, "Blood pressure monitors", "Weight scales", "INR meters")
        AppRun.click(choose, "INR meters")
        AppRun.click(choose, "CoaguChek")
        AppRun.click(choose, "Continue")
        val inr = next(choose) as FragmentActivity
        AppRun.assertShows(inr, "Set up your INR meter", "Pair your INR meter in two steps.")
        AppRun.click(inr, "Get started")
        AppRun.assertShows(inr, "Get the encryption key", "Scan the QR code it shows.")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        AppRun.click(inr, "Continue")
        val scannerIntent = shadowOf(inr).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(QRScannerActivity::class.java, scannerIntent.intent).setup().get()
        AppRun.assertShows(scanner, "Scan the meter's key", "Hold the QR code on the meter's screen inside the frame.")
        // The camera can't be had: the scanner's result is the one a scanned key gives.
        shadowOf(inr).receiveResult(scannerIntent.intent, 130, Intent().putExtra("QR", "K7Q2M9X4ab12"))
        AppRun.idle()
        AppRun.assertShows(inr, "Turn on the meter's Bluetooth", "Choose Bluetooth and Save.")
        clickOnTop(inr, "Continue")
        assertEquals(130, shadowOf(inr).resultCode)
        val inrRequest = generateSequence { shadowOf(choose).nextStartedActivityForResult }.first { it.intent.component?.className == inr.javaClass.name }
        shadowOf(choose).receiveResult(inrRequest.intent, 130, shadowOf(inr).resultIntent)
        AppRun.idle()
        // The meter's pairing starts at once; the scan finds it and the licence check refuses the pairing.
        deviceFound(choose, app.getString(R.string.unsuccessfully_paired_device), 0xFF00, "CoaguChek", "1DBDFF00-5179-DAA5-9A99-1DE5BF78A36E")
        AppRun.show("29-inr-pairing-refused", choose)
        AppRun.assertShows(choose, "Roche INR Meter", "Model CoaguChek", app.getString(R.string.pairing_instruction_retry_connection))
        assertRefusedByTheLicence()
    }

    @Test
    fun aScannedCodeShorterThanTheKeyKeepsTheInrMeterOnItsKeyStep() {
        val choose = chooseDevice(openYourDevices())
        AppRun.click(choose, "INR meters")
        AppRun.click(choose, "CoaguChek")
        AppRun.click(choose, "Continue")
        val inr = next(choose) as FragmentActivity
        AppRun.click(inr, "Get started")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        AppRun.click(inr, "Continue")
        val scannerIntent = shadowOf(inr).nextStartedActivityForResult
        shadowOf(inr).receiveResult(scannerIntent.intent, 130, Intent().putExtra("QR", "K7Q"))
        AppRun.idle()
        AppRun.assertShows(inr, "Get the encryption key", "Scan the QR code it shows.")
        assertFalse(AppRun.texts(inr).contains("Turn on the meter's Bluetooth"))
    }

    @Test
    fun aReadingOnDemandAndInTheBackgroundEndsInTheLicenceRefusal() {
        val devices = openYourDevices()
        val choose = chooseDevice(devices)
        AppRun.click(choose, "Weight scales")
        AppRun.click(choose, "UC-352BLE")
        AppRun.click(choose, "Continue")
        val read = next(choose)
        // The first reading asks about reading notifications (the device settings' switch).
        AppRun.assertShows(read, "Reading notifications", "Get a notification when your device sends a reading.")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        AppRun.assertShows(read, "A&D Weight Scale", "Model UC-352BLE", "Put the scale on a hard, flat floor.")
        AppRun.click(read, app.getString(R.string.reading_instruction_continue_btn_label))
        deviceFound(read, "No reading was received.", 0x181D, "UC352")
        AppRun.show("30-reading-refused", read)
        AppRun.assertShows(read, "We couldn't get a reading from your device.", "Retake reading")
        assertRefusedByTheLicence()

        // The scale is one of the devices now, and the SDK watches for it in the background.
        val again = Robolectric.buildActivity(ConnectedDevicesActivity::class.java).setup().get()
        AppRun.idle()
        AppRun.assertShows(again, "Weight Scale", "A&D", "UC-352BLE")
        assertTrue("Take a reading is not drawn", Screens.darkPixels(again, "Take a reading") > 0)
        val found = Intent(app, BackgroundBluetoothScanReceiver::class.java).setAction(BackgroundBluetoothScanReceiver.ACTION_READ)
            .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, 1)
            .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, arrayListOf(scanResult(0x181D, "UC352")))
        BackgroundBluetoothScanReceiver().onReceive(app, found)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val refused = AppRun.await("the background reading was not refused") { notifications.allNotifications.firstOrNull() }
        assertEquals("Please retake your weight on your device", refused.extras.getString("android.text"))
    }

    @Test
    fun withoutBluetoothPermissionTheDeviceListAsksForItThenSendsToSettings() {
        val choose = chooseDevice(openYourDevices(), grant = false)
        AppRun.click(choose, "Blood pressure monitors")
        AppRun.click(choose, "UA-651BLE")
        AppRun.click(choose, "Continue")
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED)
        repeat(2) { choose.onRequestPermissionsResult(132, arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT), denied) }
        AppRun.click(choose, "Continue")
        AppRun.assertShows(choose, "Nearby devices", "Allow nearby devices so the app can find your health device.")
        assertFalse(AppRun.texts(choose).contains("Model UA-651BLE"))
    }

    @Test
    fun aPatientTheDeviceCloudDoesNotKnowGetsNoReadingsInTheCarePlans() {
        val carePlans = openCarePlans(data(uid = "U-999"))
        AppRun.assertShows(carePlans, "Care team")
        assertFalse(AppRun.texts(carePlans).contains("Take a reading"))
    }

    @Test
    fun carePlansWithNoItemOfTheirOwnStillOfferAReading() {
        val carePlans = openCarePlans(data(careTeam = false))
        AppRun.assertShows(carePlans, "Take a reading")
        assertFalse(AppRun.texts(carePlans).contains("Care team"))
    }

    /** Sign-in from the start, the health record tab, then its care plans. */
    private fun openCarePlans(dataFile: java.io.File = data()): Activity {
        freshDeviceSdk()
        val main = AppRun.signIn("kai.lind@example.org", "Silver-Fern-31", dataFile)
        AppRun.click(main, "Health Record")
        AppRun.click(main, "Care plans")
        val carePlans = Robolectric.buildActivity(HealthRecordSecondaryActivity::class.java, AppRun.started(HealthRecordSecondaryActivity::class.java)).setup().get()
        AppRun.idle()
        return carePlans
    }

    /** The care plans' "Take a reading", there for a patient with a device-cloud profile. */
    private fun openYourDevices(): Activity {
        val carePlans = openCarePlans()
        AppRun.click(carePlans, "Take a reading")
        return next(carePlans).also { AppRun.idle() }
    }

    /** Adding a device, with the nearby-devices permission the device list asks for granted (or not) and Bluetooth on. */
    private fun chooseDevice(devices: Activity, grant: Boolean = true): Activity {
        // The pairing and reading screens' progress animation asks for a frame on every frame: frames come as the clock runs.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50))
        AppRun.click(devices, "Add a device")
        val choose = next(devices)
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, shadowOf(choose).lastRequestedPermission.requestedPermissions[0])
        if (grant) {
            // Scanning also needs location permission here (the manifest can't mark Bluetooth scans as never for location).
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
            BluetoothAdapter.getDefaultAdapter().enable()
        }
        return choose
    }

    /** Taps the text on the step in front (the INR meter's steps stack up, each with its Continue). */
    private fun clickOnTop(activity: FragmentActivity, text: String) {
        fun nodes(view: android.view.View): List<SemanticsNode> = when (view) {
            is ViewRootForTest -> generateSequence(listOf(AppRun.semantics(view))) { it.flatMap { n -> n.children }.ifEmpty { null } }.flatten().toList()
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
            else -> emptyList()
        }
        val node = nodes(activity.supportFragmentManager.fragments.last().requireView()).last { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null &&
                generateSequence(listOf(n)) { it.flatMap { c -> c.children }.ifEmpty { null } }.flatten()
                    .any { c -> c.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        AppRun.idle()
    }

    /** The screen the activity opened, running. */
    private fun next(activity: Activity): Activity {
        val intent = AppRun.await("${activity.javaClass.simpleName} opened no screen") { shadowOf(activity).nextStartedActivity }
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get().also { AppRun.idle() }
    }

    /** The failure the screen tracked last (its analytics event's error message, the device SDK's reason first) is the licence's. */
    private fun assertRefusedByTheLicence() {
        val failure = Tealium["alrizo"]!!.dispatches.mapNotNull { it.payload()["error_message"] as? String }.last()
        assertTrue(failure, failure.startsWith(BluetoothError.INVALID_LICENSE.message))
    }

    /** The device (its advertised service and name) shows up in the scans the SDK has running, until the screen shows the text. */
    private fun deviceFound(screen: Activity, text: String, service: Int, name: String, uuid: String? = null) {
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        AppRun.await("\"$text\" didn't show (scans: ${scanner.scanCallbacks.size}): ${AppRun.texts(screen)}", 40) {
            scanner.scanCallbacks.forEach { it.onScanResult(1, scanResult(service, name, uuid)) }
            AppRun.idle(500)
            AppRun.texts(screen).contains(text).takeIf { it }
        }
    }

    private fun scanResult(service: Int, name: String, uuid: String? = null): ScanResult {
        val services = uuid?.let { java.util.UUID.fromString(it) }?.let { u ->
            java.nio.ByteBuffer.allocate(18).order(java.nio.ByteOrder.LITTLE_ENDIAN).put(17).put(7)
                .putLong(u.leastSignificantBits).putLong(u.mostSignificantBits).array()
        } ?: byteArrayOf(3, 3, (service and 0xff).toByte(), (service shr 8).toByte())
        val bytes = services + byteArrayOf((name.length + 1).toByte(), 9) + name.toByteArray()
        val record = ScanRecord::class.java.getDeclaredMethod("parseFromBytes", ByteArray::class.java).invoke(null, bytes) as ScanRecord
        return ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"), record, -50, System.nanoTime())
    }

    /**
     * The device SDK's process-wide parts (its entry, Bluetooth client, background manager and
     * session) are made once per process with the first Application; each test is a new run of the
     * app, so they start again with this one's.
     */
    private fun freshDeviceSdk() {
        listOf(BelnovelMobile::class.java to "instance", BelnovelBluetoothInitializer::class.java to "bluetoothComponent",
            PassiveBluetoothManager::class.java to "sharedInstance", Session::class.java to "instance", AppInitializer::class.java to "sInstance").forEach { (type, field) ->
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }
}

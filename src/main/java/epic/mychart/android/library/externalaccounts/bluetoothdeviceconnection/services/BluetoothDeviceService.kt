package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.services

import android.app.Notification
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.utilities.broadcast.intentFilterOf

import epic.mychart.android.library.R
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses.BluetoothDeviceManager
import epic.mychart.android.library.externalaccounts.shared.supportclasses.LinkedOrganizationStorage
import epic.mychart.android.library.utilities.NotificationUtil

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Mechanism for reconnecting to Bluetooth devices in the background, even when the app is not in the foreground.
 */
internal class BluetoothDeviceService: Service() {

    /**
     * Held in the companion so that it is shared across instances of the service.
     */
    companion object {
        //Whether the service is currently created.
        private val running = AtomicBoolean(false)
    }

    private lateinit var bluetoothAdapter: BluetoothAdapter
    private var orgId = ""
    private var notification: Notification? = null


    override fun onBind(intent: Intent?): IBinder? {
        //We will not be using the onBind to bind the service to the activity/fragment.
        //Only starting and stopping.
        return null
    }

    /**
     * Set up this service.
     */
    override fun onCreate() {
        super.onCreate()

        //Listen for Bluetooth state changes, linked device disconnects and the organization being unlinked.
        BroadcastManager.registerLocalReceiver(
            this, broadcastReceiver, intentFilterOf("BluetoothOrgUnlinked", "LinkedBluetoothDeviceDisconnected", BluetoothAdapter.ACTION_STATE_CHANGED)
        )

        // onStartCommand relies on this adapter being set, and it is assigned here, before any
        // start command arrives.
        bluetoothAdapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // Set after the receiver is registered, and cleared again in onDestroy.
        running.set(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in onCreate, so the receiver is not left registered after
        // the service is gone.
        BroadcastManager.unregisterReceiver(this, broadcastReceiver)
        running.set(false)
    }

    /**
     * Starts the service in the foreground and attempts to connect linked bonded devices.
     * @param intent information that we need to start the Service;
     * @param flags additional information about how to start the Intent;
     * @param startId a unique integer id that is internally bound to this start request;
     * @return Service State constant.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        //Stop the service if Bluetooth is turned off.
        if(!bluetoothAdapter.isEnabled){
            // Returning START_NOT_STICKY keeps the system from recreating the service while
            // Bluetooth stays off.
            stopSelf()
            return Service.START_NOT_STICKY
        }

        //Because the intent can become null by the system, this can be problematic;
        // we need a base case to always allow the service to start:
        val passedOrgId = intent?.getStringExtra("BluetoothDeviceService#OrgId")
        // The org id is kept only when the extra can be unwrapped; otherwise the earlier org id,
        // or an empty one, is used.
        StringUtils.unwrap(passedOrgId)?.let { orgId = it }
        // The notification is built once and reused on later start commands.
        notification = notification ?: NotificationUtil.buildBluetoothNotification(this, orgId)

        // Must run on every start command so the service is shown as a foreground service.
        startForegroundNotification(notification!!)

        //Connect linked bonded devices on start. After this, the broadcast receiver takes care of state changes.
        connectBondedDevices()

        // START_STICKY asks the system to restart the service, which may pass a null intent; the
        // null check above covers that case.
        return Service.START_STICKY
    }

    private val broadcastReceiver = object: BroadcastReceiver() {

        // Handles Bluetooth being turned off, a linked device disconnecting and the organization being unlinked.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            when (intent.action) {
                // Only STATE_OFF leads to any action; other state changes are ignored.
                BluetoothAdapter.ACTION_STATE_CHANGED -> handleBluetoothOff(context, intent)
                "LinkedBluetoothDeviceDisconnected" -> reconnectLinkedDevice(intent)
                "BluetoothOrgUnlinked" -> stopSelf()
            }
        }
    }

    private fun handleBluetoothOff(context: Context?, intent: Intent) {
        //Stop the service once Bluetooth has been turned off.
        if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
            // The error notification is shown only when a context is passed in, but the service is
            // stopped either way.
            context?.let{
                //Prompt the user as to why they are no longer receiving health data:
                NotificationUtil.showApplicationError(
                    it,
                    NotificationUtil.ensureHealthDataChannel(it),
                    it.getString(R.string.wp_bluetooth_powered_off_notification),
                    orgId)
            }
            this.stopSelf()
        }
    }

    /**
     * Gets bonded devices.
     */
    private fun getBondedDevices(): Set<BluetoothDevice> {
        val bluetoothAdapter = this.bluetoothAdapter
        if (!bluetoothAdapter.isEnabled) {
            return emptySet()
        }

        // Reading bonded devices can throw SecurityException when permission is missing; an empty
        // set is returned then.
        return try {
            bluetoothAdapter.bondedDevices
        }catch(ex: SecurityException){
            emptySet()
        }
    }

    /**
     * Attempts to reconnect to a given bluetooth device that exists within the linked organization map.
     * @param intent that contains the device address that we are looking to reconnect.
     */
    private fun reconnectLinkedDevice(intent: Intent) {
        val devices = getBondedDevices()
        // With no linked organization map, nothing is reconnected.
        LinkedOrganizationStorage.getMap()?.let { map ->
            val deviceAddress = intent.getStringExtra("BluetoothDeviceService#DeviceAddress")

            if (deviceAddress != null) {
                // Only a bonded device whose address is also in the linked map is reconnected.
                devices.firstOrNull { it.address == deviceAddress }?.let { device ->
                    if (map.hasDeviceWithAddress(device.address)) {
                        BluetoothDeviceManager.createPendingConnection(device, this)
                    }
                }
            }
        }
    }

    /**
     * Start the foreground notification. Needed to alert the user to the service and gives it the priority.
     *
     * @param notification the notification shown while the service runs in the foreground.
     */
    private fun startForegroundNotification(notification: Notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q on, the connected-device foreground service type is passed along with
            // the notification.
            startForeground(52025, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE)
            return
        }
        startForeground(52025, notification)
    }

    /**
     * Checks bonded devices to see if they exist in user-configured devices map.
     * If bonded device exists in the user-configured devices, the connection is attempted.
     */
    private fun connectBondedDevices() {
        val devices = getBondedDevices()
        LinkedOrganizationStorage.getMap()
            ?.apply {
                devices.forEach { device ->
                    if(this.hasDeviceWithAddress(device.address))
                        // The service instance is passed explicitly, since this inside apply
                        // refers to the map.
                        BluetoothDeviceManager.createPendingConnection(device, this@BluetoothDeviceService)
                }
            }
    }
}

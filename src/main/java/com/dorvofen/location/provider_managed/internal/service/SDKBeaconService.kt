/*
 * Ranges beacons through the AltBeacon BeaconManager. Each start command replaces the ranged
 * regions with one region per uuid in the intent. The manager is set up once, with the iBeacon
 * parser and the shared range notifier, and then reused. Every ranging callback is turned into
 * Beacon objects and sent in a BeaconReceived extra. The service's state is the manager and the
 * list of active regions, which stopRanging empties.
 */
package com.dorvofen.location.provider_managed.internal.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dorvofen.location.provider_managed.internal.transform.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region

/**
 * Ranges the iBeacons of the uuids it is started with and sends each ranging result as a local
 * "beacons_received" broadcast; when it is destroyed it sends "stopped", so the initializer can start
 * it again.
 */
class SDKBeaconService : Service() {

    /**
     * Null until the first start command, then kept for the life of the service.
     */
    private var beaconManager: BeaconManager? = null
    private val regions = ArrayList<Region>()

    private val rangeNotifier = RangeNotifier { beacons, _ ->
        val collection = beacons?.map { Beacon(it) } ?: emptyList()
        Intent(ACTION_BEACONS_RECEIVED).run {
            putExtra(EXTRA_BEACONS, BeaconReceived(collection))
            LocalBroadcastManager.getInstance(this@SDKBeaconService).sendBroadcast(this)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as on a sticky restart, or a missing extra gives an empty list, so
        // ranging stops and nothing new starts.
        val uuids = intent?.getStringArrayListExtra(EXTRA_UUIDS) ?: arrayListOf()
        val manager = beaconManager ?: BeaconManager.getInstanceForApplication(applicationContext).also {
            // Parser and notifier are added only on this first setup, so repeated start commands
            // don't stack duplicates on the application-wide manager.
            it.beaconParsers.add(BeaconParser().setBeaconLayout(IBEACON_LAYOUT))
            it.addRangeNotifier(rangeNotifier)
            beaconManager = it
        }
        // The previous command's regions stop first, so the new uuid list replaces the old one
        // instead of adding to it.
        stopRanging()
        for (uuid in uuids) {
            try {
                // The uuid also serves as the region's unique id, and major and minor are null so
                // any beacon with that uuid matches; for example, two uuids give two regions.
                val region = Region(uuid, Identifier.parse(uuid), null, null)
                regions.add(region)
                manager.startRangingBeacons(region)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "Cannot range invalid uuid $uuid")
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, and the
        // recreated service gets a null intent.
        return START_STICKY
    }

    private fun stopRanging() {
        regions.forEach { beaconManager?.stopRangingBeacons(it) }
        regions.clear()
    }

    override fun onDestroy() {
        stopRanging()
        // Detached from the manager so this instance sends no further results after destroy.
        beaconManager?.removeRangeNotifier(rangeNotifier)
        // Sent only after ranging has stopped and the notifier has been removed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(ACTION_STOPPED))
        super.onDestroy()
    }

    companion object {
        private val TAG = SDKBeaconService::class.java.simpleName
        private const val IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"
        private const val EXTRA_UUIDS = "com.dorvofen.location.provider_managed.extra.uuids"
        private const val EXTRA_BEACONS = "com.dorvofen.location.provider_managed.extra.beacons"
        private const val ACTION_BEACONS_RECEIVED = "com.dorvofen.location.provider_managed.action.beacons_received"
        private const val ACTION_STOPPED = "com.dorvofen.location.provider_managed.action.stopped"
    }
}

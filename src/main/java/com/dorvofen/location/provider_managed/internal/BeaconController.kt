/*
 * Receives local beacon broadcasts, keeps the readings whose transformed UUID is in the allowed
 * set, and hands them to the listener as a batch of BeaconReading. start registers it with the
 * LocalBroadcastManager for the beacons-received action and stop unregisters it, so readings reach
 * the listener only between those calls.
 */
package com.dorvofen.location.provider_managed.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dorvofen.azul.wrapper.BeaconReading
import com.dorvofen.location.provider_managed.internal.service.BeaconReceived
import com.dorvofen.location.provider_managed.internal.transform.Beacon
import com.dorvofen.location.provider_managed.internal.transform.BitTransform

class BeaconController(private val uuids: MutableSet<String>,
                       private val listener: LocateListener,
                       private val broadcastMgr: LocalBroadcastManager,
                       majorBitLength: Int) : BroadcastReceiver() {

  private val bitTransform = BitTransform(majorBitLength)

  override fun onReceive(context: Context?, intent: Intent?) {
    if (intent?.action == "com.dorvofen.location.provider_managed.action.beacons_received") {
      val event: BeaconReceived? = intent.getParcelableExtra("com.dorvofen.location.provider_managed.extra.beacons")
      // A missing extra or a null collection is treated as an empty batch, which leads to no
      // callback.
      var beacons: List<Beacon>? = event?.collection

      beacons = beacons ?: ArrayList()

      if (beacons.isNotEmpty()) {
        val modeledBeacons = ArrayList<BeaconReading>()
        for (beacon in beacons) {
          // Matching uses the UUID after the bit transform built from majorBitLength. The reading
          // takes the transformed major, minor and rssi, with the ids turned into strings.
          val filteredUuid: Beacon = beacon.apply(bitTransform)
          val upperCaseUuid = filteredUuid.uuid
          if (uuids.contains(upperCaseUuid)) {
            modeledBeacons.add(BeaconReading(upperCaseUuid, filteredUuid.majorId.toString(), filteredUuid.minorId.toString(), filteredUuid.rssi))
          }
        }

        // The listener is not called when no beacon matched, so it never receives an empty list.
        if (modeledBeacons.isNotEmpty()) {
          listener.onBeaconsReceived(modeledBeacons)
        }
      }
    }
  }

  internal fun start() {
    val filter = IntentFilter()
    filter.addAction("com.dorvofen.location.provider_managed.action.beacons_received")
    broadcastMgr.registerReceiver(this, filter)
  }

  internal fun stop() {
    broadcastMgr.unregisterReceiver(this)
  }

}

/*
 * Runs the beacon scanning service and the BeaconController as a pair. initialize registers for
 * the service's stopped broadcast, starts the controller, and starts SDKBeaconService with the
 * allowed UUIDs. When the service reports it stopped, the pair is torn down and started again;
 * cleanUp stops all of it.
 */
package com.dorvofen.location.provider_managed.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dorvofen.location.provider_managed.internal.service.SDKBeaconService

class BeaconInitializer(private val context: Context, private val uuids: MutableSet<String>, private val listener: LocateListener, majorBitLength: Int) : BroadcastReceiver() {

  private val broadcastMgr = LocalBroadcastManager.getInstance(context)
  private val beaconController = BeaconController(uuids, listener, broadcastMgr, majorBitLength)

  fun cleanUp() {
    val intent = Intent(context, SDKBeaconService::class.java)
    broadcastMgr.unregisterReceiver(this)
    beaconController.stop()
    context.stopService(intent)
  }

  fun initialize() {
    val filter = IntentFilter()
    filter.addAction("com.dorvofen.location.provider_managed.action.stopped")
    broadcastMgr.registerReceiver(this, filter)

    // The UUID set is copied into an ArrayList because the intent extra takes a string ArrayList.
    val list = ArrayList<String>()
    //Start service
    for (uuid in uuids) {
      list.add(uuid)
    }
    val intent = Intent(context, SDKBeaconService::class.java)
    intent.putStringArrayListExtra("com.dorvofen.location.provider_managed.extra.uuids", list)

    // The controller is registered before the service starts, so it is already listening when the
    // service sends its first beacon broadcasts.
    beaconController.start()

    context.startService(intent)
  }

  override fun onReceive(context: Context?, intent: Intent?) {
    if (intent?.action == "com.dorvofen.location.provider_managed.action.stopped") {
      // Both receivers are unregistered first so that initialize does not register them a second
      // time.
      broadcastMgr.unregisterReceiver(this)
      beaconController.stop()
      initialize()
    }
  }

  companion object {
    val TAG: String = BeaconInitializer::class.java.simpleName
  }
}

/*
 * Bridges the positioning algorithm's callbacks to the app. onBluedotPositionUpdate is the only
 * callback that reaches the PwLocationListener, as a Location built fresh on each call. The
 * per-provider updates (CMX, GPS, Mist, colour dot, raw estimate) go out through
 * broadcastDebugInfo as LocationDebugInfo extras, and the compass bearing goes out as a broadcast
 * of its own. Floor changes, edge positions and Prism dots are only logged. All broadcasts use one
 * LocalBroadcastManager, so they stay inside this process.
 */
package com.dorvofen.location.provider_managed

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dorvofen.azul.wrapper.AzulAlgorithmListener
import com.dorvofen.azul.wrapper.BeaconSpec
import com.dorvofen.azul.wrapper.Edge
import com.dorvofen.azul.wrapper.EstimatedEdgePosition
import com.dorvofen.azul.wrapper.PrismDebugDot
import com.dorvofen.location_core.CompassDebugInfo
import com.dorvofen.location_core.LocationDebugInfo
import com.dorvofen.location_core.PwLocationListener
import com.dorvofen.location_core.PwLocationProvider
import com.google.android.gms.maps.model.LatLng

/**
 * Turns the algorithm's callbacks into what the app sees: the Blue Dot position goes to the
 * location listener as a [Location] carrying its floor id and provider in the extras, and the
 * per-provider positions and compass go out as local debug broadcasts.
 */
internal class AzulAlgoListener(context: Context,
                                private val locationListener: PwLocationListener) : AzulAlgorithmListener {
    /**
     * Obtained once from the given context and reused by every broadcast below.
     */
    private val broadcastMgr = LocalBroadcastManager.getInstance(context)

    private fun broadcastDebugInfo(provider: String, lat: Double, lon: Double, floorId: Long) {
        Intent().run {
            putExtra("debug_info", LocationDebugInfo(provider, lat, lon, floorId))
            // Receivers match on this action and read the LocationDebugInfo from the debug_info
            // extra; a floor id of -1 marks updates that carry no floor.
            action = "pw_debug_location_info_received"
            broadcastMgr.sendBroadcast(this)
        }
    }

    override fun onSendLogString(message: String?) {
        // A null message is logged as an empty line rather than dropped.
        Log.d(TAG, message ?: "")
    }

    override fun onCompassUpdate(bearing: Double) {
        Intent().run {
            putExtra("compass_debug_info", CompassDebugInfo(bearing))
            action = "pw_compass_debug_info_received"
            broadcastMgr.sendBroadcast(this)
        }
    }

    override fun onFloorChanged(newFloorID: Long, relevantBeacons: Array<out BeaconSpec>?, edges: Array<out Edge>?) {
        // Only logged, and the beacon and edge arrays are ignored; the delivered Location takes
        // its floor from onBluedotPositionUpdate instead.
        Log.d(TAG, "Floor changed to $newFloorID")
    }

    override fun onCMXAlgoPositionUpdate(lat: Double, lon: Double, radius: Double, floorID: Long) {
        // The radius is not forwarded, so debug receivers get only the position and the floor.
        broadcastDebugInfo(LocationDebugInfo.PROVIDER_CMX, lat, lon, floorID)
    }

    override fun onGPSAlgoPositionUpdate(lat: Double, lon: Double, radius: Double, floorID: Long) {
        broadcastDebugInfo(LocationDebugInfo.PROVIDER_GPS, lat, lon, floorID)
    }

    override fun onMistAlgoPositionUpdate(lat: Double, lon: Double, floorID: Long) {
        broadcastDebugInfo(LocationDebugInfo.PROVIDER_VBLE, lat, lon, floorID)
    }

    override fun onColorDotPositionUpdate(lat: Double, lon: Double, accuracy: Double, timestamp: Long,
                                          r: Int, g: Int, b: Int, alpha: Int, name: String?) {
        // The dot's name, when present, becomes the provider label, otherwise PROVIDER_RAW is
        // used. Colour, accuracy and timestamp are dropped, and the floor is sent as -1.
        broadcastDebugInfo(name ?: LocationDebugInfo.PROVIDER_RAW, lat, lon, -1)
    }

    /**
     * The accuracy of the delivered location is the corrected tolerance (the confidence radius).
     */
    override fun onBluedotPositionUpdate(correctedPosition: LatLng, correctedOrientation: Float,
                                         correctedTolerance: Float, correctedFloor: Long) {
        // The same managed provider string names the Location and goes into its extras, so
        // listeners that read either one see the same value.
        val location = Location(PwLocationProvider.LOCATION_PROVIDER_MANAGED).apply {
            latitude = correctedPosition.latitude
            longitude = correctedPosition.longitude
            accuracy = correctedTolerance
            // Timestamped on arrival with the wall clock, not with any time from the algorithm.
            time = System.currentTimeMillis()
            extras = Bundle().apply {
                putLong(PwLocationProvider.LOCATION_EXTRAS_KEY_FLOOR_ID, correctedFloor)
                putString(PwLocationProvider.LOCATION_EXTRAS_KEY_PROVIDER, PwLocationProvider.LOCATION_PROVIDER_MANAGED)
            }
        }
        // No thread switch happens here; the listener runs on whatever thread the algorithm calls
        // back on.
        locationListener.onLocationChanged(location)
    }

    override fun onRawEstimatePositionUpdate(position: LatLng) {
        // Sent under PROVIDER_RAW with floor -1, the same label that unnamed colour dots get, so
        // receivers cannot tell the two apart by provider.
        broadcastDebugInfo(LocationDebugInfo.PROVIDER_RAW, position.latitude, position.longitude, -1)
    }

    override fun onEstimatedEdgePositionsUpdate(edgePositions: List<EstimatedEdgePosition>?) {
        // Only the count is logged, and a null list logs 0.
        Log.d(TAG, "Estimated edge positions: ${edgePositions?.size ?: 0}")
    }

    override fun onPrismDebugRedDotPositionsUpdate(prismDebugDots: Array<out PrismDebugDot>?) {
        Log.d(TAG, "Prism debug dots: ${prismDebugDots?.size ?: 0}")
    }

    companion object {
        /**
         * Log tag taken from the class's simple name.
         */
        private val TAG = AzulAlgoListener::class.java.simpleName
    }
}

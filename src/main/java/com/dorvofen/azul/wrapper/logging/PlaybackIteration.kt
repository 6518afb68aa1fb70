/*
 * Holds one step of playback output (position, algorithm iteration, timestamp, floor and
 * latitude/longitude), plus a guide-path point that is set separately, and turns the floor and
 * both points into JSON.
 */
package com.dorvofen.azul.wrapper.logging

import org.json.JSONException
import org.json.JSONObject

class PlaybackIteration {

    var position = 0
    var algoIteration = 0
    var timestamp = 0.0
    var floorId: Long = 0
    var lat = 0.0
    var lon = 0.0

    var guidePathLat = 0.0
    var guidePathLon = 0.0

    var logRecords: Array<LogRecord>? = null

    var timestampStr: String? = null

    constructor(position: Int, algoIteration: Int, timestamp: Double, timestampStr: String?, floorId: Long, lat: Double, lon: Double) {
        this.position = position
        this.algoIteration = algoIteration
        this.timestamp = timestamp
        this.timestampStr = timestampStr
        this.floorId = floorId
        this.lat = lat
        this.lon = lon
    }

    /**
     * Only the position is set here: timestamp, floor and coordinates stay at zero, and
     * timestampStr stays null, so toString prints "Timestamp: null".
     */
    constructor(position: Int) {
        this.position = position
    }

    fun setGuidePathLocation(lat: Double, lon: Double) {
        guidePathLat = lat
        guidePathLon = lon
    }

    /**
     * Only the floor and the two points are written. The guide path reads 0.0/0.0 until
     * setGuidePathLocation is called. JSONException comes from put when a value is NaN or
     * infinite.
     */
    @Throws(JSONException::class)
    fun toJson() : JSONObject {
        val json = JSONObject()
        json.put("floorId", floorId)
        val locationObject = JSONObject()
        locationObject.put("latitude", lat)
        locationObject.put("longitude", lon)
        json.put("location", locationObject)
        val guidePathObject = JSONObject()
        guidePathObject.put("latitude", guidePathLat)
        guidePathObject.put("longitude", guidePathLon)
        json.put("guide_path", guidePathObject)
        return json
    }

    override fun toString(): String {
        return "Iter: " + position + " Timestamp: " + timestampStr + " FloorId: " + floorId + " Lat: " + lat + " Lon: " + lon
    }
}

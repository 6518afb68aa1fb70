package com.dorvofen.azul.wrapper.logging

import com.dorvofen.azul.wrapper.AzulWrapper

/**
 * Every call is a no-op while the wrapper is null. This includes the default construction, and no
 * error or callback is raised.
 */
class LoggingManager (var wrapper: AzulWrapper? = null) {

    /**
     * Starts playback of the given log file
     * @param logFileContent
     * @param maxIterations
     * @param playbackListener
     */
    fun startPlayback (logFileContent: String, maxIterations: Int, playbackListener: PlaybackListener) {
        // If the wrapper is null, the playback listener is never notified.
        wrapper?.startPlayback(logFileContent, maxIterations, playbackListener)
    }

    /**
     * Starts recording a log file, which can then be played back later
     * @param venuename
     * @param buildingId
     * @param startingFloorId
     * @param platform
     * @param deviceName
     * @param deviceType
     * @param deviceOS
     * @param notes
     */
    fun startRecording (venuename: String,
					buildingId: Long,
					startingFloorId: Long,
					platform: String,
					deviceName: String,
					deviceType: String,
					deviceOS: String,
					notes: String) {
        wrapper?.startRecording(venuename, buildingId, startingFloorId, platform, deviceName, deviceType, deviceOS, notes)
    }

    /**
     * Stops playback
     */
    fun stopPlayback () {
        wrapper?.stopPlayback()
    }

    /**
     * Stops recording the log file
     * @param stopRecordingCallback
     */
    fun stopRecording (stopRecordingCallback: StopRecordingCallback) {
        // If the wrapper is null, the callback is never invoked. Callers waiting on it would wait
        // forever.
        wrapper?.stopRecording(stopRecordingCallback)
    }
}

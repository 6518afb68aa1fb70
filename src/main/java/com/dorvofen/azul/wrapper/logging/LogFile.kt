package com.dorvofen.azul.wrapper.logging

/**
 * Metadata for a recorded log file. The records and the playback iterations start as null and are
 * filled in after construction.
 */
class LogFile 
(
	/**
     * The filename of the log file
     */
    var filename: String,

    /**
     * The timestamp (seconds since 1970) at which the log file was created
     */
    var createdTimeStamp: Double,

	/**
     * Blue Dot invented version number for this log file
     */
    var logFileVersion: Int,

	/**
     * The name of the venue loaded when the log file was recorded
     */
    var venueName: String,

	/**
     * The ID of the building under which the log file was recorded
     */
    var buildingId: Long,

	/**
     * The floor ID of the floor that the user was on when the log file was
     * recorded
     */
    var startingFloorId: Long,

	/**
     * The platform of the device that was used to record the log file
     */
    var platform: String,

	/**
     * The name of the device that was used to record the log file
     */
    var deviceName: String,

	/**
     * The type of device (phone or tablet) that was used to record the log
     * file
     */
    var deviceType: String,

	/**
     * The version of the operating system that was used to record the log file
     */
    var deviceOS: String,

	/**
     * Any user-entered notes describing the log file
     */
    var notes: String
) {

    /**
     * The records contained in the log file
     */
    var logRecords: Array<LogRecord>? = null
    /**
     * The playback iterations contained in the log file
     */
    var playbackIterations: Array<PlaybackIteration>? = null
}

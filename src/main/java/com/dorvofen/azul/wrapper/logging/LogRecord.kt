package com.dorvofen.azul.wrapper.logging

/**
 * This links a timestamp to a position in the log file's lines. Playback uses it to locate the raw
 * input for a given time.
 */
class LogRecord
(
	/**
     * The timestamp of this log record
     */
    var timeStamp: Double,

	/**
     * The index in the list of log file lines pertaining to this log record
     */
    var lineIndex: Int
)

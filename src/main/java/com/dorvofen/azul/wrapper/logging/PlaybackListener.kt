package com.dorvofen.azul.wrapper.logging

/**
 * These callbacks report the progress of one playback started through LoggingManager.
 */
interface PlaybackListener {
    /**
     * Called when the log file has been finished parsing
     * @param logFile
     */
    fun onLogFileParsed(logFile: LogFile)

    /**
     * Called when an error has been encountered during playback
     * @param message
     */
    fun onPlaybackError(message: String?)

    /**
     * Called when playback has finished
     */
    fun onPlaybackFinished()

    /**
     * Called when a playback iteration has completed
     * @param iterationIndex
     */
    fun onPlaybackIterationComplete(iterationIndex: Int)
}

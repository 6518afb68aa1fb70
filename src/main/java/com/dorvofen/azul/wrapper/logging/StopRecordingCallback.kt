package com.dorvofen.azul.wrapper.logging

/**
 * Callback that will be returned when the logging manager has completed stopping the recording of the log file
 */
interface StopRecordingCallback {

    /**
     * Called with the completed log file contents
     * @param logFileContent
     */
    fun onRecordingStopped(logFileContent: String)
}

package com.brivitra.patientengagement.core.mychartweb;

/**
 * Told when the queue of web session jobs has finished.
 */
public interface IWebSessionEventListener {
    /**
     * @param isReady true when a web session is set up for the current context
     */
    void onWebSessionReady(boolean isReady);
}

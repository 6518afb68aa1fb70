package com.brivitra.patientengagement.workflowstep.fragments

/**
 * Receives the taps of a [TappableWidgetCard]; the result is what the card's performClick reports.
 */
internal interface TapHandler {
    fun onTap(): Boolean
}

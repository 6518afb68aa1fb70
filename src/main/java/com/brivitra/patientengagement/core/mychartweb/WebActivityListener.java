/*
 * Declares one callback, onActivity, with no arguments and no result.
 */
package com.brivitra.patientengagement.core.mychartweb;

public interface WebActivityListener {
    void onActivity();
}

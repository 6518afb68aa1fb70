/*
 * Callbacks for an extensibility action: request start and completion, an in-app launch by
 * navigation key and arguments, and launch failure.
 */
package com.brivitra.patientengagement.core.extensibility.interfaces;

import java.util.ArrayList;

public interface IOnExtensibilityActionListener {
    void onExtensibilityWebServiceStarted();
    void onExtensibilityWebServiceComplete();
    void performInternalLaunch(String navigationKey, ArrayList<String> navigationArgs);
    void onLaunchFailure();
}

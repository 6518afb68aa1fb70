/*
 * Names the host application, as returned by IApplicationComponentAPI.getApplicationType.
 */
package com.brivitra.patientengagement.core.component;

public enum ApplicationType {
    MyChart,
    Bedside,
}

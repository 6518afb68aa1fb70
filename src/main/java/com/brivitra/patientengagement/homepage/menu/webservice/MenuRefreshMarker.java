/*
 * An empty final class with no fields, methods or behavior of its own.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

public final class MenuRefreshMarker {

}

/*
 * Holder class for web service helpers; it declares no members.
 */
package com.brivitra.patientengagement.core.webservice;

public final class WebServiceUtils {
}

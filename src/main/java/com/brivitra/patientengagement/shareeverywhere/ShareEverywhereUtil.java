/*
 * Declares a final class with no fields, methods or behavior.
 */
package com.brivitra.patientengagement.shareeverywhere;

public final class ShareEverywhereUtil {

}

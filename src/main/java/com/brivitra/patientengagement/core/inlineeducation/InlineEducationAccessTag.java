/*
 * Empty final class; InlineEducationWebServiceAPIImpl's public constructor accepts an instance and
 * ignores it.
 */
package com.brivitra.patientengagement.core.inlineeducation;

public final class InlineEducationAccessTag {
}

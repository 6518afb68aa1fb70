/*
 * Pulls parse events one at a time; nextEvent may return null.
 */
package com.brivitra.patientengagement.svgrasterizer;

import org.jetbrains.annotations.Nullable;

public interface ISVGXMLParser {

    @Nullable SVGEvent nextEvent();
}

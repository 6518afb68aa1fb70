/*
 * Declares a source that returns the device's locales as a non-null list of PELocale values.
 */
package com.brivitra.patientengagement.core.locales;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DeviceLocaleSourceReader {
    @NotNull
    List<PELocale> readLocales();
}

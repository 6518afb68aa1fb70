/*
 * Declares a source that reads the server-supplied locales and a default locale, both through an
 * Android Context and both non-null.
 */
package com.brivitra.patientengagement.core.locales;

import android.content.Context;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ServerLocaleSourceReader {
    @NotNull
    List<PELocale> readLocales(@NotNull Context context);

    @NotNull
    PELocale readDefaultLocale(@NotNull Context context);
}

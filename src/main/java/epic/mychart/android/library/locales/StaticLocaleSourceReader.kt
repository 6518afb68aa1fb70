package epic.mychart.android.library.locales

import android.content.Context
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.locales.ServerLocaleSourceReader

/**
 * Implementation of the [ServerLocaleSourceReader] interface
 * that can be used when the locale settings are predetermined.
 */
class StaticLocaleSourceReader(private val defaultLocale: PELocale, private val allowedLocales: List<PELocale>) : ServerLocaleSourceReader {
    /**
     * Returns the given list as is, with no checks for emptiness or duplicates.
     */
    override fun readLocales(context: Context): List<PELocale> = allowedLocales

    /**
     * The default is not checked against the allowed list.
     */
    override fun readDefaultLocale(context: Context): PELocale = defaultLocale
}

/*
 * Tests characters and strings for ASCII letters, digits and hex digits, parses hex text, and
 * places a string into a formatted string resource, optionally using the resources for a given
 * PELocale.
 */
package com.brivitra.patientengagement.core.extensions

import android.content.Context

import androidx.annotation.StringRes

import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.utilities.LocaleUtil

/**
 * Only ASCII ranges count, so accented letters and non-Latin digits return false.
 */
internal fun Char.isAlphanumeric(): Boolean {
    return this in '0'..'9' ||
        this in 'a'..'z' ||
        this in 'A'..'Z'
}

internal fun Char.isHexDigit(): Boolean {
    return this in '0'..'9' ||
        this in 'a'..'f' ||
        this in 'A'..'F'
}

internal fun String.isAlphanumeric(): Boolean {
    return length > 0 && all {
        it.isAlphanumeric()
    }
}

/**
 * An empty string or a bare "0x" passes, because all() is true when there are no characters; an
 * uppercase "0X" prefix is not dropped.
 */
internal fun String.isHexString(): Boolean {
    val stringToTest = droppingHexPrefix()
    return stringToTest.all {
        it.isHexDigit()
    }
}

/**
 * The prefix is not stripped here, so "0x1F" gives null while "1F" gives 31.
 */
internal fun String.hexToDecimal(): Int? {
    return toIntOrNull(16)
}

internal fun String.droppingHexPrefix(): String {
    return if (startsWith("0x")) {
        drop(2)
    } else {
        this
    }
}

internal fun String.prepending(aString: String): String {
    return "$aString$this"
}

/**
 * Uses the context's own resources when no locale is given or the localized lookup returns null;
 * the receiver fills the resource's format argument.
 */
internal fun String.labeledWith(context: Context, @StringRes stringID: Int, locale: PELocale? = null): String {
    val resources = if (locale != null) {
        LocaleUtil.getLocalizedResources(context, locale)
    } else { null } ?: context.resources
    return resources.getString(stringID, this)
}

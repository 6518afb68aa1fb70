package edu.alrizo.alrizo.extension

import android.content.Context
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * The string resource filled with its arguments; an argument that is itself a
 * VarArgResourceString is formatted first.
 */
fun VarArgResourceString.format(context: Context): String {
    val args = strings.map { if (it is VarArgResourceString) it.format(context) else it }.toTypedArray()
    return context.getString(stringId, *args)
}

/**
 * The formatted text, or null without a string.
 */
fun VarArgResourceString?.formatted(context: Context): String? = this?.format(context)

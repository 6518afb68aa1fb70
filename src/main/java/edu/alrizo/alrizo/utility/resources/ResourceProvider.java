/*
 * Abstraction for looking up a string by its Android string resource id.
 */
package edu.alrizo.alrizo.utility.resources;

import androidx.annotation.StringRes;

import org.jetbrains.annotations.NotNull;

public interface ResourceProvider {
    @NotNull
    String getString(@StringRes int resourceId);
}

/*
 * Looks up string resources by id through the injected Android Context.
 */
package edu.alrizo.alrizo.utility.resources

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.runtime.internal.StabilityInferred
import javax.inject.Inject

@StabilityInferred(parameters = 0)
class ResourceProviderImpl @Inject constructor(
    private val context: Context,
) : ResourceProvider {

    override fun getString(@StringRes id: Int): String {
        // An id with no matching resource makes Android throw Resources.NotFoundException.
        return context.getString(id)
    }
}

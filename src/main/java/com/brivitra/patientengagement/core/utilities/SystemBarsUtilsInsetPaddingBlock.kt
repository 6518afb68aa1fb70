package com.brivitra.patientengagement.core.utilities

import android.view.View
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that computes the custom window inset padding for the given sides and hands it to [updatePadding].
 */
internal class SystemBarsUtilsInsetPaddingBlock(
    private val updatePadding: (PaddingValues) -> Unit,
    private val view: View,
    private val density: Density,
    private val left: Boolean,
    private val top: Boolean,
    private val right: Boolean,
    private val bottom: Boolean
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is not used; the padding is worked out once for each invocation and passed
     * straight to updatePadding.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        updatePadding(
            SystemBarsUtils.getCustomWindowInsetPadding(
                view,
                density,
                left,
                top,
                right,
                bottom
            )
        )
    }
}

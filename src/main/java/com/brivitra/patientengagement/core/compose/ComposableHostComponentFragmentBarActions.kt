/*
 * Supplies the trailing actions of a top bar as a composable over RowScope. It shows an optional
 * close button, which finishes the host fragment's activity, and then always shows the shared bar
 * menu.
 */
package com.brivitra.patientengagement.core.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brivitra.patientengagement.core.compose.bar.menu.CoreBarMenu
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton

internal class ComposableHostComponentFragmentBarActions(private val fragment: ComposableHostComponentFragment) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        if (fragment.shouldShowCloseButton()) {
            // Keyed on the fragment so recompositions reuse one callback. If the fragment has no
            // activity, ?. skips finish and the tap does nothing.
            val onClose: () -> Unit = remember(fragment) {
                {
                    fragment.activity?.finish()
                }
            }
            CoreCloseIconButton(onClose)
        }
        CoreBarMenu()
    }
}

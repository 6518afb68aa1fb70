/*
 * Holds ready-made bar action slots as composable RowScope lambdas. Each emits a close icon button
 * given an empty lambda, and some also add a bar menu.
 */
package com.brivitra.patientengagement.core.compose.bar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.bar.menu.CoreBarMenu
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton

@Suppress("FunctionName")
internal object ComposableSingletons {
    /**
     * As object properties, each lambda is built once and shared by every caller.
     */
    val lambda1: @Composable RowScope.() -> Unit = {
        CoreCloseIconButton({})
        CoreBarMenu()
    }
    /**
     * Lambdas 2, 3, 4 and 6 are identical and emit only the close button.
     */
    val lambda2: @Composable RowScope.() -> Unit = { CoreCloseIconButton({}) }
    val lambda3: @Composable RowScope.() -> Unit = { CoreCloseIconButton({}) }
    val lambda4: @Composable RowScope.() -> Unit = { CoreCloseIconButton({}) }
    val lambda5: @Composable RowScope.() -> Unit = {
        CoreCloseIconButton({})
        CoreBarMenu()
    }
    val lambda6: @Composable RowScope.() -> Unit = { CoreCloseIconButton({}) }
    val lambda7: @Composable RowScope.() -> Unit = {
        CoreCloseIconButton({})
        CoreBarMenu()
    }
}

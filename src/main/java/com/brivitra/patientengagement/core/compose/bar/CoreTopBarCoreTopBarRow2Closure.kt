/*
 * Renders the second row of the top bar as a composable lambda that receives a RowScope. The
 * constructor captures the insets, modifier, title, person and theme, and each invoke reads them
 * to lay out a padded row holding a full-size box with the title and user photo.
 */
package com.brivitra.patientengagement.core.compose.bar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.view.WindowInsetsCompat

import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils.addEdgeToEdgePadding

/**
 * The possible content in row2 of the top bar
 */
internal class CoreTopBarCoreTopBarRow2Closure(private val customWindowInsets: WindowInsetsCompat?,
                                               private val modifier: Modifier,
                                               private val title: String?,
                                               private val forcePerson: IPEPerson?,
                                               private val theme: IPETheme): @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The row starts from a fresh Modifier, so the caller's modifier reaches only the inner
        // box and the title, not this inset padding.
        val rootRowModifier =
            Modifier.addEdgeToEdgePadding(customWindowInsets, true, false, true, false)
        Row(
            rootRowModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {

                // Center alignment overrides the box's TopStart default for the title, which also
                // receives the same caller modifier as the box.
                TitleWithUserPhoto(
                    modifier.align(Alignment.Center),
                    title,
                    forcePerson,
                    theme
                )
            }
        }
    }

}

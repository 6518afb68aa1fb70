/*
 * A function object that Compose calls as the content of the pre-login screen. It draws the
 * activity's pager and wraps the drawing in trace events while a trace is running.
 */
package com.brivitra.patientengagement.onboarding

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ContentComposable(private val activity: PreLoginActivity) : (Composer, Int) -> Unit {

        override fun invoke(composer: Composer, changed: Int) {
            // Skip recomposition when nothing changed and the composer allows skipping
            if ((changed and 0xb) != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(-1544763071, changed, -1, "com.brivitra.patientengagement.onboarding.PreLoginActivity.onCreate.<anonymous>.<anonymous> (PreLoginActivity.kt:97)")
                }
                activity.preLoginPager(composer, 8)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // When skipping, the composer jumps to the end of this group, and the pager is not
                // drawn again on this pass.
                composer.skipToGroupEnd()
            }
        }
    }

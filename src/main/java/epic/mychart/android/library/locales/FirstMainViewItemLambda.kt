/*
 * Renders the picker's header as one list item. It hands the stored fragment and state to
 * showHeaderView, inside Compose's skip check and optional tracing.
 */
package epic.mychart.android.library.locales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.Unit
import kotlin.jvm.functions.Function3

internal class FirstMainViewItemLambda(private val fragment: LanguagePickerFragment, private val state: LanguagePickerState) :
    Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // When the change flags show no new input and the composer allows skipping, the earlier
        // output is kept and showHeaderView does not run again.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Tracing wraps only the header call and is recorded just while a trace is running.
        if (isTraceInProgress()) {
            traceEventStart(
                -1502070524,
                changed,
                -1,
                "epic.mychart.android.library.locales.LanguagePickerFragment.MainView.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LanguagePickerFragment.kt:112)",
            )
        }
        fragment.showHeaderView(state, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

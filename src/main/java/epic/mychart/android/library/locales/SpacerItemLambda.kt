/*
 * Supplies a list item that is only a blank spacer 50 dp tall. A single object is enough because
 * it holds no state, and LanguagePickerSingletons wraps it under the same key its trace event
 * uses.
 */
package epic.mychart.android.library.locales

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.Unit
import kotlin.jvm.functions.Function3

internal object SpacerItemLambda : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // When the change flags show no new input and the composer allows skipping, the spacer is
        // not emitted again.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Tracing wraps only the Spacer call and is recorded just while a trace is running.
        if (isTraceInProgress()) {
            traceEventStart(
                82093772,
                changed,
                -1,
                "epic.mychart.android.library.locales.ComposableSingletons\$LanguagePickerFragmentKt.lambda-1.<anonymous> (LanguagePickerFragment.kt:116)",
            )
        }
        Spacer(modifier = Modifier.height(50.dp), composer, 6)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

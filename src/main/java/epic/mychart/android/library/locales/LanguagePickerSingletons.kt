/*
 * Keeps one shared composable wrapper around SpacerItemLambda, created with the key its trace
 * event uses, so callers reuse this instance.
 */
package epic.mychart.android.library.locales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.jvm.functions.Function3

internal object LanguagePickerSingletons {
    val spacerLambda: Function3<LazyItemScope, Composer, Int, Any?> = composableLambdaInstance(82093772, false, SpacerItemLambda)
}

/*
 * Content lambda with an empty body: it emits nothing and only opens and closes a trace section,
 * unless recomposition can be skipped. Its single INSTANCE is what the BasicBodyView holder wraps.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class ComposableSingletons$BasicBodyViewKt$1 implements Function2<Composer, Integer, Unit> {
    public static final ComposableSingletons$BasicBodyViewKt$1 INSTANCE = new ComposableSingletons$BasicBodyViewKt$1();

    @Override
    public Unit invoke(Composer $composer, Integer $changed) {
        // The boxed overload only unboxes the flags so the lambda fits Function2; a null Integer
        // would throw on unboxing.
        invoke($composer, $changed.intValue());
        return Unit.INSTANCE;
    }

    @Composable
    public final void invoke(Composer $composer, int $changed) {
        // The body runs unless the low two flag bits equal 2 and the composer is skipping, in
        // which case skipToGroupEnd leaves the group as it was.
        if (($changed & 3) != 2 || !$composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1118392647, $changed, -1, "com.brivitra.patientengagement.core.compose.capturedworkflow.ComposableSingletons$BasicBodyViewKt.lambda-1.<anonymous> (BasicBodyView.kt:23)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        $composer.skipToGroupEnd();
    }
}

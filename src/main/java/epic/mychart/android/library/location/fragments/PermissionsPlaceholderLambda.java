/*
 * Implements a two-argument composable function whose invoke unboxes the composer and change flags
 * and calls renderPlaceholder. When not skipped, that method opens and closes a trace event while
 * tracing is on, but emits no UI between them.
 */
package epic.mychart.android.library.location.fragments;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class PermissionsPlaceholderLambda implements Function2 {

    public static final PermissionsPlaceholderLambda INSTANCE = new PermissionsPlaceholderLambda();

    public PermissionsPlaceholderLambda() {
    }

    public final void renderPlaceholder(Composer composer, int changed) {

        // Skips when the masked bits equal 2 and the composer allows skipping; changed 2 gives 2 &
        // 3 = 2, while 3 or 0 take the other branch.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                        1090400473,
                        changed,
                        -1,
                        "epic.mychart.android.library.location.fragments.ComposableSingletons$AppointmentArrivalPermissionsDisplayFragmentKt.lambda-1.<an" +
                                "onymous> (AppointmentArrivalPermissionsDisplayFragment.kt:80)");
            }

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        }
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        this.renderPlaceholder((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}

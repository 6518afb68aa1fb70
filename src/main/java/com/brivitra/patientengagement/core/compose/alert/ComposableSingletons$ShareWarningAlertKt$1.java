/*
 * Draws the share warning text for the share warning alert as a composable body, formatting the
 * generic file share warning string with the app display name and rendering it with MyChartText,
 * and is kept as one shared instance.
 */
package com.brivitra.patientengagement.core.compose.alert;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.compose.MyChartTextKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class ComposableSingletons$ShareWarningAlertKt$1
implements Function2 {
    public static final ComposableSingletons$ShareWarningAlertKt$1 INSTANCE;

    @Composable
    @ComposableTarget(applier="androidx.compose.ui.UiComposable")
    public final void invoke(Composer $composer, int $changed) {
        // Work is skipped only when the low two bits of $changed equal 2 and the composer says it
        // may skip; for example, 6 gives 6 & 3 = 2 and can skip, while 0 gives 0 and always draws.
        if (($changed & 3) != 2 || !$composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(312927192, $changed, -1, "com.brivitra.patientengagement.core.compose.alert.ComposableSingletons$ShareWarningAlertKt.lambda-1.<anonymous> (ShareWarningAlert.kt:94)");
            }
            // The app display name fills the single format argument of the warning string
            // resource.
            Object[] objectArray = new Object[1];
            String string = ShareWarningAlertKt.getAppDisplayName();
            objectArray[0] = string;
            String string2 = StringResources_androidKt.stringResource(R.string.wp_generic_file_share_warning, objectArray, $composer, 0);
            MyChartTextKt.MyChartText__TuXd2w_2(string2, null, null, null, 0, 0, $composer, 0, 62);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
    }

    @Override
    public Object invoke(Object object, Object object2) {
        // Bridges the generic Function2 call by unboxing the change flags to an int, then returns
        // Unit.
        this.invoke((Composer)object, ((Number)object2).intValue());
        return Unit.INSTANCE;
    }

    public ComposableSingletons$ShareWarningAlertKt$1() {
    }

    static {
        INSTANCE = new ComposableSingletons$ShareWarningAlertKt$1();
    }
}

/*
 * Singleton composable lambda held as lambda_3 that wraps lambda_2 in a Material 3 Surface. Each
 * run that is not skipped fetches lambda_2 through the holder's getter and passes it as the
 * Surface content, so the instructions view is drawn inside the surface.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons$SmartDeviceSettingComposeKt$Lambda3 implements Function2<Composer, Integer, Unit> {
    public static final ComposableSingletons$SmartDeviceSettingComposeKt$Lambda3 INSTANCE = new ComposableSingletons$SmartDeviceSettingComposeKt$Lambda3();

    @Override
    public Unit invoke(Composer $composer, Integer $changed) {
        invoke($composer, $changed.intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(
            applier = "androidx.compose.ui.UiComposable"
    )
    public final void invoke(Composer $composer, int $changed) {
        // Same skip rule as the other lambdas: ($changed & 3) == 2 with a skipping composer jumps
        // to the group end, and the Surface is not emitted.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1226006080, $changed, -1, "edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.ComposableSingletons$SmartDeviceSettingComposeKt.lambda-3.<anonymous> (SmartDeviceSettingCompose.kt:282)");
            }

            // The Modifier, Shape, two long, two float and BorderStroke arguments are null or
            // zero, and the two trailing ints are passed to Surface as given; the content lambda
            // is the only argument taken from elsewhere.
            SurfaceKt.Surface_T9BRK9s(
                    (Modifier) null,
                    (Shape) null,
                    0L,
                    0L,
                    0.0F,
                    0.0F,
                    (BorderStroke) null,
                    ComposableSingletons$SmartDeviceSettingComposeKt.INSTANCE.getLambda_2$app_googleRelease(),
                    $composer,
                    12582912,
                    127
            );
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        }
    }
}

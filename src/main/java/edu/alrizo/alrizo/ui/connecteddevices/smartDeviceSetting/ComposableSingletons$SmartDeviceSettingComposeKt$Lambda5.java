/*
 * Singleton composable lambda held as lambda_5 that wraps lambda_4 in a Material 3 Surface. Each
 * run that is not skipped fetches lambda_4 through the holder's getter and hands it to Surface as
 * its content, so the toggle view is drawn inside the surface.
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

public final class ComposableSingletons$SmartDeviceSettingComposeKt$Lambda5 implements Function2<Composer, Integer, Unit> {
    public static final ComposableSingletons$SmartDeviceSettingComposeKt$Lambda5 INSTANCE = new ComposableSingletons$SmartDeviceSettingComposeKt$Lambda5();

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
        // When $changed has low bits 2 and the composer is skipping, the whole Surface call is
        // bypassed for this recomposition.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1970699323, $changed, -1, "edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.ComposableSingletons$SmartDeviceSettingComposeKt.lambda-5.<anonymous> (SmartDeviceSettingCompose.kt:292)");
            }

            // The Modifier, Shape, two long, two float and BorderStroke arguments are null or
            // zero, and the two trailing ints are passed to Surface as given; only the content
            // lambda comes from elsewhere.
            SurfaceKt.Surface_T9BRK9s(
                    (Modifier) null,
                    (Shape) null,
                    0L,
                    0L,
                    0.0F,
                    0.0F,
                    (BorderStroke) null,
                    ComposableSingletons$SmartDeviceSettingComposeKt.INSTANCE.getLambda_4$app_googleRelease(),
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

/*
 * Singleton composable lambda held as lambda_1 in
 * ComposableSingletons$SmartDeviceSettingComposeKt. The boxed invoke unwraps the Integer and calls
 * the int version. That version either skips or only opens and closes an optional trace section;
 * it draws no content of its own.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons$SmartDeviceSettingComposeKt$Lambda1 implements Function2<Composer, Integer, Unit> {
    public static final ComposableSingletons$SmartDeviceSettingComposeKt$Lambda1 INSTANCE = new ComposableSingletons$SmartDeviceSettingComposeKt$Lambda1();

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
        // Skips when the low two bits of $changed are 2 and the composer allows skipping; for
        // example $changed 2 gives 2&3=2 and may skip, while 3 gives 3&3=3 and goes to the else
        // branch.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1346826969, $changed, -1, "edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.ComposableSingletons$SmartDeviceSettingComposeKt.lambda-1.<anonymous> (SmartDeviceSettingCompose.kt:263)");
            }

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        }
    }
}

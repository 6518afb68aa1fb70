/*
 * Singleton composable lambda held as lambda_4. It draws ToggleViewCompose with the whole object
 * returned by SmartDeviceSettingViewModel.Companion.getMockData(). Lambda5 places it inside a
 * Surface.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons$SmartDeviceSettingComposeKt$Lambda4 implements Function2<Composer, Integer, Unit> {
    public static final ComposableSingletons$SmartDeviceSettingComposeKt$Lambda4 INSTANCE = new ComposableSingletons$SmartDeviceSettingComposeKt$Lambda4();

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
        // A skipping composer with ($changed & 3) == 2 jumps to the group end, so neither the
        // trace calls nor ToggleViewCompose run.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1896394282, $changed, -1, "edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.ComposableSingletons$SmartDeviceSettingComposeKt.lambda-4.<anonymous> (SmartDeviceSettingCompose.kt:293)");
            }

            // Lambda2 passes getInstructionData() from the same object; this call passes the
            // object itself.
            SmartDeviceSettingComposeKt.ToggleViewCompose(SmartDeviceSettingViewModel.Companion.getMockData(), $composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        }
    }
}

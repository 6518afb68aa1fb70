/*
 * Singleton composable lambda held as lambda_2. It draws SettingsInstructionsCompose with the
 * instruction data taken from SmartDeviceSettingViewModel.Companion.getMockData(). Lambda3 shows
 * it as the content of a Surface through the holder's getter.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons$SmartDeviceSettingComposeKt$Lambda2 implements Function2<Composer, Integer, Unit> {
    public static final ComposableSingletons$SmartDeviceSettingComposeKt$Lambda2 INSTANCE = new ComposableSingletons$SmartDeviceSettingComposeKt$Lambda2();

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
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                // This trace key is the same key passed to composableLambdaInstance for lambda_2
                // in the holder class.
                ComposerKt.traceEventStart(104311899, $changed, -1, "edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.ComposableSingletons$SmartDeviceSettingComposeKt.lambda-2.<anonymous> (SmartDeviceSettingCompose.kt:283)");
            }

            // Passes 0 as the callee's $changed argument instead of forwarding this lambda's own
            // value.
            SmartDeviceSettingComposeKt.SettingsInstructionsCompose(SmartDeviceSettingViewModel.Companion.getMockData().getInstructionData(), $composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        }
    }
}

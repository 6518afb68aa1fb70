/*
 * Composable body for lambda_1 of ComposableSingletons$INRDeviceCardKt. It draws INRDeviceCard for
 * the first panel of the static INR page model, with trace events around it when tracing is on.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import edu.alrizo.alrizo.ui.connecteddevices.inr.models.INRPanelModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class INRDeviceCardLambda1 implements Function2 {
    public static final INRDeviceCardLambda1 INSTANCE = new INRDeviceCardLambda1();

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int $changed) {
        // When the low two bits of $changed equal 2 and the composer allows skipping, the group
        // keeps its previous output and nothing is redrawn.
        if ((($changed & 3) == 2) && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(806846910, $changed, -1, "edu.alrizo.alrizo.ui.connecteddevices.inr.ComposableSingletons$INRDeviceCardKt.lambda-1.<anonymous> (INRDeviceCard.kt:331)");
        }
        // This needs at least one panel, since get(0) throws on an empty list. The first panel
        // must also be an INRPanelModel for the cast to succeed.
        INRDeviceCardKt.INRDeviceCard((INRPanelModel) INRViewModel.Companion.getPageModel().getPanels().get(0), composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}

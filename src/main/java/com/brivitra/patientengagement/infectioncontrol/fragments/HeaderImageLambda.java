/*
 * Draws the onboarding header image as a Compose lambda; invoke unboxes its three arguments and
 * passes them to drawHeaderImage, which either skips or draws the image.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageViewKt;
import com.brivitra.patientengagement.infectioncontrol.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

final class HeaderImageLambda implements Function3 {

    public static final HeaderImageLambda instance = new HeaderImageLambda();

    public HeaderImageLambda() {}

    public final void drawHeaderImage(boolean isDynamicProgressIndeterminate, Composer composer, int changed) {
        // Skips only when changed has bit 4 set and bit 0 clear and the composer allows skipping:
        // changed 16 gives 16 and may skip, while 17 gives 17 and redraws.
        if ((changed & 17) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-14068531, changed, -1, "com.brivitra.patientengagement.infectioncontrol.fragments.ComposableSingletons$CovidOnboardingStatusPreviewFragmentKt.lambda-1.<anonymous> (CovidOnboardingStatusPreviewFragment.kt:93)");
            }

            BasicHeaderImageViewKt.BasicHeaderImageView(R.drawable.covid_prelogin_new_login, composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        }
    }

    /**
     * Unboxes the untyped arguments and returns Unit because drawing yields no value.
     */
    @Override
    public Object invoke(Object flag, Object composer, Object changed) {
        this.drawHeaderImage((Boolean) flag, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}

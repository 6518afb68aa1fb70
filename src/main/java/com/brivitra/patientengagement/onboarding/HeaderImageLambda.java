/*
 * Draws the onboarding header as a composable that takes a Boolean plus the composer and its
 * change-flag integer. invoke unboxes the three generic arguments and passes them to
 * renderContent. renderContent decides from the flags whether the Boolean changed and skips work
 * when it did not. Otherwise it shows a transitioning header image built from two lists of phone
 * pictures, passing the Boolean through and wrapping the call in optional trace events.
 */
package com.brivitra.patientengagement.onboarding;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.brivitra.patientengagement.core.compose.capturedworkflow.TransitioningHeaderImageViewKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt__CollectionsKt;
import kotlin.jvm.functions.Function3;

final class HeaderImageLambda implements Function3 {
    public static final HeaderImageLambda INSTANCE = new HeaderImageLambda();

    @Override
    public Object invoke(Object obj, Object composer, Object num) {
        renderContent((Boolean) obj, (Composer) composer, ((Number) num).intValue());
        return Unit.INSTANCE;
    }

    public final void renderContent(boolean z, Composer composer, int i) {
        int i2;
        int i3 = i;
        // If the caller has not already settled whether z changed, the composer is asked, and 4
        // (changed) or 2 (unchanged) is merged into the flags.
        if ((i3 & 6) == 0) {
            i2 = i3 | (composer.changed(z) ? 4 : 2);
        } else {
            i2 = i3;
        }
        // An unchanged z while skipping is allowed means the earlier output still holds, so the
        // whole group is skipped.
        if ((i2 & 19) == 18 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1187129513, i2, -1, "com.brivitra.patientengagement.onboarding.ComposableSingletons$DetailedPushNotificationsOnboardingActivityKt.lambda-1.<anonymous> (DetailedPushNotificationsOnboardingActivity.kt:248)");
        }
        // Half and full pictures are listed in the same order; z's change bits are shifted into
        // the third-argument slot, and 3072 marks the constant true argument.
        TransitioningHeaderImageViewKt.TransitioningHeaderImageView(CollectionsKt__CollectionsKt.arrayListOf(new Integer[]{R.drawable.phone_with_standard_notification_half, R.drawable.phone_with_detailed_notification_half}), CollectionsKt__CollectionsKt.arrayListOf(new Integer[]{R.drawable.phone_with_standard_notification, R.drawable.phone_with_detailed_notification}), z, true, composer, (i2 << 6) & 896 | 3072);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}

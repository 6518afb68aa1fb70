/*
 * Draws the appointment-arrival onboarding header image as a three-argument composable function.
 * invoke unboxes its arguments and calls renderHeaderImage, which either skips or emits
 * BasicHeaderImageView. The emitted view is wrapped in trace events when tracing is on.
 */
package epic.mychart.android.library.location.fragments;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageViewKt;

import epic.mychart.android.library.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

final class OnboardingHeaderImageLambda implements Function3 {

    public static final OnboardingHeaderImageLambda INSTANCE = new OnboardingHeaderImageLambda();

    public OnboardingHeaderImageLambda() {
    }

    public final void renderHeaderImage(boolean value, Composer composer, int changed) {

        // Skips only when the masked bits equal 16 and the composer allows skipping. For example,
        // changed 16 gives 16 & 17 = 16 and may skip, while 17 or 0 always draws the image.
        if ((changed & 17) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                        -22895725,
                        changed,
                        -1,
                        "epic.mychart.android.library.location.fragments.ComposableSingletons$AppointmentArrivalOnboardingFragmentKt.lambda-1.<anonymous> (AppointmentArrivalOnboardingFragment.kt:102)");
            }

            BasicHeaderImageViewKt.BasicHeaderImageView(
                    R.drawable.appointmentarrival_onboardingimage,
                    composer,
                    0);

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override
    public Object invoke(Object value, Object composer, Object changed) {
        // The change flags are read through Number, so any boxed numeric type works; Unit is
        // returned as the function's result.
        this.renderHeaderImage((Boolean) value, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}

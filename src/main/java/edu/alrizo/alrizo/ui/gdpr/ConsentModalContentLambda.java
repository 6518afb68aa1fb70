/*
 * Draws the consent modal with fixed texts and a callback that ignores the user's choice, and
 * serves as the content of lambda_1. The untyped invoke unboxes the composer and the change flags
 * and calls the typed invoke. The typed invoke builds a GDPRModalModel and hands it to
 * GDPRConsentModal. The callback is kept in the composition's remembered slot, so every
 * recomposition passes the same instance.
 */
package edu.alrizo.alrizo.ui.gdpr;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.ui.gdpr.models.GDPRModalModel;
import edu.alrizo.alrizo.ui.model.VarArgResourceString;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ConsentModalContentLambda implements Function2 {
    public static final ConsentModalContentLambda INSTANCE = new ConsentModalContentLambda();

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer $composer, int $changed) {
        // The body runs unless the low two bits of $changed equal 2 and the composer reports that
        // it is skipping; in that case skipToGroupEnd keeps what the last composition produced.
        if (($changed & 3) != 2 || !$composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1730598333, $changed, -1, "edu.alrizo.alrizo.ui.gdpr.ComposableSingletons$GDPRConsentModalComposableKt.lambda-1.<anonymous> (GDPRConsentModalComposable.kt:144)");
            }
            // Remembered no-op consent callback for the preview.
            $composer.startReplaceGroup(-595096464);
            Object consentCallback = $composer.rememberedValue();
            // The first composition finds the Empty sentinel, so it creates the callback and
            // stores it; later compositions read the stored one, and the model gets the same
            // callback each time.
            if (consentCallback == Composer.Companion.getEmpty()) {
                consentCallback = (Function1<Boolean, Unit>) consentValue -> onConsentChanged(consentValue);
                $composer.updateRememberedValue(consentCallback);
            }
            Function1 onConsent = (Function1) consentCallback;
            $composer.endReplaceGroup();
            // The model takes a literal title, resource strings for the two body paragraphs and
            // for the three privacy-policy pieces, an empty string, the two button labels, and
            // finally onConsent.
            GDPRModalModel model = new GDPRModalModel("Share your data with Example Health?", new VarArgResourceString(R.string.gdpr_modal_body_primary), new VarArgResourceString(R.string.gdpr_modal_body_secondary), new VarArgResourceString(R.string.gdpr_privacy_policy_pre), new VarArgResourceString(R.string.gdpr_privacy_policy_hyper), new VarArgResourceString(R.string.gdpr_privacy_policy_post), "", "Yes, share my data", "No, don't share my data", onConsent);
            GDPRConsentModalComposableKt.GDPRConsentModal(model, $composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
    }

    /**
     * Receives the boolean from the modal, discards it and returns Unit, so choosing either button
     * has no effect here.
     */
    public static final Unit onConsentChanged(boolean consentValue) {
        return Unit.INSTANCE;
    }
}

/*
 * Holds two shared Compose lambda instances for the consent modal: lambda_2 draws a Surface whose
 * content is lambda_1, and lambda_1 draws the modal with fixed texts and a no-op consent callback.
 * Both are created once, when the class is initialised, and are read through the two getters, so
 * callers reuse the same instances across recompositions.
 */
package edu.alrizo.alrizo.ui.gdpr;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$GDPRConsentModalComposableKt {
    @NotNull
    public static final ComposableSingletons$GDPRConsentModalComposableKt INSTANCE = new ComposableSingletons$GDPRConsentModalComposableKt();

    /**
     * The key passed here is the same key that ConsentModalContentLambda passes to
     * traceEventStart.
     */
    @NotNull
    public static Function2<Composer, Integer, Unit> lambda_1 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-1730598333, false, ConsentModalContentLambda.INSTANCE);

    @NotNull
    public static Function2<Composer, Integer, Unit> lambda_2 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-321588312, false, ConsentModalSurfaceLambda.INSTANCE);

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda_1$app_googleRelease() {
        return lambda_1;
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda_2$app_googleRelease() {
        return lambda_2;
    }
}

package com.brivitra.patientengagement.onboarding.ui;

import androidx.compose.runtime.internal.StabilityInferred;

import java.lang.annotation.Annotation;

import kotlin.Lazy;
import kotlin.LazyKt__LazyJVMKt;
import kotlin.LazyThreadSafetyMode;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.ObjectSerializer;

import org.jetbrains.annotations.NotNull;

/**
 * See [OnboardingWelcomeRoute]
 */
@Serializable
@StabilityInferred(parameters = 1)
public final class EulaScreen {
    @NotNull
    public static final EulaScreen INSTANCE = new EulaScreen();
    /**
     * PUBLICATION mode lets concurrent first calls each build a serializer, but only one is kept.
     * This is acceptable because building one has no side effects.
     */
    private static final Lazy<KSerializer<Object>> $cachedSerializer$delegate = LazyKt__LazyJVMKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> createSerializer());

    private EulaScreen() {
    }

    private static final KSerializer createSerializer() {
        // The serial name includes the OnboardingWelcomeRoute nesting. Changing it breaks decoding
        // of routes saved under the old name.
        return new ObjectSerializer<>("com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeRoute.EulaScreen", INSTANCE, new Annotation[0]);
    }

    public boolean equals(Object obj) {
        // Every EulaScreen is the single INSTANCE, so the type check alone decides equality.
        return this == obj || (obj instanceof EulaScreen) || (obj != null && (obj instanceof EulaScreen));
    }

    public int hashCode() {
        // Constant hash kept consistent with the type-only equals.
        return -921725648;
    }

    public String toString() {
        return "EulaScreen";
    }

    private final KSerializer get$cachedSerializer() {
        return $cachedSerializer$delegate.getValue();
    }

    @NotNull
    public final KSerializer<EulaScreen> serializer() {
        return get$cachedSerializer();
    }
}

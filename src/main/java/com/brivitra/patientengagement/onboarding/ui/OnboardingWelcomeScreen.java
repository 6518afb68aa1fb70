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
public final class OnboardingWelcomeScreen {
    @NotNull
    public static final OnboardingWelcomeScreen INSTANCE = new OnboardingWelcomeScreen();
    /**
     * PUBLICATION mode allows duplicate construction on a race; all copies behave the same.
     */
    private static final Lazy<KSerializer<Object>> $cachedSerializer$delegate = LazyKt__LazyJVMKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> createSerializer());

    private OnboardingWelcomeScreen() {
    }

    private static final KSerializer createSerializer() {
        // This serial name identifies the route when it is serialized. It must stay stable for
        // saved navigation state to restore.
        return new ObjectSerializer<>("com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeRoute.OnboardingWelcomeScreen", INSTANCE, new Annotation[0]);
    }

    public boolean equals(Object obj) {
        // Equality depends only on the type because the class has one instance and no state.
        return this == obj || (obj instanceof OnboardingWelcomeScreen) || (obj != null && (obj instanceof OnboardingWelcomeScreen));
    }

    public int hashCode() {
        // Fixed hash value matching the type-based equals above.
        return -1340774348;
    }

    public String toString() {
        return "OnboardingWelcomeScreen";
    }

    private final KSerializer get$cachedSerializer() {
        return $cachedSerializer$delegate.getValue();
    }

    @NotNull
    public final KSerializer<OnboardingWelcomeScreen> serializer() {
        return get$cachedSerializer();
    }
}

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
public final class PrivacyPolicyScreen {
    @NotNull
    public static final PrivacyPolicyScreen INSTANCE = new PrivacyPolicyScreen();
    /**
     * The serializer is created lazily on first use. Under contention, one instance wins and the
     * others are discarded.
     */
    private static final Lazy<KSerializer<Object>> $cachedSerializer$delegate = LazyKt__LazyJVMKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> createSerializer());

    private PrivacyPolicyScreen() {
    }

    private static final KSerializer createSerializer() {
        // Serial name scoped under OnboardingWelcomeRoute. Renaming it invalidates previously
        // serialized routes.
        return new ObjectSerializer<>("com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeRoute.PrivacyPolicyScreen", INSTANCE, new Annotation[0]);
    }

    public boolean equals(Object obj) {
        // Any PrivacyPolicyScreen equals any other, since INSTANCE is the only one.
        return this == obj || (obj instanceof PrivacyPolicyScreen) || (obj != null && (obj instanceof PrivacyPolicyScreen));
    }

    public int hashCode() {
        // Constant hash consistent with equals for this stateless singleton.
        return -492536697;
    }

    public String toString() {
        return "PrivacyPolicyScreen";
    }

    private final KSerializer get$cachedSerializer() {
        return $cachedSerializer$delegate.getValue();
    }

    @NotNull
    public final KSerializer<PrivacyPolicyScreen> serializer() {
        return get$cachedSerializer();
    }
}

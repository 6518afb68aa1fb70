/*
 * Empty holder: only a Compose stability constant, no state or behavior.
 */
package edu.alrizo.alrizo.ui.wayfinding.analytics;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class WayfindingTealium {
    public static final int $stable = 0;
}

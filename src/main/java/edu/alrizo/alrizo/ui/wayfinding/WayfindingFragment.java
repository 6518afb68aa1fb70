package edu.alrizo.alrizo.ui.wayfinding;

import androidx.compose.runtime.internal.StabilityInferred;

import edu.alrizo.alrizo.ui.BaseFragment;

/**
 * Holds no state of its own; the screen's logic lives in WayfindingViewModel via BaseFragment.
 */
@StabilityInferred(parameters = 1)
public final class WayfindingFragment extends BaseFragment<WayfindingViewModel> {
    public static final int $stable = 0;
}

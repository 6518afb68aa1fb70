package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Lazy list item content drawing one progress dot, highlighted for the current step.
 */
internal class CapturedWorkflowViewProgressDotItem(private val progressDots: ProgressDotDetails): @Composable (LazyItemScope, Int) -> Unit {
    /**
     * Invoked once per lazy list index; exactly one dot is highlighted, and none if currentStep
     * matches no index.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        ProgressDot(index == progressDots.currentStep)
    }
}

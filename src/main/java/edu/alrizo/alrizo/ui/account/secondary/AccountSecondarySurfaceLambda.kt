package edu.alrizo.alrizo.ui.account.secondary

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

// Wraps the preview content in a default Surface.
internal object AccountSecondarySurfaceLambda : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Refers to the cached lambda1 in this package rather than building a new lambda, so the
        // preview content keeps one stable instance.
        Surface(content = edu.alrizo.alrizo.ui.account.secondary.lambda1)
    }
}

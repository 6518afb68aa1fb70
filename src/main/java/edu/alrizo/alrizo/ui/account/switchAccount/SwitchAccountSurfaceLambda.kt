package edu.alrizo.alrizo.ui.account.switchAccount

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

// Wraps the preview content in a default Surface.
internal object SwitchAccountSurfaceLambda : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Uses the package-level lambda1, which is built from SwitchAccountPreviewContent.
        Surface(content = edu.alrizo.alrizo.ui.account.switchAccount.lambda1)
    }
}

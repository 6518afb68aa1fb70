package edu.alrizo.alrizo.ui.connecteddevices.faq

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

/**
 * Preview wrapper: shows the mock accordion inside a Surface.
 */
internal object SurfaceLambda : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // Surface content is lambda2, the mock accordion held in ComposableSingletons.
    Surface(content = ComposableSingletons.lambda2)
  }
}

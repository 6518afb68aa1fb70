package edu.alrizo.alrizo.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import edu.alrizo.alrizo.theme.MayoTheme

/**
 * A main-navigation fragment whose whole view is Compose content, drawn in the app's theme; the
 * content lives as long as the fragment's view.
 */
abstract class ComposableFragment : Hilt_ComposableFragment() {

    @Composable
    abstract fun Content()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MayoTheme {
                    Content()
                }
            }
        }
}

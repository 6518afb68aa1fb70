package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Helper class to render Box content in the [SearchBarRow] composable.
 * 
 * @param content The composable content to render.
 */
internal class BoxContentLambda(
    private val content: @Composable () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The wrapper makes the box span the full width, so the content is laid out against the
        // whole row width.
        Box(modifier = Modifier.fillMaxWidth()) {
            content()
        }
    }
}

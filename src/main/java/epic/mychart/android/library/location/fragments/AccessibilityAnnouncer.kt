/*
 * Bridges a Compose screen to the platform accessibility service by building a TYPE_ANNOUNCEMENT
 * event and handing it to AccessibilityManager from a launched effect.
 */
package epic.mychart.android.library.location.fragments

import android.content.Context
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext

// Sends an announcement event with the given message whenever it changes, if accessibility is enabled.
@Composable
fun AnnounceForAccessibility(message:String) {
    // The context is read here because a composition local can only be read during composition,
    // not inside the effect's coroutine.
    val currentContext = LocalContext.current

    // Keying on message restarts the effect only when the text changes, so recomposing with the
    // same message does not repeat the announcement.
    LaunchedEffect(message) {
        val accessibilityManager = currentContext
            .getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

        if (accessibilityManager.isEnabled) {
            val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT).apply {
                this.className = currentContext::class.java.name
                this.packageName = currentContext.packageName
                text.add(message)
            }
            accessibilityManager.sendAccessibilityEvent(event)
        }
    }
}

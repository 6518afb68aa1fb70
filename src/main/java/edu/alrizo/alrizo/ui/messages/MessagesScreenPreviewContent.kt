package edu.alrizo.alrizo.ui.messages

import androidx.compose.runtime.Composable

// Preview content: shows the messages screen for the given state, ignoring option selections.
class MessagesScreenPreviewContent(private val state: MessageScreenState) : @Composable () -> Unit {
    /**
     * Option selections are discarded, so previews never trigger actions.
     */
    @Composable
    override fun invoke() {
        MessagesScreen(state) { }
    }
}

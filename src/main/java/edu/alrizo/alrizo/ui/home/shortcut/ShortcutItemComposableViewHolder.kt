/*
 * Shows the shortcuts section in a home list row by drawing ShortcutSectionView inside the
 * holder's ComposeView, under the app theme and a Surface, and passes taps on to the screen's
 * click handler.
 */
package edu.alrizo.alrizo.ui.home.shortcut

import androidx.compose.material3.Surface
import androidx.compose.ui.platform.ComposeView
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.home.viewholder.BaseComposableViewHolder
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag

/**
 * The home list's row for the shortcuts; each bind replaces the row's composition with the new item's.
 */
class ShortcutItemComposableViewHolder(
    private val composeView: ComposeView,
    isSelectable: Boolean = false,
    onClickWithTag: (Any?, ViewHolderActionTag?) -> Unit,
) : BaseComposableViewHolder<ShortcutsSectionItem>(composeView, isSelectable, onClickWithTag) {

    override fun bind(item: ShortcutsSectionItem, onClickWithTag: ((Any?, ViewHolderActionTag) -> Unit)?) {
        composeView.setContent {
            MayoTheme {
                Surface {
                    // With no click handler the Surface stays empty, so no shortcuts are drawn.
                    onClickWithTag?.let { ShortcutSectionView(item, onClickWithTag = it) }
                }
            }
        }
    }
}

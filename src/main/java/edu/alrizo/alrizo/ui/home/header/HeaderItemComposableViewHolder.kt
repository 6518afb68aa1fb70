package edu.alrizo.alrizo.ui.home.header

import androidx.compose.material3.Surface
import androidx.compose.ui.platform.ComposeView
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.home.viewholder.BaseComposableViewHolder
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag

/**
 * The home list's row for the greeting header; each bind replaces the row's composition with the new item's.
 */
class HeaderItemComposableViewHolder(
    private val composeView: ComposeView,
    isSelectable: Boolean = false,
    onClickWithTag: (Any?, ViewHolderActionTag?) -> Unit,
) : BaseComposableViewHolder<HeaderItem>(composeView, isSelectable, onClickWithTag) {

    override fun bind(item: HeaderItem, onClickWithTag: ((Any?, ViewHolderActionTag) -> Unit)?) {
        composeView.setContent {
            MayoTheme {
                Surface {
                    onClickWithTag?.let { HeaderView(item, true, it) }
                }
            }
        }
    }
}

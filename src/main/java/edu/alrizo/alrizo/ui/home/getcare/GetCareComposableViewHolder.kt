package edu.alrizo.alrizo.ui.home.getcare

import androidx.compose.material3.Surface
import androidx.compose.ui.platform.ComposeView
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.home.viewholder.BaseComposableViewHolder
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag

/**
 * The home list's row for the get-care options; each bind replaces the row's composition with the new item's.
 */
class GetCareComposableViewHolder(
    private val composeView: ComposeView,
    isSelectable: Boolean = false,
    onClickWithTag: (Any?, ViewHolderActionTag?) -> Unit,
) : BaseComposableViewHolder<GetCareSectionItem>(composeView, isSelectable, onClickWithTag) {

    override fun bind(item: GetCareSectionItem, onClickWithTag: ((Any?, ViewHolderActionTag) -> Unit)?) {
        composeView.setContent {
            MayoTheme {
                Surface {
                    onClickWithTag?.let { GetCareView(item, it) }
                }
            }
        }
    }
}

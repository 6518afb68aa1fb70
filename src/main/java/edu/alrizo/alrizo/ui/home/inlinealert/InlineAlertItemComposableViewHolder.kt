/*
 * Binds the inline alert section by observing its LiveData inside the composition, so a new alert
 * list redraws the row without another bind.
 */
package edu.alrizo.alrizo.ui.home.inlinealert

import androidx.compose.material3.Surface
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.alertsinline.AlertsInlineList
import edu.alrizo.alrizo.ui.home.viewholder.BaseComposableViewHolder
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag

/**
 * The home list's row of inline alerts; it starts empty and follows the item's stream.
 */
class InlineAlertItemComposableViewHolder(
    private val composeView: ComposeView,
    isSelectable: Boolean = false,
    onClickWithTag: (Any?, ViewHolderActionTag?) -> Unit,
) : BaseComposableViewHolder<InlineAlertSectionItem>(composeView, isSelectable, onClickWithTag) {

    override fun bind(item: InlineAlertSectionItem, onClickWithTag: ((Any?, ViewHolderActionTag) -> Unit)?) {
        composeView.setContent {
            // Starts from an empty list until the LiveData delivers a value, and the observation
            // lasts as long as this composition.
            val alertOptions = item.inlineAlertsLiveData.observeAsState(emptyList())
            MayoTheme {
                Surface {
                    // The click callback is passed on even when it is null, unlike the other home
                    // rows, which compose nothing without one.
                    AlertsInlineList(alertOptions.value, true, onClickWithTag)
                }
            }
        }
    }
}

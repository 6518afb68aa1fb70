/*
 * A view holder backed by a ComposeView. Each bind call replaces the view's composition with the
 * appointments composable for the given item, wrapped in MayoTheme and a Surface.
 */
package edu.alrizo.alrizo.ui.home.appointments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Surface
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsItem
import edu.alrizo.alrizo.ui.home.viewholder.BaseComposableViewHolder
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag

class HomeAppointmentsItemComposableViewHolder(
    composeView: ComposeView,
    isSelectable: Boolean = false,
    onClickWithTag: (Any?, ViewHolderActionTag?) -> Unit,
) : BaseComposableViewHolder<HomeAppointmentsItem>(composeView, isSelectable, onClickWithTag) {
    /**
     * This keeps the constructor's ComposeView as a private property so bind can call setContent
     * on it. The same view is also handed to the base class.
     */
    private val composeView = composeView

    override fun bind(item: HomeAppointmentsItem, onClickWithTag: ((Any?, ViewHolderActionTag) -> Unit)?) {
        composeView.setContent {
            MayoTheme {
                Surface {
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // When bind receives a null callback, the column stays empty and no
                        // appointment content is drawn. The callback used here is bind's
                        // parameter, not the constructor's.
                        onClickWithTag?.let { HomeAppointmentsComposable(item, it) }
                    }
                }
            }
        }
    }
}

/*
 * Draws the announcement section of the home list inside a ComposeView. bind sets content that
 * observes the item's LiveData and redraws the themed announcement list on each emission.
 */
package edu.alrizo.alrizo.ui.home.announcement

import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.announcements.AnnouncementList
import edu.alrizo.alrizo.ui.home.viewholder.BaseComposableViewHolder
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag

class AnnouncementSectionItemComposableViewHolder(
    private val composeView: ComposeView,
    isClickable: Boolean = false,
    onClickWithTag: (Any, ViewHolderActionTag?) -> Unit
) : BaseComposableViewHolder<AnnouncementSectionItem>(composeView, isClickable, onClickWithTag) {

    override fun bind(item: AnnouncementSectionItem, onClickWithTag: ((Any?, ViewHolderActionTag) -> Unit)?) {
        composeView.setContent {
            // Starts with an empty list so the first frame draws before the LiveData delivers a
            // value. Observation stops and starts with the composition's lifecycle owner.
            val observedAnnouncementsLiveDataObjects = item.announcementsLiveData.observeAsState(initial = listOf())
            val observedAnnouncements = observedAnnouncementsLiveDataObjects.value
            // Keyed on the observed list, so the remembered value changes only when a different
            // list arrives.
            val observedAnnouncementsRemembered = remember(observedAnnouncements) { observedAnnouncementsLiveDataObjects.value }
            MayoTheme {
                Surface {
                    // Clicks go to the callback passed to bind, not the one given to the
                    // constructor.
                    AnnouncementList(observedAnnouncementsRemembered, onClickWithTag)
                }
            }
        }
    }
}

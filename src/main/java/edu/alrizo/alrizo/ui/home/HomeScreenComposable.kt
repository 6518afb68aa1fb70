/*
 * Renders the home screen as a pull-to-refresh, vertically scrolling list of mixed section items,
 * choosing a composable for each item by its runtime type. Refresh state flows from the view model
 * into the pull-refresh state, and a pull gesture calls back into the view model. The outer box
 * measures its own height and passes it in dp to the error item. Every child receives the same
 * click callback, so all clicks go through one handler.
 */
package edu.alrizo.alrizo.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import edu.alrizo.alrizo.ui.DataStateModel
import edu.alrizo.alrizo.ui.alertsinline.AlertsInlineList
import edu.alrizo.alrizo.ui.announcements.AnnouncementList
import edu.alrizo.alrizo.ui.home.announcement.AnnouncementSectionItem
import edu.alrizo.alrizo.ui.home.appointments.HomeAppointmentsComposable
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsItem
import edu.alrizo.alrizo.ui.home.connect.AlriZoConnectView
import edu.alrizo.alrizo.ui.home.connect.AlriZoConnectItem
import edu.alrizo.alrizo.ui.home.getcare.GetCareView
import edu.alrizo.alrizo.ui.home.getcare.GetCareSectionItem
import edu.alrizo.alrizo.ui.home.header.HeaderView
import edu.alrizo.alrizo.ui.home.header.HeaderItem
import edu.alrizo.alrizo.ui.home.inlinealert.InlineAlertSectionItem
import edu.alrizo.alrizo.ui.home.khealth.KHealthView
import edu.alrizo.alrizo.ui.home.khealth.KHealthItem
import edu.alrizo.alrizo.ui.home.newsfeed.NewsFeedView
import edu.alrizo.alrizo.ui.home.newsfeed.NewsFeedSectionItem
import edu.alrizo.alrizo.ui.home.shortcut.ShortcutSectionView
import edu.alrizo.alrizo.ui.home.shortcut.ShortcutsSectionItem
import edu.alrizo.alrizo.ui.home.store.AlriZoStoreView
import edu.alrizo.alrizo.ui.home.store.AlriZoStoreItem
import edu.alrizo.alrizo.ui.home.viewholder.ErrorListItemComposableView
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag

@Composable
fun HomeScreenComposableView(
    items: List<Any>,
    viewModel: HomeScreenViewModel,
    onClickWithTag:  (item: Any?, actionTag: ViewHolderActionTag) -> Unit
) {
    // Reads as false until the view model's flow emits, so no spinner shows on first composition.
    val isRefreshing by viewModel.isRefreshing.collectAsState(initial = false)
    // While isRefreshing stays true the indicator keeps spinning; a completed pull only asks the
    // view model to refresh and does not change the flag itself.
    val pullRefreshState = rememberPullRefreshState(refreshing = isRefreshing, onRefresh = { viewModel.onPullToRefresh() })

    // Used below to convert the measured pixel height into dp.
    val density: Density = LocalDensity.current
    // Measured height of the screen, handed to the error item
    val heightDp: MutableState<Dp> = remember { mutableStateOf(0.dp) }

    // The height is written after layout, so the first composition sees 0.dp and the error item
    // recomposes once it is measured. For example, 2400 px at density 3.0 becomes 800.dp.
    Box(
        Modifier.fillMaxSize().onGloballyPositioned { coordinates ->
            heightDp.value = with(density){ coordinates.size.height.toDp() }
         }.pullRefresh(pullRefreshState),
        contentAlignment = Alignment.TopStart,
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize()
        ) {
            // The when has no else branch, so an item of any type not listed here takes a row but
            // draws nothing.
            items(items) { item ->
                when(item) {
                    is AnnouncementSectionItem -> {
                        // Starts from an empty list, so the section shows no announcements until
                        // the LiveData holds a value.
                        val options by item.announcementsLiveData.observeAsState(initial = emptyList())
                        val list = remember(options) { options }
                        AnnouncementList(list, onClickWithTag)
                    }
                    is HeaderItem -> HeaderView(item, viewModel.shouldHeaderHavePadding, onClickWithTag)
                    is InlineAlertSectionItem -> {
                        // Like the announcements, this starts empty and updates whenever the
                        // LiveData changes.
                        val alertOptions by item.inlineAlertsLiveData.observeAsState(emptyList())
                        AlertsInlineList(alertOptions, viewModel.verticalDisplacementEnabled, onClickWithTag)
                    }
                    is HomeAppointmentsItem -> HomeAppointmentsComposable(item = item, onClickWithTag = onClickWithTag)
                    is GetCareSectionItem -> GetCareView(item, onClickWithTag)
                    is ShortcutsSectionItem -> ShortcutSectionView(item, onClickWithTag = onClickWithTag)
                    is KHealthItem -> KHealthView(item = item, onClickWithTag = onClickWithTag)
                    is NewsFeedSectionItem -> NewsFeedView(item, onClickWithTag = onClickWithTag)
                    is AlriZoConnectItem -> AlriZoConnectView(item, onClickWithTag = onClickWithTag)
                    is AlriZoStoreItem -> AlriZoStoreView(item, onClickWithTag = onClickWithTag)
                    is DataStateModel -> ErrorListItemComposableView(item, heightDp.value, onClickWithTag)
                }
            }
        }
        // Declared after the list inside the box, so it draws above the list content.
        PullRefreshIndicator(isRefreshing, pullRefreshState, Modifier.align(Alignment.TopCenter))
    }
}

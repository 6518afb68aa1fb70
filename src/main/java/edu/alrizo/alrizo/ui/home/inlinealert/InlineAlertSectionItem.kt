package edu.alrizo.alrizo.ui.home.inlinealert

import androidx.lifecycle.LiveData
import edu.alrizo.alrizo.ui.navigation.MainNavigationList

/**
 * Holds the inline alerts as a live stream, so the section redraws when an alert is closed or the
 * alerts are fetched again, without rebuilding the item.
 */
data class InlineAlertSectionItem(
    var inlineAlertsLiveData: LiveData<List<MainNavigationList.AlertOption>>
)

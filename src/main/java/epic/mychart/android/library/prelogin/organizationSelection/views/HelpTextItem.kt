/*
 * Renders the centered multi-select help text as a lazy-list item. Its accessibility description
 * adds a results-count phrase built from the list size. While the activity's shared state has
 * pending focus requests, the text also takes the shared main-view focus requester and becomes
 * focusable, so a request can land on it. Otherwise no extra modifier is added.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.search.SearchResult
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

/**
 * list is read only for its size.
 */
internal class HelpTextItem(private val context: Context, private val list: List<SearchResult>) :
    @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        MyChartText(
            R.string.wp_org_selection_multi_select_help_text,
            Modifier.fillMaxWidth()
                .padding(top = 8.dp, bottom = 8.dp)
                .semantics {
                    // What is spoken differs from what is shown. With 3 results it reads the help
                    // text, a space, then the results-count string formatted with "3".
                    contentDescription = context.getString(R.string.wp_org_selection_multi_select_help_text) +
                                         " " + context.getString(
                        R.string.wp_org_selection_base_state_search_results_ax,
                        list.size.toString()
                    )
                }
                .then(
                    // Help text is not focusable normally,
                    // it only takes the shared focus requester while there are pending focus requests
                    if (!OrgSelectionActivity.sharedState.pendingFocusRequests
                            .isEmpty()) {
                        // focusRequester comes before focusable so the requester attaches to the
                        // focus target that follows it.
                        Modifier.focusRequester(OrgSelectionActivity.sharedState.mainViewFocusRequester).focusable()
                    }
                    else {
                        Modifier
                    }
                ),
            FontRamp.Body,
            TextAlign.Center
        )
    }

}

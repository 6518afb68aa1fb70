/*
 * Builds the search header of the organization list and sends every change of search term down one
 * path. Typed text and a recognized spoken phrase both go to search(), which writes the term and
 * the searching flag into the activity's shared state and then refreshes the results on a
 * background dispatcher. The speech launcher is created here, in composition, and handed to the
 * trailing icon content; startSpeechRecognition sends its request through such a launcher, and the
 * result callback above then feeds search(). The overflow menu's open flag is local remembered
 * state, set by the icon button and cleared when the menu is dismissed.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The top of the organization selection screen: the search field (with its clear and voice input
 * buttons) and the menu that opens the preferences.
 */
@Composable
fun orgSelectionHeaderView(onPreferencesClick: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The shared state is read again on each recomposition, so the field always shows the term
    // that search() last wrote.
    val state = OrgSelectionActivity.sharedState
    // Remembered per composition, so the menu's open flag survives recompositions but is not part
    // of the shared state.
    val menuExpanded = remember { mutableStateOf(false) }
    // The first recognized phrase becomes the search term.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val phrase = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        // Both checks are needed: a cancelled recognizer comes back without RESULT_OK, and a
        // result with no phrases leaves phrase null. In either case the current term stays as it
        // is.
        if (result.resultCode == Activity.RESULT_OK && phrase != null) {
            search(scope, phrase)
        }
    }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        // The value comes from shared state rather than local state, so a spoken phrase written by
        // search() shows up here just as typed text does.
        TextField(
            value = state.searchTerm.value,
            onValueChange = { search(scope, it) },
            modifier = Modifier
                .weight(1f)
                .focusRequester(state.mainViewFocusRequester),
            placeholder = SearchBarPlaceholderLambda,
            leadingIcon = SearchIconLambda,
            trailingIcon = SearchBarRowContent(context, launcher),
            singleLine = true
        )
        // The Box gives the DropdownMenu an anchor, so the menu opens next to the overflow button.
        Box {
            IconButton(onClick = { menuExpanded.value = true }) {
                Icon(Icons.Default.MoreVert, contentDescription = null)
            }
            DropdownMenu(
                expanded = menuExpanded.value,
                onDismissRequest = { menuExpanded.value = false },
                content = DropdownMenuItemContent(onPreferencesClick, menuExpanded)
            )
        }
    }
}

/**
 * Takes the term and runs the search off the main thread, as the state model does for a new
 * location filter.
 */
private fun search(scope: CoroutineScope, term: String) {
    val state = OrgSelectionActivity.sharedState
    // The term is set before the coroutine is launched, so the refresh starts only after the new
    // term is in place. Each change launches its own refresh.
    state.searchTerm.value = term
    state.isSearching.value = true
    scope.launch(Dispatchers.Default) {
        state.refreshSearchResults()
    }
}

/**
 * Asks the device's speech recognizer for a search phrase; the answer comes back through the
 * launcher. Without a recognizer nothing happens.
 */
internal fun startSpeechRecognition(context: Context, launcher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
    // Free-form recognition is requested, and the prompt reuses the search bar's placeholder text,
    // so the recognizer asks for the same thing the field does.
    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        .putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.wp_org_selection_search_bar_placeholder))
    // launch throws ActivityNotFoundException when no activity can handle the intent. Catching it
    // here means a tap on the voice button cannot end the app.
    try {
        launcher.launch(intent)
    } catch (e: ActivityNotFoundException) {
        // No speech recognizer on this device.
    }
}

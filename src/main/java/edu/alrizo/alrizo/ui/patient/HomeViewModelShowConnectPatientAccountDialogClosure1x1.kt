/*
 * Runs as a suspend block for a HomeViewModel: it hands the model a view intent and then calls
 * launchSignOffTask, so sign-off begins only after the intent is passed on.
 */
package edu.alrizo.alrizo.ui.patient

import android.content.Intent
import android.net.Uri

import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.utility.AppIntent

import kotlinx.coroutines.CoroutineScope

// Opens the account validation page, falling back to the default site
internal class HomeViewModelShowConnectPatientAccountDialogClosure1x1(
    private val model: HomeViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only a null repository value selects the default site; any other stored value is parsed
        // as the URL.
        model.onNewIntent(
            AppIntent(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        RepositoryProvider.applicationRepository.stringValue(Urls.ValuesStringKey.get(Urls.ValuesStringKey.ACCOUNT_VALIDATION))
                        ?: Urls.WebsiteUrl.get(Urls.WebsiteUrl.DEFAULT_SITE)
                    ))
            )
        )
        model.launchSignOffTask()
    }
}

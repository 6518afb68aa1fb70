/*
 * Shows one file, given by a URI and a MIME type string, in a Compose screen with a compact top
 * bar and a close button. makeIntent writes the three extras that onCreate reads back. onCreate
 * first finishes when a post-login launch is not fully authenticated, then finishes if either the
 * URI or the MIME type is missing, and only then sets the content. ActivityContent titles the bar
 * with the URI's last path segment and passes the parsed MimeType to FileView.
 */
package com.brivitra.patientengagement.core.file

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.annotation.VisibleForTesting
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.brivitra.patientengagement.core.compat.getParcelableExtraCompat
import com.brivitra.patientengagement.core.component.ApplicationType
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.compose.bar.CompactCoreTopBar
import com.brivitra.patientengagement.core.compose.bar.menu.CoreBarMenu
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.web.MimeType

/**
 * An activity responsible for viewing a file provided with the given [MimeType].
 *
 * Usage:
 * ```
 * val intent = FileViewActivity.makeIntent(context, fileUri, mimeType)
 *```
 */
class FileViewActivity : CoreActivity() {
    companion object {
        private const val EXTRA_FILE_URI = "FileViewActivity#FILE_URI"
        private const val EXTRA_FILE_MIME_TYPE = "FileViewActivity#FILE_MIME_TYPE"
        private const val EXTRA_IS_POST_LOGIN = "FileViewActivity#IS_POST_LOGIN"

        /**
         * isPostLogin defaults to true here and on the reading side, so the authentication check
         * applies unless a caller passes false explicitly.
         */
        fun makeIntent(
            context: Context,
            fileUri: Uri,
            mimeType: String,
            isPostLogin: Boolean = true,
        ): Intent {
            return Intent(context, FileViewActivity::class.java).apply {
                putExtra(EXTRA_FILE_URI, fileUri)
                putExtra(EXTRA_FILE_MIME_TYPE, mimeType)
                putExtra(EXTRA_IS_POST_LOGIN, isPostLogin)
            }
        }
    }

    @Composable
    private fun ActivityContent(uri: Uri, mimeType: String) {
        Scaffold(
            modifier = with(SystemBarsUtils) {
                Modifier.addEdgeToEdgePadding(start = false, top = false, end = false)
            },
            topBar = {
                CompactCoreTopBar(
                    title = uri.lastPathSegment ?: "",
                    actions = {
                        CoreCloseIconButton(onClick = { finish() })
                        if (getShouldShowMenu()) {
                            CoreBarMenu()
                        }
                    }
                )
            },
        ) { paddingValues ->
            FileView(
                modifier = with(SystemBarsUtils) {
                    Modifier
                        .addEdgeToEdgePadding(top = false)
                        .padding(paddingValues)
                },
                fileUri = uri,
                mimeType = MimeType.fromString(mimeType)
            )
        }
    }

    @Preview
    @Composable
    private fun ActivityContentPreview() {
        ActivityContent(uri = Uri.parse("file:///path/to/example/preview.file"), mimeType = "")
    }

    /**
     * Returns whether or not [finish] should be called during [onCreate] for the activity.
     *
     * If we're in a post-login context, then we want to make sure the user is fully authenticated
     * and essentially finish the activity if not.
     */
    private fun getShouldFinishOnCreate(): Boolean =
        intent.getBooleanExtra(EXTRA_IS_POST_LOGIN, true) &&
                applicationApi?.isFullyAuthenticated() == false

    @VisibleForTesting(VisibleForTesting.PRIVATE)
    internal fun getShouldShowMenu(): Boolean {
        // A null applicationApi falls to the else branch, so the menu is shown. For example,
        // MyChart with isFullyAuthenticated() returning false hides it, and Bedside always hides
        // it.
        return when (applicationApi?.applicationType) {
            ApplicationType.Bedside -> false
            ApplicationType.MyChart -> applicationApi?.isFullyAuthenticated() == true
            else -> true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The authentication check runs before the extras are read, so an unauthenticated
        // post-login launch never renders the file even when the extras are valid.
        if (getShouldFinishOnCreate()) {
            finish()
            // Returning right after finish() keeps setContent from running for an activity that is
            // already closing.
            return
        }

        // getParcelableExtraCompat is used because the URI was stored as a Parcelable extra in
        // makeIntent.
        val fileUri = intent.getParcelableExtraCompat(EXTRA_FILE_URI, Uri::class.java) ?: run {
            finish()
            return
        }
        val mimeType = intent.getStringExtra(EXTRA_FILE_MIME_TYPE) ?: run {
            finish()
            return
        }

        setContent {
            ActivityContent(fileUri, mimeType)
        }
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Resetting the idle timer on each touch or key event keeps the session alive while the
        // user reads the file. Nothing happens when applicationApi is null.
        applicationApi?.resetIdleTimer()
    }
}

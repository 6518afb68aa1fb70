/*
 * Shows a web page filling most of the screen above a vertical pair of buttons, with a spinner
 * drawn over the page while it loads. The composable creates one MutableState<Boolean>, hands it
 * through createWebView to ActionableDocumentWebViewClient, and that client's page start and
 * finish callbacks flip it, which recomposes the Box and shows or hides the spinner. The WebView
 * and the button set are classic Android views built inside AndroidView factories. Those factories
 * run only when each view is first created and no update block is given, so the uri, text and
 * lambdas are read at creation time.
 */
package com.brivitra.patientengagement.onboarding.ui

import android.content.Context
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.ui.buttons.CoreButtonSet
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.onboarding.R

/**
 * Composable screen used for displaying a document in a web view and with provided actions to interact with the document
 * and return to the onboarding flow.
 *
 * @param uri The uri to be loaded into the web view.
 * @param actionTextRes The text resource id for the first action button.
 * @param onAction Lambda for what to do when the first action button is clicked.
 * @param onReturn Lambda for what to do when the return button is clicked.
 *
 * @hide
 */
@Composable
internal fun ActionableDocumentScreen(
    uri: Uri,
    actionTextRes: Int,
    onAction: () -> Unit,
    onReturn: () -> Unit
) {
    // Starts as true so the spinner is visible before the client's first onPageStarted. The
    // remember call keeps this same state object across recompositions, so the client that holds
    // it keeps driving what this screen shows.
    val isLoading = remember { mutableStateOf(true) }

    SystemBarsUtils.ApplyThemeToSystemBars()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With weight(1f) the Box takes all the height left after the button row is measured, so
        // the buttons stay pinned below the page.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            AndroidView(
                factory = { context ->
                    createWebView(
                        uri = uri,
                        context = context,
                        isLoading = isLoading
                    )
                }
            )
            // Reading isLoading.value here makes this scope recompose when the client changes it.
            // The indicator is declared after the AndroidView, so it is drawn on top of the page.
            if (isLoading.value) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(64.dp)
                        .align(Alignment.Center)
                )
            }
        }

        // The height(IntrinsicSize.Min) modifier asks the button view to take its content's
        // intrinsic height rather than stretching into the remaining space.
        AndroidView(
            factory = { context ->
                createButtons(
                    actionTextRes = actionTextRes,
                    onAction = onAction,
                    onReturn = onReturn,
                    context = context
                )
            },
            modifier = Modifier.height(IntrinsicSize.Min)
                                .fillMaxWidth()
                                .padding(vertical = 8.dp)
                                .padding(horizontal = 16.dp),
        )
    }
}

private fun createWebView(
    uri: Uri,
    isLoading: MutableState<Boolean>,
    context: Context,
): WebView {
    val webView = WebView(context)
    webView.focusable = View.NOT_FOCUSABLE
    webView.settings.javaScriptEnabled = true
    webView.settings.domStorageEnabled = true
    // The client must be attached before loadUrl so that the first page's start and finish
    // callbacks reach it and update isLoading.
    webView.webViewClient = ActionableDocumentWebViewClient(isLoading)

    val url = uri.toString()
    val headers = mutableMapOf<String, String>()
    // Lists the full locale code followed by its language code, joined with the default ", "
    // separator. For example, "en-US" and "en" give "en-US, en". The header is passed only to this
    // loadUrl call.
    headers["Accept-Language"] = listOf(
        LocaleUtil.currentPELocale().code, LocaleUtil.currentPELocale().language.code
    ).joinToString()

    webView.loadUrl(
        url, headers
    )
    return webView
}

private fun createButtons(
    @StringRes actionTextRes: Int,
    context: Context,
    onAction: () -> Unit,
    onReturn: () -> Unit
): CoreButtonSet {
    val buttonSet = CoreButtonSet(context)
    buttonSet.forceVerticalOrientation = true
    buttonSet.equalWidth = true

    val actionButton = CoreButton(context)
    actionButton.type = CoreButton.ButtonType.STANDARD
    actionButton.text = context.getString(actionTextRes)
    actionButton.priority = ButtonPriority.PRIMARY
    actionButton.tone = ButtonTone.POSITIVE
    // Each listener invokes the lambda captured when the button set was created.
    actionButton.setOnClickListener {
        onAction()
    }
    buttonSet.addView(actionButton)

    val returnButton = CoreButton(context)
    returnButton.type = CoreButton.ButtonType.STANDARD
    returnButton.text = context.getString(R.string.wp_onboarding_return_button)
    returnButton.priority = ButtonPriority.SECONDARY
    returnButton.tone = ButtonTone.NEUTRAL
    returnButton.setOnClickListener {
        onReturn()
    }
    buttonSet.addView(returnButton)
    return buttonSet
}

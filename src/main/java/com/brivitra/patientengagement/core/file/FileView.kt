package com.brivitra.patientengagement.core.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.core.net.toUri
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ApplicationType
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.alert.ShareWarningAlert
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.compose.button.custom.CoreShareButton
import com.brivitra.patientengagement.core.file.pdf.PDFView
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.brivitra.patientengagement.core.web.MimeType
import com.brivitra.patientengagement.core.session.IPETheme
import java.io.File
import java.nio.file.Files
import java.util.UUID
import kotlin.io.copyTo
import kotlin.io.resolve
import kotlin.io.use

@Composable
fun FileView(
    modifier: Modifier = Modifier,
    fileUri: Uri,
    mimeType: MimeType
) {
    val theme = PEThemeProvider.currentTheme
    val context = LocalContext.current
    // The file in the shared cache directory is only resolved if the user chooses to share
    val sharedFile = remember {
        // The lazy wrapper keeps the UUID-named path from being chosen until the first share
        // attempt, and remember keeps that same path across recompositions.
        lazy {
            FileUtil.getDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE_SHARED)
                .resolve(UUID.randomUUID().toString())
        }
    }
    val contentUri = remember { mutableStateOf<Result<Uri>?>(null) }
    val showZeroState = remember { mutableStateOf(true) }
    val showShareWarning = remember { mutableStateOf(false) }

    val readerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            onCreateDocumentResult(context, result, fileUri)
        }
    }

    // Release the shared file when the composition leaves the tree
    DisposableEffect(Unit) {
        // The closure passed to DisposableEffect is given the lazy holder, so disposal can refer
        // to the shared file without creating it.
        FileViewTemporaryShareDirectoryCleanup(sharedFile)
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(theme.getBrandedColor(IPETheme.BrandedColor.BACKGROUND_COLOR))
            .padding(8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        when (mimeType) {
            MimeType.PDF -> PDFView(fileUri)
            // Unsupported types show the zero state
            else -> {
                ZeroStateFileView(
                    onShare = {
                        showShareWarning.value = true
                    },
                    modifier = Modifier.align(Alignment.Center)
                )
                // This state is written during composition on every pass through this branch and
                // is not read anywhere in this file.
                showZeroState.value = false
            }
        }

        // Add share button at bottom
        if (applicationApi?.applicationType == ApplicationType.MyChart) {
            CoreShareButton(
                onClick = {
                    showShareWarning.value = true
                },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(8.dp)
            )
        }

        if (showShareWarning.value) {
            ShareWarningAlert(
                showShareWarning,
                theme,
                onAllowShare = {
                    // If there is no contentUri set or an error occurred when setting it
                    if (contentUri.value == null || contentUri.value?.isFailure == true) {
                        // A failed conversion is retried on the next confirm, while a success is
                        // kept in contentUri so later shares reuse the same copied file instead of
                        // copying again.
                        contentUri.value = tryConvertToContentUri(context, sharedFile.value, fileUri)
                    }

                    contentUri.value?.getOrNull()?.let { resolvedContentUri ->
                        // There was a successfully converted uri open a share intent
                        shareContent(context, readerLauncher, resolvedContentUri)
                    } ?: run {
                        // There was a failure when attempting to convert the uri
                        Toast.makeText(
                            context,
                            context.getString(R.string.wp_file_view_share_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )
        }
    }
}

/**
 * This composable is presented when the file type cannot be displayed.
 * @param onShare The callback that is invoked when the link button is clicked
 */
@Composable
private fun ZeroStateFileView(
    modifier: Modifier = Modifier,
    onShare: () -> Unit
) = BoxWithConstraints(
    modifier = modifier.padding(16.dp),
    contentAlignment = Alignment.Center
) {
    // The image is sized from the shorter side of the available space, so it fits in either
    // orientation. For example, maxWidth 1000 px and maxHeight 2000 px gives 200 px, converted to
    // dp.
    val calculatedImageSize = with(LocalDensity.current) {
        if (constraints.maxWidth < constraints.maxHeight) {
            (constraints.maxWidth * 0.2).toInt().toDp()
        } else {
            (constraints.maxHeight * 0.2).toInt().toDp()
        }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The box is 1.5 times the image size, leaving room for the circle drawn behind the image.
        val circleBackgroundWidth = calculatedImageSize * 1.5f

        Box(
            modifier = Modifier.size(circleBackgroundWidth),
            contentAlignment = Alignment.Center
        ) {
            Image(
                modifier = Modifier
                    .size(calculatedImageSize)
                    .drawBehind {
                        // Draw a white round background behind the image
                        drawCircle(
                            color = Color.White,
                            radius = (size.width * 0.75).toFloat()
                        )
                    },
                painter = painterResource(id = R.drawable.folder_with_heart),
                contentDescription = null,
            )
        }

        MyChartText(
            modifier = Modifier
                .padding(top = 8.dp),
            text = stringResource(id = R.string.wp_file_view_file_cannot_be_displayed_title),
            fontRamp = FontRamp.H4,
            textAlign = TextAlign.Center,
        )
        MyChartText(
            modifier = Modifier
                .padding(top = 8.dp),
            text = stringResource(
                id = R.string.wp_file_view_file_cannot_be_displayed_detailed,
                getAppDisplayName()
            ),
            textAlign = TextAlign.Center,
        )
        CoreButton(
            onShare,
            modifier = Modifier.padding(top = 8.dp),
            type = CoreButton.ButtonType.LINK,
            text = stringResource(id = R.string.wp_file_view_file_cannot_be_displayed_link)
        )
    }
}

@Preview(
    device = "spec:id=reference_phone,shape=Normal,width=891,height=411,unit=dp,dpi=420"
)
@Composable
private fun ZeroStateFileViewLandscapePreview() {
    // An empty uri with UNKNOWN type always takes the zero state path, so this preview never opens
    // a file.
    FileView(fileUri = "".toUri(), mimeType = MimeType.UNKNOWN)
}

@Preview
@Composable
private fun ZeroStateFileViewPortraitPreview() {
    FileView(fileUri = "".toUri(), mimeType = MimeType.UNKNOWN)
}

private fun getAppDisplayName(): String {
    // An empty name is used when no application API is present.
    return applicationApi?.getAppDisplayName(applicationApi?.appContext) ?: ""
}

fun getFileNameFromContentUri(context: Context, contentUri: Uri): String {
    return context.contentResolver
        .query(contentUri, null, null, null, null)
        ?.use { cursor ->
            cursor.moveToFirst()
            // A negative index means the provider has no display name column; the result is then
            // null and the last path segment is used instead, or an empty string.
            cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                .takeIf { it >= 0 }
                ?.let { columnIndex ->
                    cursor.getString(columnIndex)
                }
        }
        ?: contentUri.lastPathSegment.orEmpty()
}

fun makeCreateDocumentIntent(
    context: Context,
    contentUri: Uri,
    fileName: String
): Intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
    addCategory(Intent.CATEGORY_OPENABLE)

    putExtra(Intent.EXTRA_TITLE, fileName)
    // The MIME type is taken from the content uri so the document picker can suggest a matching
    // file type.
    type = MimeType.getMimeTypeStringFromContentUri(context, contentUri)
}

fun onCreateDocumentResult(
    context: Context,
    result: ActivityResult,
    fileUri: Uri
) {
    if (result.resultCode == Activity.RESULT_OK) {
        // A result with no data uri means nothing was picked, so the copy is skipped.
        val selectedContentUri = result.data?.data ?: return

        // The source is read from fileUri, not from the shared copy, so saving works even when no
        // share copy was made. If either stream cannot be opened, nothing is written.
        context.contentResolver.openInputStream(fileUri)?.use { inputStream ->
            context.contentResolver.openOutputStream(selectedContentUri)?.use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }
    }
}

/**
 * Launches a share chooser for [Intent.ACTION_SEND] with the content uri given. A companion
 * [Intent.ACTION_CREATE_DOCUMENT] is added to the chooser as an initial intent.
 */
fun shareContent(context: Context, launcher: ManagedActivityResultLauncher<Intent, ActivityResult>, contentUri: Uri) {
    val fileIntent = Intent(Intent.ACTION_SEND).apply {
        putExtra(Intent.EXTRA_STREAM, contentUri)
        // Temporary permission to read the data at uri.
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        type = MimeType.getMimeTypeStringFromContentUri(context, contentUri)
    }
    Intent.createChooser(fileIntent, null)
        .also { chooser ->
            chooser.addCreateDocumentIntentToChooser(context, contentUri)
            // The chooser's result comes back to readerLauncher, which saves the file only on
            // RESULT_OK, so a cancelled picker writes nothing.
            launcher.launch(chooser)
        }
}

/**
 * This function will return a result containing the Uri for use in the share intent. If successful
 * it will create the share files directory if needed and copy the related file to there and return
 * that files Uri. Any exception thrown is captured and returned as a failure.
 */
fun tryConvertToContentUri(context: Context, shareDirectory: File, fileUri: Uri): Result<Uri> {
    return runCatching {
        // Create the share directory if needed
        shareDirectory.mkdirs()
        // The copy is named after the source's last path segment; a null segment becomes the
        // literal text "null". Files.copy fails if that name already exists, and the failure is
        // returned rather than thrown.
        val sharedFile = shareDirectory.resolve(fileUri.lastPathSegment.toString())
        // Copy the contents of the original file over
        Files.copy(fileUri.toFile().toPath(), sharedFile.toPath())
        FileProvider.getUriForFile(
            context,
            FileUtil.getMyChartAuthority(context),
            sharedFile,
            sharedFile.name
        )
    }
}

/**
 * Adds an Intent modified from [makeCreateDocumentIntent] to the share sheet by making it an
 * initial intent.
 */
fun Intent.addCreateDocumentIntentToChooser(context: Context, contentUri: Uri) {
    val createDocumentIntent = makeCreateDocumentIntent(
        context,
        contentUri,
        getFileNameFromContentUri(context, contentUri)
    )

    // Add the Create Document into the initial intents as an option to save to files
    putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(createDocumentIntent))
}

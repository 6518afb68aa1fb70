/*
 * Hosts a PdfViewerFragment inside Compose through a view binding, loads the given Uri into it,
 * and asks it to refresh its view when the screen orientation changes.
 */
package com.brivitra.patientengagement.core.file.pdf

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.viewinterop.AndroidViewBinding
import com.brivitra.patientengagement.core.databinding.WpPdfFragmentContainerViewBinding
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment

@Composable
fun PDFView(
    pdfUri: Uri
) {
    val configuration = LocalConfiguration.current
    // Set by the update block below. It stays null until the first update runs, so the orientation
    // collector has no fragment to refresh before then.
    var pdfFragment: PdfViewerFragment? by remember { mutableStateOf<PdfViewerFragment?>(null) }
    // Re-layout the hosted PDF fragment whenever the orientation changes
    LaunchedEffect(configuration) {
        // snapshotFlow emits the current orientation first, so refreshView also runs once when the
        // effect starts if a fragment is already known.
        snapshotFlow { configuration.orientation }
            .collect { pdfFragment?.refreshView() }
    }
    AndroidViewBinding(
        factory = WpPdfFragmentContainerViewBinding::inflate,
        modifier = Modifier.background(Color.White),
        update = {
            val fragment = fragmentContainerView.getFragment() as PdfViewerFragment
            fragment.disableSnackbar()
            fragment.reloadPdfFile(pdfUri)
            pdfFragment = fragment
        }
    )
}

/*
 * Embeds a pre-login COVID status view, built by the infection control API, in a Compose column
 * under a thin grey divider. The view is created from the current context, view model store owner
 * and lifecycle owner, plus the caller's entry, theme and model, then handed to AndroidView as is.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.component.util.infectionControlApi
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme

@Composable
fun PreLoginCovidStatusWidget(
    model: LiveModel?,
    phonebookEntry: IPEPhonebookEntry,
    theme: IPETheme,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val viewModelStoreOwner = LocalViewModelStoreOwner.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // remember has no keys, so the widget is built only on first composition; later changes to
    // model, phonebookEntry or theme do not rebuild it.
    val widget = remember {
        infectionControlApi?.makePreloginCovidStatusWidget(
            context,
            viewModelStoreOwner,
            lifecycleOwner,
            phonebookEntry,
            theme,
            model
        )
    }
    // When infectionControlApi is null or returns no widget, nothing is drawn, not even the
    // divider.
    if(widget != null) {
        Column(modifier = modifier) {
            HorizontalDivider(thickness = 2.dp, color = colorResource(id = R.color.wp_VeryLightGrey))
            AndroidView(factory = {
                widget
            }, modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp), )
        }

    }
}

/*
 * Draws one list row: a decorative 32dp icon followed by body text, both given as resource ids by
 * the caller. The confirmation content uses it once for each item it lists. The icon is kept out
 * of the accessibility tree, so a screen reader announces only the text.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

/**
 * The opt-in is needed because invisibleToUser is marked experimental in Compose UI.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun IconTextRow(textId: Int, iconId: Int) {
    Row(
        modifier = Modifier.padding(top = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(iconId),
            contentDescription = "",
            modifier = Modifier
                .padding(start = 4.dp, end = 8.dp)
                .size(32.dp)
                .semantics(mergeDescendants = false) {
                    // This hides the image from accessibility services. Together with the empty
                    // contentDescription, it means the icon adds nothing to what is read aloud.
                    this.invisibleToUser()
                }
        )
        MyChartText(
            id = textId,
            fontRamp = FontRamp.Body,
        )
    }
}

package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics

import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

/**
 * Username text of an Epic ID label, hidden from accessibility services
 */
internal val epicIDUsernameLabel: @Composable (String) -> Unit = { usernameText ->
    MyChartText(
        text = usernameText,
        modifier = Modifier.clearAndSetSemantics {
        },
        style = FontRamp.Subtle
    )
}

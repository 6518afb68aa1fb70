/*
 * Draws the pre-sign-in welcome as one centred column and holds no state: a tap on either button
 * just calls the lambda passed in, so the caller decides what sign-in or account creation does.
 */
package edu.alrizo.alrizo.ui.login.prelogin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alrizo.patient.R
import edu.alrizo.alrizo.theme.mcSerifBodySmall
import edu.alrizo.alrizo.theme.mcSerifHeadlineMedium

/**
 * The welcome before sign-in: a title, a line on what signing in gives, and the two ways on.
 */
@Composable
fun PreLoginScreenComposable(
    onSignInClicked: () -> Unit,
    onCreateAccountClicked: () -> Unit,
) {
    // Padding comes after fillMaxSize, so content sits 24dp inside the screen edges; spacedBy puts
    // 16dp between children and centres the whole group vertically.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = stringResource(R.string.pre_login_title), style = MaterialTheme.typography.mcSerifHeadlineMedium)
        Text(text = stringResource(R.string.pre_login_message), style = MaterialTheme.typography.mcSerifBodySmall)
        // Both buttons fill the column's width, less the 24dp padding on each side.
        Button(onClick = onSignInClicked, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.pre_login_sign_in))
        }
        // Outlined, unlike the filled sign-in button above.
        OutlinedButton(onClick = onCreateAccountClicked, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.pre_login_create_account))
        }
    }
}

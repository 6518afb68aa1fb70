/*
 * Draws the search bar's search icon. Its drawable comes from the core library's R class rather
 * than the app library's.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.brivitra.patientengagement.core.R

internal val SearchIconLambda: @Composable () -> Unit = {
    Icon(
        painterResource(R.drawable.wp_ic_search),
        ""
    )
}

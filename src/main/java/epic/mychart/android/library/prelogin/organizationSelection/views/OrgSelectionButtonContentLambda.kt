package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Bottom app bar content; renders nothing
internal val OrgSelectionButtonContentLambda: @Composable RowScope.() -> Unit = {}

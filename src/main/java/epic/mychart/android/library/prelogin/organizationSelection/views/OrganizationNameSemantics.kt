/*
 * Semantics block that sets the server's organization name as the node's content description. When
 * the name is null it uses an empty string, so the property is set on every call.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import epic.mychart.android.library.prelogin.WebServer

internal class OrganizationNameSemantics(private val server: WebServer) : ((SemanticsPropertyReceiver) -> Unit) {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = server.organizationName ?: ""
    }
}

package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import epic.mychart.android.library.prelogin.WebServer

/**
 * Sets the content description to the organization name, or an empty string if there is none.
 * @param server The server whose name should be the content description
 */
internal class OrganizationContentDescription(private val server: WebServer) : ((SemanticsPropertyReceiver) -> Unit){
    /**
     * Same behaviour as OrganizationNameSemantics.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // An empty string still sets the property, so the node always carries a content
        // description.
        semantics.contentDescription = server.organizationName ?: ""
    }
}

/*
 * Embeds the view-based AppointmentArrivalPermissionsFragment inside Compose: AndroidView calls
 * createContainerView, which inflates a container layout and commits a transaction that places the
 * permissions fragment, built from the given UserContext, into it.
 */
package epic.mychart.android.library.location.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.session.UserContext
import epic.mychart.android.library.R

@Composable
fun PermissionFragmentContainer(
    userContext: UserContext?
) {
    // Inflates a plain container and places the permissions fragment into it.
    fun createContainerView(context: Context): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.wp_fragment_container, null, false)
        // The cast assumes the hosting context is an AppCompatActivity; any other context throws
        // ClassCastException.
        val transaction = (context as AppCompatActivity).supportFragmentManager.beginTransaction()
        val fragment = AppointmentArrivalPermissionsFragment.newInstance(userContext)
        transaction.replace(R.id.fragment_container_view, fragment)
        transaction.commit()
        return view
    }

    // The factory runs only when the view is first created, so recomposition does not repeat the
    // fragment transaction.
    AndroidView(
        factory = { context: Context -> createContainerView(context) },
        modifier = Modifier.fillMaxSize()
    )
}

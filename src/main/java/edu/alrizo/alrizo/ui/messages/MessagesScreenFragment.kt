/*
 * Hosts the messages screen as a Compose view inside an inflated navigation-container layout. The
 * view model is fetched in onCreate. It is then used in onViewCreated to connect observers, set
 * the toolbar and render the composable, and again on each loadData call. Because the field is
 * lateinit, these later steps need onCreate to have run first.
 */
package edu.alrizo.alrizo.ui.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.AndroidEntryPoint
import com.alrizo.patient.R
import edu.alrizo.alrizo.theme.MayoTheme

@AndroidEntryPoint
class MessagesScreenFragment : Hilt_MessagesScreenFragment() {
    private lateinit var viewModel: MessagesScreenViewModel

    override fun getAnalyticsScreenName(): String {
        return getString(R.string.screen_name_messages)
    }

    override fun loadData() {
        super.loadData()
        // Throws UninitializedPropertyAccessException if this runs before onCreate has set the
        // view model.
        viewModel.loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(MessagesScreenViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_composable_base_navigation_container,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        connectAndObserveViewModels(viewModel)

        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        this.toolbar = toolbar

        // Compose content is set only while the fragment has an activity.
        activity?.let {
            view.findViewById<ComposeView>(R.id.patient_compose_view).setContent {
                MayoTheme {
                    MessagesScreenComposable(viewModel)
                }
            }
        }
    }
}

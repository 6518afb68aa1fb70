/*
 * Hosts the FAQ screen. The view model is created in onCreate and must exist before onViewCreated,
 * since the field is lateinit. onViewCreated first subscribes to the view model, then fills the
 * ComposeView with FAQCompose inside MayoTheme. Each navigateToPath event opens the supported
 * devices destination.
 */
package edu.alrizo.alrizo.ui.connecteddevices.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.utility.SingleLiveEvent

@AndroidEntryPoint
class FAQFragment : Hilt_FAQFragment() {
    private lateinit var viewModel: FAQViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the same instance survives configuration changes and is the
        // one passed to FAQCompose.
        viewModel =
            ViewModelProvider(this)[FAQViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_faq, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val faqComposeView: ComposeView = view.findViewById(R.id.faq_compose_view)

        connectAndObserveViewModel(viewModel)

        activity?.let { activity ->
            faqComposeView.setContent {
                MayoTheme {
                    FAQCompose(
                        viewModel = viewModel
                    )
                }
            }
        }
    }

    override fun connectAndObserveViewModel(viewModel: BaseViewModel) {
        super.connectAndObserveViewModel(viewModel)

        (viewModel as FAQViewModel).navigateToPath.observe(viewLifecycleOwner) { navigateEvent ->
            navigateToSupportedDevices(navigateEvent)
        }
    }

    override fun getAnalyticsScreenName(): String = getString(R.string.screen_name_faq)

    private fun navigateToSupportedDevices(navigateEvent: SingleLiveEvent<String>) {
        // The path only decides whether to navigate; its value is not passed to the navigate call.
        val path = navigateEvent.contentIfNotHandled
        if (path != null) {
            view?.findNavController()
                ?.navigate(R.id.action_faq_to_supported_devices, null)
        }
    }
}

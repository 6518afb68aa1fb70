/*
 * Shows the home screen by creating a HomeScreenViewModel in onCreate and, once the view exists,
 * observing its LiveData on the view lifecycle. Item lists are drawn into a Compose view under
 * MayoTheme. Navigation events are forwarded to the shared view model, and function events are
 * called with the hosting activity.
 */
package edu.alrizo.alrizo.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.navigation.NavTabPathBundleModel
import android.content.Context

@AndroidEntryPoint
class HomeScreenFragment : Hilt_HomeScreenFragment() {
    private lateinit var viewModel: HomeScreenViewModel
    private var composeView: ComposeView? = null

    override fun getAnalyticsScreenName(): String {
        return getString(R.string.home_screen_name)
    }

    /**
     * viewModel is lateinit, so this needs onCreate to have run first.
     */
    override fun loadData() {
        super.loadData()
        viewModel.onLoadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(HomeScreenViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        connectAndObserveViewModels(viewModel)

        toolbar = view.findViewById(R.id.toolbar)

        // Without an activity, composeView stays null and the observers below are never
        // registered.
        activity?.let {
            composeView = view.findViewById(R.id.home_screen_compose_view)
            connectAndObserveViewModel()
        }
    }

    fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel(viewModel)

        // Registering with viewLifecycleOwner stops delivery once the view is destroyed.
        viewModel.adapterItems.observe(viewLifecycleOwner, this::renderItems)
        viewModel.navigateToTabThenPath.observe(viewLifecycleOwner, this::handleNavigateToTabThenPath)
        viewModel.epicFunction.observe(viewLifecycleOwner, this::handleEpicFunction)
    }

    private fun renderItems(adapterItems: List<Any>) {
        // An empty list leaves whatever content was set before, rather than clearing the screen.
        if (adapterItems.isNotEmpty()) {
            composeView?.setContent {
                MayoTheme {
                    HomeScreenComposableView(items = adapterItems,
                            viewModel = viewModel,
                            onClickWithTag = viewModel::onClickWithTag)
                }
            }
        }
    }

    private fun handleNavigateToTabThenPath(pathBundleModelEvent: SingleLiveEvent<NavTabPathBundleModel>) {
        // The post happens only when contentIfNotHandled yields a non-null model.
        pathBundleModelEvent.contentIfNotHandled?.let {
            sharedViewModel.postNavTabAndPath(it)
        }
    }

    private fun handleEpicFunction(function: SingleLiveEvent<(context: Context) -> Unit>) {
        function.contentIfNotHandled?.let {
            // requireActivity throws if the fragment is detached when the event arrives.
            it(requireActivity())
        }
    }
}

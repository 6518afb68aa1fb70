/*
 * Hosts the appointments screen: a button toggle group picks the tab and a ViewPager2 shows its
 * page, while the screen view model decides the position. Button checks go to
 * resolveTabToggleSelect, and tab requests from the activity-wide shared view model go to
 * changeTab. The fragment then follows pagerPosition and updatebundles to move or rebuild the
 * pager. onCreate must run before onViewCreated, since the observers read both view models. Inline
 * alerts are drawn in a ComposeView whenever the alert list is non-empty.
 */
package edu.alrizo.alrizo.ui.appointments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButtonToggleGroup
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.alertsinline.AlertsInlineScreenComposable
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag

@AndroidEntryPoint
class AppointmentsScreenFragment : Hilt_AppointmentsScreenFragment() {
    private lateinit var viewModel: AppointmentsScreenViewModel
    /**
     * Null when the fragment has no activity at onCreate, in which case tab requests from the
     * shared model are never observed.
     */
    private var appointmentSharedViewModel: AppointmentSharedViewModel? = null
    private var stateAdapter: AppointmentsStateAdapter? = null
    private lateinit var viewPager: ViewPager2
    private var toggleGroup: MaterialButtonToggleGroup? = null

    override fun getAnalyticsScreenName() = getString(R.string.screen_name_appointments)

    override fun loadData() {
        super.loadData()
        viewModel.loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[AppointmentsScreenViewModel::class.java]
        appointmentSharedViewModel = activity?.run {
            ViewModelProvider(this)[AppointmentSharedViewModel::class.java]
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_appointments_compound_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPager = view.findViewById(R.id.fragment_view_holder)
        toggleGroup = view.findViewById(R.id.appointments_toggle_group)
        // The listener also fires for the button being unchecked, so only the newly checked id is
        // forwarded.
        toggleGroup?.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                viewModel.resolveTabToggleSelect(checkedId)
            }
        }
        connectAndObserveViewModel()
    }

    /**
     * Builds the page adapter only when both an identity and a current patient exist. Otherwise it
     * stores and returns null, which leaves the pager empty.
     */
    private fun createStateAdapter(): AppointmentsStateAdapter? {
        val identity = currentIdentity
        val adapter = if (identity != null) {
            getCurrentPatient()?.let { patient -> AppointmentsStateAdapter(this, identity, patient) }
        } else {
            null
        }
        stateAdapter = adapter
        return adapter
    }

    fun connectAndObserveViewModel() {
        super.connectAndObserveViewModels(viewModel)

        viewModel.pagerPosition.observe(viewLifecycleOwner) { position ->
            // Jumps without scrolling past the pages between: a page made mid-scroll could keep
            // its list unlaid out.
            viewPager.setCurrentItem(position, false)
        }
        viewModel.updatebundles.observe(viewLifecycleOwner) { _ ->
            toggleGroup?.check(viewModel.currentTab)
            // A fresh adapter rebuilds every page for the current identity and patient. Swiping is
            // disabled, so pages move only when set from code.
            viewPager.adapter = createStateAdapter()
            viewPager.currentItem = viewModel.currentTabIndex
            viewPager.isUserInputEnabled = false
        }
        viewModel.showInlineAlerts.observe(viewLifecycleOwner) { alerts ->
            if (alerts!!.isNotEmpty()) {
                view?.findViewById<ComposeView>(R.id.inline_alerts)?.setContent {
                    MayoTheme {
                        val navigationViewModel = sharedViewModel
                        // Keyed on the view model so the same click handler is kept across
                        // recompositions. The alerts always pass their item.
                        val onClickWithTag = remember(navigationViewModel) { { item: Any?, tag: ViewHolderActionTag -> navigationViewModel.onClickWithTag(item!!, tag) } }
                        AlertsInlineScreenComposable(alerts, onClickWithTag)
                    }
                }
            }
        }
        // Each request is consumed once, so a recreated view does not replay an old tab change.
        appointmentSharedViewModel?.let { shared ->
            shared.changeTabTo.observe(viewLifecycleOwner) { event ->
                event.contentIfNotHandled?.let { nextTab ->
                    viewModel.changeTab(nextTab)
                }
            }
        }
    }
}

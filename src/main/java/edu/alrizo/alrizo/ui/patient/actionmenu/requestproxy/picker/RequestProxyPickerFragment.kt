/*
 * Shows a selectable list for one proxy-request field, either legal sex or relationship, picked by
 * a "TYPE" entry, with the current choice stored under "ITEM". onCreate reads both values from the
 * arguments and then from saved state. onActivityCreated builds the view model from them and
 * starts observing it. Each list it emits goes to the adapter and invalidates the options menu, so
 * the clear action's enabled state is checked again. Taps and clear are forwarded to the view
 * model, and onSaveInstanceState writes its current selection back under the same keys.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.KeyValueStringString
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.view.RecyclerViewDividerItemDecoration

class RequestProxyPickerFragment : BaseAuthenticatedPatientFragment<RequestProxyPickerViewModel>() {
    /**
     * Set only in onCreate when a "TYPE" string is present; if neither bundle holds one, reading
     * it in later callbacks throws.
     */
    private lateinit var type: RequestProxyPickerType
    /**
     * At most one of this and relationshipItem is filled, matching type.
     */
    private var legalSexItem: String? = null
    private var relationshipItem: KeyValueStringString? = null
    private var adapter: RequestProxyPickerAdapter? = null

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        viewModel.adapterItems.observe(viewLifecycleOwner, { updateAdapterItems(it) })
    }

    override fun getAnalyticsScreenName(): String {
        return when (type) {
            // The !! throws if no tracking string comes back for the id.
            RequestProxyPickerType.LEGAL_SEX -> getTrackingString(R.string.screen_name_patient_legal_sex)!!
            RequestProxyPickerType.RELATIONSHIP -> getTrackingString(R.string.screen_name_patient_relationship)!!
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            // The factory gets the item read in onCreate, so the initial selection comes from the
            // arguments or the restored state.
            viewModel = ViewModelProvider(
                this,
                RequestProxyPickerViewModelFactory(
                    it.application,
                    currentIdentity,
                    currentPatient,
                    type,
                    legalSexItem,
                    relationshipItem
                )
            ).get(RequestProxyPickerViewModel::class.java)
            connectAndObserveViewModel()
        }
    }

    override fun onBackPressed() {
        viewModel.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {
            it.getString("TYPE")?.let { data ->
                type = RequestProxyPickerType.valueOf(data)
                when (type) {
                    RequestProxyPickerType.LEGAL_SEX -> legalSexItem = it.getString("ITEM")
                    RequestProxyPickerType.RELATIONSHIP -> relationshipItem = it.getParcelable("ITEM")
                }
            }
        }
        // Read after the arguments, so a restored type and item replace the ones passed in;
        // valueOf throws for an unknown name.
        savedInstanceState?.let {
            it.getString("TYPE")?.let { data ->
                type = RequestProxyPickerType.valueOf(data)
                when (type) {
                    RequestProxyPickerType.LEGAL_SEX -> legalSexItem = it.getString("ITEM")
                    RequestProxyPickerType.RELATIONSHIP -> relationshipItem = it.getParcelable("ITEM")
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_clear, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler_view_base, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_clear) {
            viewModel.onClearClicked()
            // Stays disabled until the menu is prepared again, which the next adapter update
            // triggers through invalidateOptionsMenu.
            item.isEnabled = false
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The menu can be prepared before onActivityCreated assigns viewModel, so the clear action
        // stays disabled until it exists.
        menu.findItem(R.id.action_clear)?.run { isEnabled = isViewModelInitialized && viewModel.isClearEnabled }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("TYPE", type.name)
        // Both selections use the "ITEM" key; if both were non-null, the parcelable written next
        // would replace this string.
        viewModel.selectedLegalSex?.let { outState.putString("ITEM", it) }
        viewModel.selectedRelationship?.let { outState.putParcelable("ITEM", it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        (view.context as AppCompatActivity).setSupportActionBar(toolbar)
        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Created before the RecyclerView is looked up so it can be attached below; each click is
        // forwarded to the view model.
        activity?.let { adapter = RequestProxyPickerAdapter(it) { onItemClicked(it) } }
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(activity)
            with(view.context) {
                // The divider is added only when the drawable resolves.
                ContextCompat.getDrawable(this, R.drawable.recycler_view_line_divider_styled)?.also { divider ->
                    it.addItemDecoration(RecyclerViewDividerItemDecoration(divider, 0, 0, true))
                }
            }
            it.adapter = adapter
        }
    }

    private fun onItemClicked(item: Any) {
        viewModel.onClicked(item)
    }

    private fun updateAdapterItems(items: List<Any>) {
        // Invalidated on every emission so onPrepareOptionsMenu recomputes isClearEnabled for the
        // new list.
        requireActivity().invalidateOptionsMenu()
        adapter?.submitList(items)
    }
}

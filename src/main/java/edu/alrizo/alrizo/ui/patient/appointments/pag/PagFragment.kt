/*
 * A screen fragment that shows a share menu action and an error or empty panel, both driven by
 * PagViewModel. onViewCreated binds the toolbar and the error views. onActivityCreated then gets
 * the view model and subscribes to it, and observers touch those views, so binding has to come
 * first. Share visibility arrives as an event that is saved in shareVisible and applied when the
 * options menu is rebuilt. The panel's button reloads data, and a result for request code 93
 * finishes the host activity.
 */
package edu.alrizo.alrizo.ui.patient.appointments.pag

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.utility.SingleLiveEvent
import kotlin.NoWhenBranchMatchedException

class PagFragment : BaseAuthenticatedPatientFragment<PagViewModel>() {
    /**
     * Starts false, so the share action stays hidden until the view model sends true.
     */
    private var shareVisible: Boolean = false
    
    /**
     * Assigned in onViewCreated; reading this or the views below earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var errorLayout: ConstraintLayout

    private lateinit var errorImageView: ImageView

    private lateinit var errorTitleTextView: TextView

    private lateinit var errorDetailTextView: TextView

    private lateinit var errorActionButton: MaterialButton

    /* Connect / Observe */

    private fun onShareVisibleChanged(event: SingleLiveEvent<Boolean>) {
        event.contentIfNotHandled?.let { shouldShow ->
            shareVisible = shouldShow
            // Makes the menu rebuild, so onCreateOptionsMenu reads the new shareVisible.
            requireActivity().invalidateOptionsMenu()
        }
    }

    private fun onErrorChanged(error: Boolean?) {
        when (error) {
            // Alpha shows or hides the panel while leaving it in the layout.
            true -> errorLayout.alpha = 1.0f
            false -> errorLayout.alpha = 0.0f
            // A null value is rejected by throwing rather than ignored.
            null -> throw NoWhenBranchMatchedException()
        }
    }

    private fun onErrorCellChanged(cell: CellErrorOrEmpty) = showErrorCell(cell)

    /* Set Information */

    private fun showErrorCell(cell: CellErrorOrEmpty) {
        errorImageView.apply {
            clipToOutline = true
            setImageResource(cell.icon)
        }

        // Each text is a string resource formatted with the cell's arguments spread as varargs.
        errorTitleTextView.text = errorTitleTextView.context.getString(cell.message.stringId, *cell.message.strings)
        errorDetailTextView.text = errorDetailTextView.context.getString(cell.detail.stringId, *cell.detail.strings)

        errorActionButton.apply {
            text = context.getString(cell.actionText.stringId, *cell.actionText.strings)
            // Each shown cell replaces the previous click listener, so only one reload handler is
            // attached.
            setOnClickListener { onErrorActionClick(it) }
        }
    }

    private fun onErrorActionClick(view: View) = viewModel.reloadData()


    /* BaseFragment */

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()

        // Observing with viewLifecycleOwner ties these subscriptions to the fragment's view, not
        // the fragment.
        with(viewModel) {
            isShareVisible.observe(viewLifecycleOwner, Observer { onShareVisibleChanged(it) })
            isError.observe(viewLifecycleOwner, Observer { onErrorChanged(it) })
            errorCell.observe(viewLifecycleOwner, Observer { onErrorCellChanged(it) })
        }
    }

    override fun getAnalyticsScreenName(): String? = getTrackingString(R.string.screen_name_patient_patient_appointment_guide)

    /* Lifecycle */

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.run {
            val factory = PagViewModelFactory(application, currentIdentity, currentPatient)
            // Inside run, this is the activity, so the view model is scoped to the activity and
            // outlives recreation of this fragment.
            viewModel = ViewModelProvider(this, factory).get(PagViewModel::class.java)

            // Subscribing here comes after onViewCreated, so the lateinit views exist when
            // observers fire.
            connectAndObserveViewModel()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // For request code 93 the result code and data are ignored and the activity always
            // finishes.
            93 -> activity?.finish()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_share, menu)
        // Set right after inflating, so every rebuild reflects the latest shareVisible.
        menu.findItem(R.id.action_share).isVisible = shareVisible
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_patient_pag, container, false)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                // Shares the file named by the view model and consumes the click.
                sharePdf(viewModel.pagFileName)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        // The toolbar has to become the support action bar before the home indicator below is set
        // on it.
        toolbar?.run { (activity as? AppCompatActivity)?.setSupportActionBar(toolbar) }

        val closeIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_black_24dp)
        // The close icon is tinted with the link colour via SRC_ATOP; if the drawable is null, no
        // tint is applied.
        closeIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextCompat.getColor(requireContext(), R.color.action_link_text_color), BlendModeCompat.SRC_ATOP)
        (view.context as AppCompatActivity).supportActionBar?.run { setHomeAsUpIndicator(closeIcon) }
        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // clipToOutline is set here at binding time and again in showErrorCell.
        errorLayout = view.findViewById(R.id.cell_error_or_empty_layout)
        errorImageView = view.findViewById(R.id.cell_error_or_empty_image_view)
        errorImageView.clipToOutline = true
        errorTitleTextView = view.findViewById(R.id.cell_error_or_empty_text_view)
        errorDetailTextView = view.findViewById(R.id.cell_error_or_empty_detail_text_view)
        errorActionButton = view.findViewById(R.id.cell_error_or_empty_button)
    }
}

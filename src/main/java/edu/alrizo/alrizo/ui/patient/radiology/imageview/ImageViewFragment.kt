/*
 * Shows a series of radiology images one page at a time in a ViewPager2 with swiping turned off,
 * so pages change only through the seek bar and the back and next buttons. The series comes in as
 * a parcelable argument in onCreate. It is replaced by the saved copy in onActivityCreated and
 * then passed to a view model factory together with currentIdentity and currentPatient. The view
 * model feeds the adapter's list and the toolbar subtitle through observed live data. The adapter
 * asks it to load each image by position, and each page selection updates the subtitle.
 */
package edu.alrizo.alrizo.ui.patient.radiology.imageview

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.ImageSeries
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.model.VarArgResourceString

class ImageViewFragment : BaseAuthenticatedPatientFragment<ImageViewViewModel>() {

    private lateinit var imageSeries: ImageSeries
    private lateinit var viewPager: ViewPager2
    private lateinit var seekBar: SeekBar
    private lateinit var imageViewAdapter: ImageViewAdapter

    /**
     * Every page selection, whether from the seek bar, the buttons or a restore, is forwarded so
     * the subtitle follows the shown position.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            viewModel.updateToolbarSubtitle(position)
        }
    }

    override fun getAnalyticsScreenName(): String? = getTrackingString(R.string.screen_name_patient_radiology_image_view)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A series in saved state replaces the argument read in onCreate; if the bundle lacks it,
        // the argument value stays.
        savedInstanceState?.let {
            it.getParcelable<ImageSeries>(ARG_IMAGE_SERIES)?.let { imageSeriesFromInstanceState ->
                imageSeries = imageSeriesFromInstanceState
            }
        }
        // With no activity the view model is never assigned or observed, which is why the share
        // action checks isViewModelInitialized.
        activity?.let {
            val imageViewViewModelFactory = ImageViewViewModelFactory(
                it.application,
                currentIdentity,
                currentPatient,
                imageSeries
            )
            // The view model is scoped to this fragment, so it survives configuration changes
            // and each fragment instance gets a view model built from its own series.
            viewModel = ViewModelProvider(this, imageViewViewModelFactory).get(ImageViewViewModel::class.java)
            // Observers are bound to viewLifecycleOwner, so this call must come after the view
            // exists, as it does in onActivityCreated.
            connectAndObserveViewModel()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // requireNotNull throws if the fragment was created without the series argument.
        imageSeries = requireNotNull(requireArguments().getParcelable(ARG_IMAGE_SERIES))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_patient_image_view, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_patient_image_view, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                // Until the view model exists, share does nothing, but the item still counts as
                // handled.
                if (isViewModelInitialized) {
                    viewModel.shareImage(viewPager.currentItem)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(ARG_IMAGE_SERIES, imageSeries)
        // The current page is saved so onViewCreated can reopen the same image.
        outState.putInt(ARG_INITIAL_SELECTED_INDEX, viewPager.currentItem)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar?.let {
            (activity as? AppCompatActivity)?.setSupportActionBar(it)
        }
        // The close icon replaces the default up arrow. SRC_ATOP tints only its opaque pixels with
        // the link text colour.
        val closeIcon: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_black_24dp)
        closeIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            ContextCompat.getColor(requireContext(), R.color.action_link_text_color),
            BlendModeCompat.SRC_ATOP
        )
        (view.context as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(closeIcon)
        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The adapter reports positions through loadImageAt, which forwards them to the view
        // model; the items themselves arrive later through submitAdapterItems.
        imageViewAdapter = ImageViewAdapter(requireActivity(), ::loadImageAt)
        viewPager = view.findViewById(R.id.fragment_patient_image_view_view_pager)
        // Posting delays the jump until after this method has attached the adapter below; a bundle
        // without the key yields 0.
        savedInstanceState?.getInt(ARG_INITIAL_SELECTED_INDEX)?.let {
            viewPager.post {
                restorePage(it)
            }
        }
        viewPager.adapter = imageViewAdapter
        viewPager.isUserInputEnabled = false
        viewPager.registerOnPageChangeCallback(pageChangeCallback)

        seekBar = view.findViewById(R.id.fragment_patient_image_view_seek_bar)
        // Positions are zero-based, so a series of 10 images gives a maximum of 9.
        seekBar.max = imageSeries.imageCount - 1
        seekBar.progress = viewPager.currentItem
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // do nothing
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // do nothing
            }

            // The pager moves only when the thumb is released, so dragging across many images does
            // not page through each one.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                viewPager.setCurrentItem(this@ImageViewFragment.seekBar.progress, true)
            }
        })

        // A series of one image or none has nothing to step through, so the navigation row is
        // hidden.
        view.findViewById<RelativeLayout>(R.id.fragment_patient_image_view_navigation_layout).visibility =
            if (imageSeries.imageCount <= 1) {
                View.GONE
            } else {
                View.VISIBLE
            }

        view.findViewById<Button>(R.id.fragment_patient_image_view_back_button).setOnClickListener(::goToPreviousPage)
        view.findViewById<Button>(R.id.fragment_patient_image_view_next_button).setOnClickListener(::goToNextPage)
    }

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        viewModel.toolbarSubtitle.observe(viewLifecycleOwner, ::setToolbarSubtitle)
        viewModel.adapterItems.observe(viewLifecycleOwner, ::submitAdapterItems)
    }

    private fun setToolbarSubtitle(varArgStr: VarArgResourceString) {
        // The stored strings are spread as format arguments into the string resource.
        toolbar.subtitle = getString(varArgStr.stringId, *varArgStr.strings)
    }

    private fun submitAdapterItems(imageViewItems: List<Any>) {
        imageViewAdapter.submitList(imageViewItems)
    }

    private fun goToPreviousPage(view: View?) {
        // ViewPager2 clamps an out-of-range index, so back on page 0 stays at 0. Reading
        // currentItem back keeps the seek bar on the page actually chosen.
        viewPager.setCurrentItem((viewPager.currentItem - 1), true)
        seekBar.progress = viewPager.currentItem
    }

    private fun goToNextPage(view: View?) {
        viewPager.setCurrentItem((viewPager.currentItem + 1), true)
        seekBar.progress = viewPager.currentItem
    }

    private fun loadImageAt(position: Int) {
        viewModel.loadImage(position)
    }

    private fun restorePage(position: Int) {
        viewPager.setCurrentItem(position, false)
    }

    companion object {
        /**
         * One key serves both the fragment arguments and the saved instance state.
         */
        private const val ARG_IMAGE_SERIES = "IMAGE_SERIES"
        private const val ARG_INITIAL_SELECTED_INDEX = "INITIAL_SELECTED_INDEX"
    }
}

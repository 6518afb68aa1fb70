/*
 * Runs the search screen: a SearchView in the toolbar sends query text to a SearchViewModel, and
 * the model's results fill a RecyclerView through SearchAdapter. onViewCreated sets up the views
 * in order, then builds the view model through SearchViewModelFactory with the current identity
 * and patient, and only then registers observers. Queries reach the view model in three ways: on
 * submit, when the field is cleared, or through applyQuery. The view model replies through the
 * loadingState, adapterItems and searchText LiveData. Each result image is loaded with Glide and
 * cut to a circle, and staff results are first cropped from the top.
 */
package edu.alrizo.alrizo.ui.search

import android.Manifest
import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.alrizo.patient.R

import edu.alrizo.alrizo.data.model.Category
import edu.alrizo.alrizo.ui.BaseNavigationFragment
import edu.alrizo.alrizo.ui.view.RecyclerViewDividerItemDecoration
import edu.alrizo.alrizo.utility.SingleLiveEvent

import jp.wasabeef.glide.transformations.CropTransformation

class SearchFragment : BaseNavigationFragment() {

    /**
     * Nullable and exposed as a plain field; every use goes through a safe call, so if the layout
     * has no recycler_view the list is skipped rather than crashing.
     */
    @JvmField
    internal var recyclerView: RecyclerView? = null

    /**
     * Created in onViewCreated before the observers are registered, because adapterItems submits
     * straight into it.
     */
    private lateinit var listAdapter: SearchAdapter

    /**
     * Assigned only when the fragment has an activity at onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @VisibleForTesting
    lateinit var viewModel: SearchViewModel
    private lateinit var searchView: SearchView
    private lateinit var loadingLayout: ConstraintLayout

    override fun getAnalyticsScreenName(): String = application.getString(R.string.screen_name_search)

    @Deprecated("Deprecated in Java")
    @SuppressLint("ResourceType")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_search, menu)

        val searchManager = context?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchView = menu.findItem(R.id.action_search).actionView as SearchView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(
            R.layout.fragment_search,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The menu is inflated straight into the toolbar, and the search field is looked up from
        // that toolbar menu.
        toolbar = view.findViewById(R.id.toolbar)
        toolbar?.apply {
            setContentInsetsAbsolute(0, 0)
            inflateMenu(R.menu.menu_search)
        }
        // A missing toolbar, menu or custom_action_search item makes this cast throw, so the
        // layout and menu must provide both.
        searchView = toolbar?.menu?.findItem(R.id.custom_action_search)?.actionView as SearchView

        // With an unlimited max width and no iconified default, the field opens expanded and fills
        // the toolbar.
        searchView.maxWidth = Int.MAX_VALUE
        searchView.setIconifiedByDefault(false)

        // This is to prevent the SearchView from going into focus mode automatically on launch
        searchView.isFocusable = false

        // Pass the user input text to the view model
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves the default handling to the SearchView.
            override fun onQueryTextChange(queryText: String): Boolean {
                // Only a cleared field resets the query; typing non-empty text does nothing until
                // submit, so results are not re-queried on every keystroke.
                if (queryText.isEmpty()) {
                    viewModel.setQuery(queryText, updatePopup = false, isCleared = true)
                }
                return false
            }

            // An empty submit is ignored; returning false lets the SearchView carry out its
            // default submit action as well.
            override fun onQueryTextSubmit(queryText: String): Boolean {
                if (queryText.isNotEmpty()) {
                    viewModel.setQuery(queryText)
                    // The text is written back with submit=false so that this listener does not
                    // fire a second time.
                    searchView.setQuery(queryText, false)
                }
                return false
            }
        })

        // When audio recording is permitted, hook the search view up to the searchable info for voice input
        if (ContextCompat.checkSelfPermission(
                activity as SearchActivity,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            (searchView.context?.getSystemService(Context.SEARCH_SERVICE) as SearchManager).also { searchManager ->
                val baseApplication = application
                // getSearchableInfo returns null when the activity has no searchable
                // configuration, and then voice search is not set up.
                searchManager.getSearchableInfo(
                    ComponentName(baseApplication, SearchActivity::class.java)
                )?.also { searchableInfo ->
                    searchView.setSearchableInfo(searchableInfo)
                }
            }
        }
        loadingLayout = view.findViewById(R.id.fragment_search_loading_layout)
        // Row clicks go to the view model, and image loading is routed back to the fragment so
        // that loadImage can choose the transformation for each category.
        listAdapter = SearchAdapter(
            context = requireActivity(),
            onClicked = { adapterItem -> viewModel.onClicked(adapterItem) },
            loadImage = { category, url, imageView ->
                loadImage(category = category, url = url, imageView = imageView)
            }
        )

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.also { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(activity)
            // The divider is added only if the drawable resolves, inset on both sides by the two
            // dimension resources.
            ContextCompat.getDrawable(view.context, R.drawable.recycler_view_line_divider_styled)?.also { drawable ->
                val dividerStartMargin =
                    recyclerView.resources.getDimensionPixelSize(R.dimen.fragment_search_divider_start_margin)
                val dividerEndMargin =
                    recyclerView.resources.getDimensionPixelSize(R.dimen.fragment_search_divider_end_margin)
                recyclerView.addItemDecoration(
                    RecyclerViewDividerItemDecoration(
                        divider = drawable,
                        leftInset = dividerStartMargin,
                        rightInset = dividerEndMargin,
                        includeLastDivider = true
                    )
                )
            }
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = listAdapter
        }

        view.requestFocus()

        // The view model will be created using the custom factory
        activity?.let { activity ->
            val factory = SearchViewModelFactory(
                application = activity.application,
                identity = getCurrentIdentity(),
                patient = currentPatient
            )
            // The provider is scoped to this fragment, so an existing SearchViewModel is reused
            // and the factory runs only when none exists yet.
            viewModel = ViewModelProvider(this, factory).get(SearchViewModel::class.java)

            // Get the view model ready to operate
            connectAndObserveViewModel()
        }
    }

    /**
     * Works only after onViewCreated, since applyQuery reads both searchView and viewModel, which
     * are lateinit.
     */
    fun setIntentQuery(intentQuery: String) {
        applyQuery(intentQuery)
    }

    /**
     * The field text and the view model are updated separately; submit=false means
     * onQueryTextSubmit does not run, so the query is not sent twice.
     */
    fun applyQuery(query: String) {
        searchView.setQuery(query, false)
        viewModel.setQuery(query)
    }

    @SuppressLint("ResourceType")
    fun connectAndObserveViewModel() {
        // The base class wiring runs first, then the observers that are specific to this screen
        // are added.
        super.connectAndObserveViewModel(viewModel = viewModel)
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed, even
        // if the fragment instance lives on.
        viewModel.loadingState.observe(viewLifecycleOwner, Observer<Boolean> { isLoading ->
            when (isLoading) {
                // While loading, the list is hidden with INVISIBLE, so it keeps its layout space,
                // and focus is taken off the search field.
                true -> {
                    loadingLayout.visibility = View.VISIBLE
                    recyclerView?.visibility = View.INVISIBLE
                    searchView.clearFocus()
                }
                false -> {
                    loadingLayout.visibility = View.INVISIBLE
                    recyclerView?.visibility = View.VISIBLE
                }
            }
        })
        // A null list from adapterItems throws here because of the !!.
        viewModel.adapterItems.observe(viewLifecycleOwner, Observer { searchables ->
            listAdapter.submitList(searchables!!)
        })
        // Only a non-null contentIfNotHandled is written into the field, again without submitting.
        viewModel.searchText.observe(viewLifecycleOwner, Observer<SingleLiveEvent<String?>> { searchText ->
            searchText.contentIfNotHandled?.let { text ->
                searchView.setQuery(text, false)
            }
        })
    }

    // Loads the appropriate image based on the category of the search result
    fun loadImage(category: Category?, url: String, imageView: ImageView) {
        // A null answer from isStaffCategory matches neither branch, so no image request is made
        // for that row.
        when (viewModel.isStaffCategory(category)) {
            true -> {loadStaffImage(imageView, url)}
            false -> {loadCircleImage(imageView, url)}
            else -> {}
        }
    }

    // A staff image is a rounded image Crop to the top of the image
    fun loadStaffImage(imageView: ImageView, url: String) {
        // Side length in pixels of the square that the staff image is cropped to, taken from the
        // image-diameter dimension and scaled by the system display density.
        val imageDimenPx = (imageView.context.resources.getDimension(R.dimen.cell_search_result_image_diameter) *
                Resources.getSystem().displayMetrics.density).toInt()
        // The steps run in order: first a square is cropped from the top of the image, then a
        // circle is cut from that square, so the top part of the picture is kept instead of its
        // center.
        val options = RequestOptions.bitmapTransform(
            MultiTransformation(
                CropTransformation(imageDimenPx, imageDimenPx, CropTransformation.CropType.TOP),
                CircleCrop()
            )
        )
        Glide.with(imageView.context)
            .load(url)
            .apply(options)
            .into(imageView)
    }

    // A generic image is a rounded image
    private fun loadCircleImage(imageView: ImageView, url: String) {
        // The circle crop is centered on the image, unlike the staff crop.
        Glide.with(imageView.context)
            .load(url)
            .apply(RequestOptions.circleCropTransform())
            .into(imageView)
    }
}

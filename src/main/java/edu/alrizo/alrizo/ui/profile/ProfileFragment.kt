/*
 * Shows the profile screen as a list fed by ProfileViewModel, with a loading layout swapped in
 * while the view model reports loading. onCreate reads whether to show the collapsing toolbar, and
 * onViewCreated finds the views, builds the adapter, creates the view model through
 * ProfileViewModelFactory and only then starts observing it. loadData,
 * updateDisplayForIdentityChange and a successful result for request code 1 each push an identity
 * and patient into the view model through onIdentityUpdated. When the view model signals an
 * identity update, the fragment sends a local "identityUpdated" broadcast. Profile images load
 * through Glide, and a fallback text view is shown when loading fails.
 */
package edu.alrizo.alrizo.ui.profile

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.alrizo.patient.R
import edu.alrizo.alrizo.AlriZoApplication

import dagger.hilt.android.AndroidEntryPoint

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.model.ExistingUser
import edu.alrizo.alrizo.ui.view.RecyclerViewDividerItemDecoration
import edu.alrizo.alrizo.utility.InternalStorage

@AndroidEntryPoint
class ProfileFragment : Hilt_ProfileFragment() {

    // MARK: Variables
    private var showActionBar = true

    /**
     * Assigned only inside onViewCreated's activity?.let, so it stays unassigned if the fragment
     * has no activity at that point; any read before assignment throws.
     */
    private lateinit var viewModel: ProfileViewModel

    private lateinit var loadingLayout: ConstraintLayout
    /**
     * Nullable because the lookup in onViewCreated uses ?.apply, so every use goes through a safe
     * call.
     */
    private var recyclerView: RecyclerView? = null
    private lateinit var listAdapter: ProfileAdapter

    // MARK: Methods
    fun connectAndObserveViewModel() {
        // Hands this view model to the base-class version before this screen's own observers are
        // attached.
        super.connectAndObserveViewModel(viewModel)

        viewModel.apply {
            promptForPrivacy.observe(viewLifecycleOwner, Observer { event ->
                event.contentIfNotHandled?.let { user ->
                }
            })

            // INVISIBLE rather than GONE keeps the hidden view's layout space, so the screen does
            // not reflow when loading toggles.
            loadingState.observe(viewLifecycleOwner, Observer { loading ->
               when (loading) {
                   true -> {
                       loadingLayout.visibility = View.VISIBLE
                       recyclerView?.visibility = View.INVISIBLE
                   }
                   false -> {
                       loadingLayout.visibility = View.INVISIBLE
                       recyclerView?.visibility = View.VISIBLE
                   }
               }
            })

            adapterItems.observe(viewLifecycleOwner, Observer { items ->
                listAdapter.submitList(items)
            })

            currentIdentityWasUpdated.observe(viewLifecycleOwner, Observer { event ->
                event.contentIfNotHandled?.let {
                    broadcastIdentityUpdated() // just one-time since it's a singleEvent
                }
            })
        }
    }

    override fun getAnalyticsScreenName(): String {
        return application.getString(R.string.screen_name_profile)
    }

    /**
     * Pushes the base class's current identity and patient into the view model, but only once it
     * exists, because viewModel is lateinit.
     */
    override fun loadData() {
        super.loadData()

        if (isViewModelInitialized) {
            viewModel.onIdentityUpdated(currentIdentity, currentPatient)
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 with RESULT_OK and non-null data is handled. A missing or
        // wrong-typed CURRENT_IDENTITY extra yields null and nothing happens, but super runs for
        // every result.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Android 13 and later use the typed getParcelable; older versions use the
                    // untyped call with a safe cast, so both paths give null on a type mismatch.
                    val identity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        data.extras?.getParcelable("CURRENT_IDENTITY", Identity::class.java)
                    } else {
                        data.extras?.getParcelable<Parcelable>("CURRENT_IDENTITY") as? Identity
                    }
                    if (identity != null) {
                        val patient = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            data.extras?.getParcelable("CURRENT_PATIENT", Patient::class.java)
                        } else {
                            data.extras?.getParcelable<Parcelable>("CURRENT_PATIENT") as? Patient
                        }
                        // The patient may be null and is still passed. onSignIn runs only after
                        // the view model has the new identity.
                        viewModel.onIdentityUpdated(identity, patient)
                        viewModel.onSignIn()
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            // The existing value (true) is kept when the argument is absent or when there are no
            // arguments.
            showActionBar = getBoolean("SHOW_ACTION_BAR", showActionBar)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set the toolbar
        toolbar = view.findViewById(R.id.toolbar)

        // Control the toolbar visibility based on the argument passed to the fragment
        if (!showActionBar) {
            // Hide the action bar
            view.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).visibility = View.GONE
        }

        loadingLayout = view.findViewById(R.id.fragment_profile_loading_layout)

        // The callbacks read viewModel only when they run, so the adapter can be built before
        // viewModel is assigned, as long as no callback fires first. Image URLs are passed through
        // getImageUrlWithAuthorization before Glide sees them.
        listAdapter = ProfileAdapter(requireActivity(),
            { item -> viewModel.onClicked(item) },
            { url, userId, image, fallbackText ->
                 loadProfileImage(viewModel.getImageUrlWithAuthorization(url), userId, image, fallbackText)
            })

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            layoutManager = LinearLayoutManager(activity)

            // The divider is added only if the drawable resolves. Its insets come from the
            // standard start and end margin dimensions.
            ContextCompat.getDrawable(view.context, R.drawable.recycler_view_line_divider_styled)?.let { drawable ->
                addItemDecoration(
                    RecyclerViewDividerItemDecoration(drawable,
                        resources.getDimensionPixelSize(R.dimen.standard_start_margin),
                        resources.getDimensionPixelSize(R.dimen.standard_end_margin),
                        true))
            }

            itemAnimator = DefaultItemAnimator()
            adapter = listAdapter
        }

        // May be null, and the factory accepts null for it.
        val existingUser: ExistingUser? = InternalStorage().getExistingUser(application)

        this.activity?.let {
            // The list follows the app's legacy mode (the view model's isLegacy). Identity changes
            // arrive later through onIdentityUpdated.
            val viewModelFactory = ProfileViewModelFactory(it.application,
                currentIdentity,
                currentPatient,
                existingUser,
                (it.application as AlriZoApplication).isLegacy)
            // Scoped to this fragment, so a recreated view gets the same instance back, and the
            // factory's constructor values apply only when the view model is first created.
            viewModel = ViewModelProvider(this, viewModelFactory)[ProfileViewModel::class.java]

            connectAndObserveViewModel()
        }
    }

    /**
     * Repeats the loadData guard, so an identity change before onViewCreated is ignored here.
     */
    override fun updateDisplayForIdentityChange(){
        super.updateDisplayForIdentityChange()

        if (isViewModelInitialized) {
            viewModel.onIdentityUpdated(currentIdentity, currentPatient)
        }
    }

    /**
     * Uses the same extra keys that onActivityResult reads, and sends nothing when the fragment is
     * detached from its activity.
     */
    private fun broadcastIdentityUpdated() {
        activity?.let { activity ->
            val intent = Intent("identityUpdated").apply {
                putExtra("CURRENT_IDENTITY", currentIdentity)
                putExtra("CURRENT_PATIENT", currentPatient)
            }
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
        }
    }

    // Method that takes a URL to an image and loads the image
    // @param url: image url
    fun loadProfileImage(url: GlideUrl,
        userId: Int,
        image: ImageView?,
        fallbackText: TextView? = null) {
        // A null ImageView makes the whole call a no-op, and fallbackText stays untouched.
        image?.let { imageView ->
            Glide.with(imageView.context)
                .load(url)
                .transform(CircleCrop())
                .apply(RequestOptions.signatureOf(ObjectKey(userId))) // refresh image if userId changes
                .listener(object : RequestListener<Drawable> {
                    // On failure the image is hidden with INVISIBLE, which keeps its space, and
                    // the fallback text is shown if one was given.
                    override fun onLoadFailed(e: GlideException?,
                                              model: Any?,
                                              target: Target<Drawable>?,
                                              isFirstResource: Boolean): Boolean {
                        fallbackText?.visibility = View.VISIBLE
                        imageView.visibility = View.INVISIBLE

                        return false // Allows Glide to safely handle defaults
                    }

                    // Swaps the visibilities back before setting the drawable. Returning false
                    // also lets Glide deliver the same drawable to the target set by into.
                    override fun onResourceReady(resource: Drawable,
                                                 model: Any,
                                                 target: Target<Drawable>?,
                                                 dataSource: DataSource,
                                                 isFirstResource: Boolean): Boolean {
                        fallbackText?.visibility = View.INVISIBLE
                        imageView.visibility = View.VISIBLE
                        imageView.setImageDrawable(resource)

                        return false
                    }
                })
                .into(imageView)
        }
    }
}

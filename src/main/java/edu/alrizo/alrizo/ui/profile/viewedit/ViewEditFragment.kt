/*
 * Shows a profile for viewing and editing as a list of cells in a RecyclerView, fed by a
 * ViewEditViewModel. The view model is built in onActivityCreated from the activity's application
 * plus the current identity and patient, and only then are its LiveData observed. Observers push
 * list items into the adapter, copy identity and patient back into the fragment, and react to
 * one-shot events with a toast, a local broadcast or the progress dialog. Results from other
 * screens, gallery or camera picks and permission answers are routed by request code into view
 * model calls. The adapter calls back into loadProfileImage to draw the round profile photo.
 */
package edu.alrizo.alrizo.ui.profile.viewedit

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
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
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.BaseFragment
import edu.alrizo.alrizo.ui.model.cell.CellViewEditConnectedAccount
import edu.alrizo.alrizo.utility.Camera
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration

class ViewEditFragment : BaseFragment<ViewEditViewModel>() {

    /**
     * Last list received from the view model, kept so a reused adapter can be handed it again when
     * the view is recreated.
     */
    private var listItems: List<Any> = emptyList()
    /**
     * Created once in onViewCreated and kept across view recreation; null until then.
     */
    private var adapter: ViewEditAdapter? = null

    /**
     * Broadcasts "identityUpdated" inside the app with the fragment's current identity and patient
     * as extras; nothing is sent while the fragment has no activity.
     */
    private fun notifyIdentityUpdated() {
        activity?.run {
            Intent("identityUpdated").apply {
                putExtra("CURRENT_IDENTITY", currentIdentity)
                putExtra("CURRENT_PATIENT", currentPatient)
            }.also {
                LocalBroadcastManager.getInstance(this).sendBroadcast(it)
            }
        }
    }

    private fun showPhotoUpdateSuccess() =
            Toast.makeText(context, getStringResource(R.string.fragment_profile_update_photo_success), Toast.LENGTH_SHORT).apply { setGravity(Gravity.CENTER, 0, 0) }.run { show() }

    /**
     * Loads the photo into imageView with a circle crop, using photoVersion as the cache
     * signature, so a new version (say 3 to 4) misses the cache and reloads instead of showing the
     * old image. When constraintLayout is given, its click action depends on the outcome:
     * EDIT_IMAGE after a successful load, ADD_IMAGE after a failure. Does nothing when imageView
     * is null.
     */
    fun loadProfileImage(url: GlideUrl?,
                         photoVersion: Int,
                         imageView: ImageView?,
                         constraintLayout: ConstraintLayout? = null) {
        imageView?.run {
            Glide.with(context)
                    .load(url)
                    .transform(CircleCrop())
                    .apply(RequestOptions.signatureOf(ObjectKey(photoVersion)))
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            constraintLayout?.run {
                                setOnClickListener { _ -> viewModel.onClick(CellViewEditConnectedAccount.Action.EDIT_IMAGE) }
                            }
                            visibility = View.VISIBLE
                            setImageDrawable(resource)
                            // Returning false leaves Glide's own handling of the target in place
                            // as well.
                            return false
                        }

                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            constraintLayout?.run {
                                setOnClickListener { _ -> viewModel.onClick(CellViewEditConnectedAccount.Action.ADD_IMAGE) }
                            }
                            // INVISIBLE rather than GONE, so the image keeps its space in the
                            // layout.
                            visibility = View.INVISIBLE
                            return false
                        }
                    })
                    .into(this)
        }
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so callbacks stop when the view is destroyed
     * even though the fragment lives on.
     */
    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()

        viewModel.run {
            adapterItems.observe(viewLifecycleOwner, Observer {
                listItems = it
                adapter?.submitList(it)
            })
            currentIdentity.observe(viewLifecycleOwner, Observer {
                this@ViewEditFragment.currentIdentity = it
            })
            currentPatient.observe(viewLifecycleOwner, Observer {
                this@ViewEditFragment.currentPatient = it
            })
            photoWasUpdated.observe(viewLifecycleOwner, Observer {
                // The success toast is shown only when getContentIfNotHandled returns content; a
                // null result does nothing.
                it.getContentIfNotHandled()?.run {
                    showPhotoUpdateSuccess()
                }
            })
            currentIdentityWasUpdated.observe(viewLifecycleOwner, Observer {
                it.getContentIfNotHandled()?.run {
                    notifyIdentityUpdated()
                }
            })
            updatingUserData.observe(viewLifecycleOwner, Observer {
                it.getContentIfNotHandled()?.run {
                    // The event carries a Boolean: true hides the keyboard and shows the modal
                    // progress dialog, false removes the dialog.
                    if (this) {
                        hideKeyboard()
                        showModalProgressDialog()
                    } else if (!this) {
                        removeModalProgressDialog()
                    }
                }
            })
        }
    }

    override fun getAnalyticsScreenName(): String? = getTrackingString(R.string.screen_name_edit_profile)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The factory receives the identity and patient held at this moment. ViewModelProvider is
        // scoped to this fragment, so an existing view model is returned and the factory is used
        // only when none exists yet.
        activity?.run {
            val viewModelFactory = ViewEditViewModelFactory(application, currentIdentity, currentPatient)
            viewModel = ViewModelProvider(this@ViewEditFragment, viewModelFactory).get(ViewEditViewModel::class.java)
            connectAndObserveViewModel()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                when (resultCode) {
                    // The identity from the extras is required; the patient may be absent and is
                    // passed on as null.
                    Activity.RESULT_OK -> data?.run {
                        extras?.getParcelable<Identity>("CURRENT_IDENTITY")?.let {
                            val patient = extras?.getParcelable<Patient>("CURRENT_PATIENT")
                            currentIdentity = it
                            viewModel.onIdentityUpdated(it, patient)
                        }
                    }
                }
            }
            5 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // The extras are handed over as they are, possibly null.
                        viewModel.updateEmail(data?.extras)
                    }
                }
            }
            ViewEditViewModel.RequestCode.GALLERY -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // Gallery results carry the chosen image Uri in the intent's data.
                        val photoUri = data?.data
                        viewModel.resizeImage(photoUri)
                    }
                }
            }
            ViewEditViewModel.RequestCode.CAMERA -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // The camera result's intent is not read; the Uri comes from
                        // Camera.getProfilePhotoUri instead.
                        val photoUri = Camera.getProfilePhotoUri(context)
                        viewModel.resizeImage(photoUri)
                    }
                }
            }
            // Codes 6 and 7 share handling. RESULT_OK lets the view model read the identity from
            // the extras. Result codes 31 and 32 apply a returned identity with the fragment's own
            // patient, and then report completion even when no identity came back.
            6,
            7 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> viewModel.updateCurrentIdentity(data?.extras)
                    31,
                    32 -> {
                        data?.run {
                            extras?.getParcelable<Identity>("CURRENT_IDENTITY")?.let {
                                currentIdentity = it
                                viewModel.onIdentityUpdated(it, currentPatient)
                            }
                        }
                        viewModel.updateCompleted(requestCode, resultCode)
                    }
                }
            }
            // Whatever the result code, this request only removes the progress dialog.
            ViewEditViewModel.RequestCode.MFA -> {
                removeModalProgressDialog()
            }
            else -> {
                // Unmatched request codes go to the base class.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_recycler_view_base, container, false)

    /**
     * hasError is true when there are no results, fewer results than permissions, or fewer grants
     * than permissions. For example, two permissions with one granted gives 1 < 2, so an error.
     * Other request codes are ignored and not passed to super.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == ViewEditViewModel.RequestCode.PERMISSIONS) {
            val hasError = grantResults.isEmpty()
                    || grantResults.size < permissions.size
                    || grantResults.toList().filter { it == PackageManager.PERMISSION_GRANTED }.size < permissions.size
            viewModel.processPhotoPermission(hasError)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Requires the view's context to be an AppCompatActivity; the casts fail otherwise.
        toolbar = view.findViewById<Toolbar>(R.id.toolbar).apply {
            title = ""
            (view.context as AppCompatActivity).setSupportActionBar(this)
            (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // The first creation wires item clicks to viewModel.onClick and image loading to
        // loadProfileImage with viewModel.photoUrl. Both lambdas read viewModel only when invoked,
        // so it need not exist yet. A reused adapter instead gets the new activity as context and
        // the cached list.
        if (adapter == null) {
            activity?.let {
                adapter = ViewEditAdapter(it, { item -> viewModel.onClick(item) }, { photoVersion, imageView, surroundingLayout -> loadProfileImage(viewModel.photoUrl, photoVersion, imageView, surroundingLayout) })
            }
        } else {
            activity?.let {
                adapter?.context = it
                adapter?.listItems = listItems
            }
        }

        recyclerView = view.findViewById<RecyclerView?>(R.id.recycler_view)?.apply {
            // Divider lines inset by the standard start and end margins.
            addItemDecoration(RecyclerViewDividerItemDecoration(activity, ContextCompat.getDrawable(view.context, R.drawable.recycler_view_line_divider_styled), resources.getDimensionPixelSize(R.dimen.standard_start_margin), resources.getDimensionPixelSize(R.dimen.standard_end_margin), true))
            layoutManager = LinearLayoutManager(activity)
            itemAnimator = DefaultItemAnimator()
            // Qualified, because inside apply a bare adapter would resolve to the RecyclerView's
            // own property.
            adapter = this@ViewEditFragment.adapter
        }
    }
}

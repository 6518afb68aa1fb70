/*
 * Drives the patient action menu: it assembles a mixed list of heading strings, patient objects
 * and feature lists for the adapter, reacts to taps on those entries, and runs the profile photo
 * and sign-out flows. Taps arrive through itemSelected, which opens a dialog, switches the current
 * patient and rebuilds the list, or ends the screen with a result intent via finishWithResult.
 * Photo changes flow from resizeImage or removePhoto into updatePhoto, which pushes a preference
 * to the identity repository and, on success, bumps photo versions and rebuilds the list. Dialogs
 * are shared companion objects whose positive actions are rebound before showing and cleared in
 * onCleared.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.AlriZoApplication
import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.data.model.Feature
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Name
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.model.Preference
import edu.alrizo.alrizo.data.model.Section
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.task.ResizeImageAsyncTask
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.dialog.PhotoAddEditDialog
import edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.RequestProxyIntroductionActivity
import edu.alrizo.alrizo.utility.AppActivityResult
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.Camera
import edu.alrizo.alrizo.utility.SecureStorage
import edu.alrizo.alrizo.utility.SingleLiveEvent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * [ViewModel] for [ActionMenuActivity].
 *
 *
 * @param application Application context.
 * @param currentIdentity Current identity of the user.
 * @param currentPatient Current patient being viewed.
 */
class ActionMenuViewModel(
    application: Application,
    currentIdentity: Identity?,
    currentPatient: Patient?, listItems: List<Any>, section: Section?
) : BasePatientViewModel(application, currentIdentity, currentPatient) {
    var listItems: List<Any> = listItems
    /**
     * Supplies the optional middle block of the menu; buildAdapterItems adds its title and
     * features only when it has at least one feature.
     */
    private var section: Section? = section
    /**
     * Backs adapterItems; each rebuild replaces the whole list rather than editing it in place.
     */
    private val adapterItemsLiveData: MutableLiveData<List<Any>> = MutableLiveData()
    private val currentPatientUpdates: MutableLiveData<SingleLiveEvent<Patient>> = MutableLiveData()
    /**
     * Receives true after each successful updatePhoto; nothing in this class posts false.
     */
    private val photoWasUpdatedLiveData: MutableLiveData<SingleLiveEvent<Boolean>> = MutableLiveData()
    /**
     * Set only by the sign-out confirmation; finish reads it to strip sessionId and accounts from
     * the returned identity.
     */
    private var sessionEnding = false

    /**
     * Seeds the list synchronously with the constructor's patient so observers get items on first
     * subscription; later rebuilds mostly use postValue.
     */
    init {
        adapterItemsLiveData.value = buildAdapterItems(currentPatient)
    }

    /**
     * Opens the app settings.
     */
    private fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package: scheme URI points the settings screen at this app's own details page.
        intent.data = Uri.parse("package:" + getApplication<AlriZoApplication>().packageName)
        onNewIntent(AppIntent(intent, null, false, true))
    }

    /***
     * Show dialog asking for confirmation to end session.
     */
    fun showSignOutDialog() {
        // The positive action is rebound on each show because signOutDialog is a companion object
        // shared by every instance, and the lambda captures this view model.
        signOutDialog.setPositiveButtonAction {
            // Start session end and delete saved tokens
            sessionEnding = true
            // GlobalScope is not tied to this view model's lifetime, so the token deletion keeps
            // running after finish ends the screen.
            GlobalScope.launch {
                SecureStorage.deleteSavedTokens(getApplication<Application>())
            }

            launch(block = ActionMenuViewModelShowEndSessionDialogClosure1x2(this))
            // finish runs after sessionEnding is set, so the returned identity has sessionId and
            // accounts cleared.
            finish()
        }
        showAppDialog(signOutDialog)
    }

    override fun onCleared() {
        // Replacing the actions with empty lambdas drops the companion dialogs' references to this
        // view model, which they would otherwise keep after it is cleared.
        signOutDialog.setPositiveButtonAction { }
        permissionDeniedDialog.setPositiveButtonAction { }
        super.onCleared()
    }

    /**
     * isEditing is forwarded to the dialog; the three callbacks route to the camera-not-found
     * dialog, the gallery picker and photo removal.
     */
    fun showPhotoAddEditDialog(isEditing: Boolean = false) {
        showAppDialog(
            PhotoAddEditDialog(
                true, isEditing,
                { showCameraNotFoundDialog() },
                { launchPhotoPicker() }) { removePhoto() })
    }

    /**
     * Show dialog if permission is denied by the user.
     */
    fun showPermissionDeniedDialog() {
        // The positive button sends the user to this app's system settings page so the permission
        // can be granted there.
        permissionDeniedDialog.setPositiveButtonAction { openAppSettings() }
        showAppDialog(permissionDeniedDialog)
    }

    /**
     * Update user profile photo
     *
     * @param photo encoded photo, or null to remove the photo
     */
    fun updatePhoto(photo: String?) {
        // A null photo sends a PICTURE preference with no value, which is how removePhoto clears
        // the picture.
        launch {
            //update the preference with any changes that were made
            val success = RepositoryProvider.identityRepository.updatePreferences(
                currentIdentity.value?.accessToken, currentIdentity.value?.deviceId,
                currentIdentity.value?.sessionId, currentPatient.value?.photoId,
                listOf(Preference(Preference.Type.PICTURE, photo))
            )

            // On success the local models are patched rather than refetched: the patient's
            // photoVersion goes up by one, e.g. 4 becomes 5, and every account entry with the same
            // id is given that same number.
            if (success) {
                currentPatient.value?.let {
                    it.photoVersion += 1
                }

                //update patient photo version
                currentIdentity.value?.accounts?.let {
                    for (patient in it) {
                        if (patient.id == currentPatient.value?.id) {
                            patient.photoVersion = currentPatient.value?.photoVersion ?: 0
                        }
                    }
                }

                // When the viewed patient is the first account, the identity's own photoVersion is
                // also bumped, e.g. 2 becomes 3; with no previous value it is set to 0.
                if (currentPatient.value?.id.equals(currentIdentity.value?.accounts?.firstOrNull()?.id)) {
                    currentIdentity.value?.let {
                        it.photoVersion = currentIdentity.value?.photoVersion?.plus(1) ?: 0
                    }
                    GlobalScope.launch(block = ActionMenuViewModelUpdatePhotoClosure1x3(this@ActionMenuViewModel))
                }

                // Rebuilds the adapter list from the patched models, then signals observers that
                // the photo changed.
                onIdentityUpdated(currentIdentity.value, currentPatient.value)
                photoWasUpdatedLiveData.postValue(SingleLiveEvent(true))
            } else {
                // A failed repository call leaves every photoVersion untouched.
                showAppDialog(photoUpdateErrorDialog)
            }
        }
    }

    /**
     * Finishes with the current patient and identity as result.
     */
    internal fun finish() {
        // Builds the result intent; each extra is omitted when its value is null.
        val intent = Intent()

        currentPatient.value?.let { patient ->
            intent.putExtra("CURRENT_PATIENT", patient)
        }

        currentIdentity.value?.let { identity ->
            if (sessionEnding) {
                identity.sessionId = null
                identity.accounts = null
            }

            intent.putExtra("CURRENT_IDENTITY", identity)
        }

        finishWithResult(AppActivityResult(Activity.RESULT_OK, intent))
    }

    /**
     * Listens for [Feature] clicked when [adapterItems]
     * contains subSection. Also handle actions for account [Patient]
     *
     * @param item
     */
    fun itemSelected(item: Any) {
        // Dispatches on the runtime type of the tapped entry; entries of any other type, such as
        // heading strings, are ignored.
        if (item is ActionMenuAction) {
            when (item) {
                ActionMenuAction.ADD_ACCOUNT -> launchAddAccount()
                ActionMenuAction.SIGN_OUT -> showSignOutDialog()
                ActionMenuAction.PHOTO_ADD -> {
                    showPhotoAddEditDialog()
                }

                ActionMenuAction.PHOTO_EDIT -> showPhotoAddEditDialog(true)
            }
        } else if (item is Patient) {
            // Switching accounts updates the current patient and rebuilds the list around the
            // tapped patient straight away with setValue.
            updateCurrentPatient(item)
            adapterItemsLiveData.value = buildAdapterItems(item)
        } else if (item is Feature) {
            // A Feature closes the menu, returning it under ACTION together with the current
            // patient when there is one.
            val intent = Intent()

            currentPatient.value?.let { patient ->
                intent.putExtra("CURRENT_PATIENT", patient)
            }
            intent.putExtra("ACTION", item)

            finishWithResult(AppActivityResult(Activity.RESULT_OK, intent))
        }
    }

    /**
     * Rebuild the adapter items with latest identity/patient
     *
     * @param identity latest current [Identity]
     * @param patient [Patient]
     */
    override fun onIdentityUpdated(identity: Identity?, patient: Patient?) {
        super.onIdentityUpdated(identity, patient)
        // Passing null makes buildAdapterItems use whatever currentPatient holds once the super
        // call returns.
        adapterItemsLiveData.postValue(buildAdapterItems(null))
    }

    /**
     * handled photo permission request
     *
     * @param showDeniedDialog true shows the permission denied dialog, false the camera not found dialog
     */
    internal fun processPhotoPermission(showDeniedDialog: Boolean) {
        // false maps to the camera-not-found dialog and true to the permission-denied dialog.
        when (showDeniedDialog) {
            false -> showCameraNotFoundDialog()
            true -> showPermissionDeniedDialog()
        }
    }

    /**
     * @param identity
     * @param patient
     */
    fun reload(identity: Identity?, patient: Patient?) {
        // Refreshes the base identity and patient state and rebuilds the list from currentPatient,
        // as onIdentityUpdated does.
        super.onIdentityUpdated(identity, patient)
        adapterItemsLiveData.postValue(buildAdapterItems(null))
    }

    /**
     * Resize the image and update
     * the preferences for the current patient with the encoded image
     *
     * @param uri Image to encode and upload
     */
    internal fun resizeImage(uri: Uri?) {
        // A null uri does nothing; otherwise the image is resized and encoded before upload, and a
        // null encoding shows the update error dialog instead of calling updatePhoto.
        uri?.let { nonNullUri ->
            launch {
                //resize the new photo and assign to the photo to be encoded
                val encodedImage: String? =
                    ResizeImageAsyncTask(getApplication<Application>(), nonNullUri).run()

                //only update if the image was able to be encoded without error
                encodedImage?.let { nonNullImage ->
                    updatePhoto(nonNullImage)
                } ?: run {
                    showAppDialog(photoUpdateErrorDialog)
                }
            }
        }
    }

    /**
     * Remove photo from users profile.
     */
    fun removePhoto() {
        updatePhoto(null)
    }

    /**
     * Produces the flat adapter list in a fixed order: patient, accounts heading, account list
     * ending with an ADD_ACCOUNT placeholder, optional section title and features, security
     * heading, and a one-element list holding the sign-out Feature. For example, two accounts and
     * a section with three features give seven entries, [patient, heading, [a1, a2, add], title,
     * [f1, f2, f3], heading, [signOut]]; with no accounts and an empty section it shrinks to four.
     */
    fun buildAdapterItems(patient: Patient? = null): MutableList<Any> {
        val items = mutableListOf<Any>()

        // A null argument falls back to currentPatient; if that is null too, the list starts with
        // the accounts heading.
        if (patient == null) {
            currentPatient.value?.let { items.add(it) }
        } else {
            items.add(patient)
        }
        items.add(getApplication<Application>().getApplicationContext().getResources()
            .getString(R.string.patient_action_menu_patient_accounts))
        currentIdentity.value?.accounts?.let { accounts ->
            val patients = accounts.toMutableList()
            // The accounts were copied with toMutableList, so the placeholder is appended to a new
            // list and identity.accounts stays unchanged.
            patients.add(
                Patient(
                    "ADD_ACCOUNT",
                    Name(
                        null,
                        getApplication<Application>().getApplicationContext().getResources().getString(
                            R.string.patient_action_menu_add_account)
                    )
                )
            )
            items.add(patients)
        }

        section?.let { nonNullSection ->
            val sectionTitle = nonNullSection.title
            val sectionFeatures = nonNullSection.features

            // An empty feature list hides the whole section, heading included.
            if (sectionFeatures.isNotEmpty()) {
                items.add(sectionTitle)
                items.add(sectionFeatures)
            }
        }

        items.add(
            getApplication<Application>().getApplicationContext().getResources()
                .getString(R.string.patient_action_menu_security))
        // The sign-out entry is a Feature with the UNKNOWN id, wrapped in its own list like the
        // other feature groups.
        items.add(
            listOf(
                Feature(Feature.FeatureId.UNKNOWN,
                    getApplication<Application>().getApplicationContext().getResources()
                        .getString(R.string.patient_action_menu_sign_out)
                )
            )
        )

        return items
    }

    /**
     * Read-only view of the adapter list for observers.
     */
    val adapterItems: LiveData<List<Any>>
        get() = adapterItemsLiveData

    /**
     * handle gallery launch as needed
     *
     */
    fun launchPhotoPicker() {

        // If no app can handle the existing-photo intent, the ActivityNotFoundException is caught
        // and the gallery-not-found dialog is shown instead.
        try {
            //start the image gallery
            onNewIntent(AppIntent(Camera.getExistingPhotoIntent(), 13))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            showAppDialog(galleryNotFoundDialog)
        }
    }

    fun launchAddAccount() {
        // Starts the proxy-request flow with REQUEST_PROXY_ACCESS so its result can be matched
        // when it comes back.
        launchActivityIntent(RequestProxyIntroductionActivity::class.java, requestCode = RequestCode.REQUEST_PROXY_ACCESS)
    }

    /**
     * Show dialog when no camera application is found.
     */
    fun showCameraNotFoundDialog() {
        showAppDialog(cameraNotFoundDialog)
    }

    /**
     * Get update patient
     */
    fun getCurrentPatientUpdated(): LiveData<SingleLiveEvent<Patient>> {
        return currentPatientUpdates
    }

    /**
     * Photo updated status
     */
    fun getPhotoWasUpdated(): LiveData<SingleLiveEvent<Boolean>> {
        return photoWasUpdatedLiveData
    }

    companion object {
        /**
         * Each dialog here is a single shared instance; callers that need a positive action set it
         * just before showing, and onCleared resets the ones this class binds.
         */
        @JvmField
        val signOutDialog = AppAlertDialog(true)
            .setTitle(R.string.fragment_patient_home_lock_dialog_title)
            .setMessage(R.string.fragment_patient_home_lock_dialog_message)
            .setPositiveButton(R.string.cont)
            .setNegativeButton(R.string.cancel)

        //set permission denied dialog
        @JvmField
        val permissionDeniedDialog = AppAlertDialog(true)
            .setTitle(R.string.permission_denied_title)
            .setMessage(R.string.permission_denied_camera_and_external)
            .setPositiveButton(R.string.permission_denied_positive_button)
            .setNegativeButton(R.string.permission_denied_negative_button)

        //set camera not found in device dialog
        @JvmField
        val cameraNotFoundDialog = AppAlertDialog(true)
            .setTitle(R.string.were_sorry)
            .setMessage(R.string.fragment_profile_unable_to_find_camera_application)
            .setPositiveButton(R.string.ok)

        //set gallery not found in device dialog
        @JvmField
        val galleryNotFoundDialog = AppAlertDialog(true)
            .setTitle(R.string.were_sorry)
            .setMessage(R.string.fragment_profile_unable_to_find_image_gallery)
            .setPositiveButton(R.string.ok)

        //set update photo error dialog
        @JvmField
        val photoUpdateErrorDialog = AppAlertDialog(true)
            .setTitle(R.string.were_sorry)
            .setMessage(R.string.fragment_profile_update_photo_error)
            .setPositiveButton(R.string.ok)
    }
}

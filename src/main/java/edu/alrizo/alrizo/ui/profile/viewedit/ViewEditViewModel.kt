/*
 * Drives the profile view-and-edit screen: it builds the list of cells for the signed-in identity,
 * turns taps on those cells into activity, browser, camera or gallery intents, and updates the
 * profile photo. Cell taps enter through onClick. Photo work runs from the add/edit dialog through
 * the permission checks and the camera or picker, then through resizeImage and updatePhoto to the
 * identity repository. The current identity and patient are held by the base view model, and every
 * change to them ends in onIdentityUpdated or reload, which rebuild the cell list. Account edits
 * end in signOut, which clears the updating flag that openCustomTab raised.
 */
package edu.alrizo.alrizo.ui.profile.viewedit

import android.Manifest
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bumptech.glide.load.model.GlideUrl
import com.alrizo.patient.R

import edu.alrizo.alrizo.AlriZoApplication
import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.activity.profile.UpdateEmailActivity
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.model.Preference
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.extension.launchCustomTabIntent
import edu.alrizo.alrizo.task.ResizeImageAsyncTask
import edu.alrizo.alrizo.task.SignOffAsyncTask
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.dialog.PhotoAddEditDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellViewEditConnectedAccount
import edu.alrizo.alrizo.ui.model.cell.CellViewEditItem
import edu.alrizo.alrizo.ui.profile.updatepassword.UpdatePasswordActivity
import edu.alrizo.alrizo.ui.profile.updateusername.UpdateUsernameActivity
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.AppPermissionsRequest
import edu.alrizo.alrizo.utility.Camera
import edu.alrizo.alrizo.utility.SingleLiveEvent

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.lang.ref.WeakReference

/**
 * Identity and patient are passed up to BasePatientViewModel, and the first cell list is built
 * from them in init.
 */
class ViewEditViewModel(application: Application, currentIdentity: Identity?, currentPatient: Patient?): BasePatientViewModel(application, currentIdentity, currentPatient) {

    /**
     * Only this class can write these; the getters below expose them read-only. _updatingUserData
     * goes true in openCustomTab and false once signOut has sent its intent.
     */
    private val _adapterItems: MutableLiveData<List<Any>> = MutableLiveData()
    private val _photoWasUpdated: MutableLiveData<SingleLiveEvent<Boolean>> = MutableLiveData()
    private val _currentIdentityWasUpdated: MutableLiveData<SingleLiveEvent<Boolean>> = MutableLiveData()
    private val _updatingUserData: MutableLiveData<SingleLiveEvent<Boolean>> = MutableLiveData()

    val adapterItems: LiveData<List<Any>>
        get() = _adapterItems
    val photoWasUpdated: LiveData<SingleLiveEvent<Boolean>>
        get() = _photoWasUpdated
    val currentIdentityWasUpdated: LiveData<SingleLiveEvent<Boolean>>
        get() = _currentIdentityWasUpdated
    val updatingUserData: LiveData<SingleLiveEvent<Boolean>>
        get() = _updatingUserData

    init {
        _adapterItems.value = buildAdapterItems()
    }

    /**
     * Items that match no branch are ignored. Username, password and email edits start activities
     * with request codes 7, 6 and 5. MFA opens a website URL. Both image actions show the same
     * photo dialog, but only EDIT_IMAGE offers the delete option.
     */
    fun onClick(item: Any) {
        when (item) {
            CellViewEditItem.Action.UPDATE_USERNAME -> launchActivityIntent(UpdateUsernameActivity::class.java, requestCode = 7)
            CellViewEditItem.Action.UPDATE_PASSWORD -> launchActivityIntent(UpdatePasswordActivity::class.java, requestCode = 6)
            CellViewEditItem.Action.UPDATE_EMAIL -> launchActivityIntent(UpdateEmailActivity::class.java, requestCode = 5)
            CellViewEditItem.Action.UPDATE_MFA -> openUrl(Urls.WebsiteUrl.get(Urls.WebsiteUrl.UPDATE_MFA), RequestCode.MFA)
            CellViewEditConnectedAccount.Action.ADD_IMAGE -> {
                showPhotoAddEditDialog()
            }
            CellViewEditConnectedAccount.Action.EDIT_IMAGE -> {
                showPhotoAddEditDialog(true)
            }
        }
    }

    /**
     * Raises the updating flag before the tab opens, so observers see it while the user edits
     * outside the app.
     */
    fun openCustomTab(url: String, requestCode: Int) {
        _updatingUserData.postValue(SingleLiveEvent(true))
        launchCustomTabIntent(url, requestCode)
    }

    /**
     * Wraps the URL in an ACTION_VIEW intent and passes it to onNewIntent without finishing the
     * current activity.
     */
    fun openUrl(url: String, requestCode: Int) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val appIntent = AppIntent(intent, shouldFinishCurrentActivity = false)
        onNewIntent(appIntent)
    }

    /**
     * Unlike onIdentityUpdated, this refreshes the cells without emitting
     * currentIdentityWasUpdated. The list is posted, so this may be called off the main thread.
     */
    fun reload(currentIdentity: Identity?, currentPatient: Patient?){
        super.onIdentityUpdated(currentIdentity, currentPatient)
        _adapterItems.postValue(buildAdapterItems())
    }

    /**
     * The base class stores the new identity and patient first, so the rebuilt cells read them.
     * The event is assigned directly and reaches observers at once, while the list arrives later
     * through postValue.
     */
    override fun onIdentityUpdated(currentIdentity: Identity?, currentPatient: Patient?) {
        super.onIdentityUpdated(currentIdentity, currentPatient)
        _adapterItems.postValue(buildAdapterItems())
        _currentIdentityWasUpdated.value = SingleLiveEvent(true)
    }

    fun updateCompleted(requestCode: Int, resultCode: Int) {
        // Completing an account update always signs the user out.
        signOut()
    }

    /**
     * Runs on GlobalScope, so the sign-off is not cancelled with this view model. The task gets
     * the session id and the patient-user flag, both null when there is no identity. Its resulting
     * intent finishes the current activity, and only after that is the updating flag cleared.
     */
    fun signOut() {
        GlobalScope.launch {
            val signOffTask = SignOffAsyncTask(getApplication<Application>(), currentIdentity.value?.sessionId, currentIdentity.value?.isPatientUser(), false)
            val signOffIntent = signOffTask.run()
            onNewIntent(AppIntent(intent = signOffIntent, shouldFinishCurrentActivity = true))
            _updatingUserData.postValue(SingleLiveEvent(false))
        }
    }

    /**
     * Does nothing unless the bundle holds a non-null Identity under "CURRENT_IDENTITY". The
     * current patient is kept as it is.
     */
    fun updateCurrentIdentity(extras: Bundle?) {
        if (extras != null && extras.containsKey("CURRENT_IDENTITY")) {
            extras.getParcelable<Identity>("CURRENT_IDENTITY")?.let {
                onIdentityUpdated(it, currentPatient.value)
            }
        }
    }

    /**
     * Writes the new address into the existing Identity object in place, then runs
     * onIdentityUpdated with the same objects. With no current identity the address is dropped,
     * but the cells and the event are still refreshed.
     */
    fun updateEmail(extras: Bundle?) {
        if (extras != null && extras.containsKey("EMAIL_ADDRESS")) {
            extras.getString("EMAIL_ADDRESS")?.let {
                currentIdentity.value?.email = it
                onIdentityUpdated(currentIdentity.value, currentPatient.value)
            }
        }
    }

    /**
     * The flag is inverted: false means the permission is granted and the camera opens, while true
     * shows the rationale dialog that leads to app settings.
     */
    internal fun processPhotoPermission(isNotGranted: Boolean) {
        if (!isNotGranted) {
            takePhoto()
        } else {
            showRationaleDialog()
        }
    }

    /**
     * A null URI is ignored. A null result from the resize task shows the photo error dialog; any
     * other result is passed on to updatePhoto as the new photo id.
     */
    internal fun resizeImage(uri: Uri?) {
        if (uri != null) {
            launch {
                val resizeTask = ResizeImageAsyncTask(getApplication<Application>(), uri)
                val result = resizeTask.run()
                result?.let { updatePhoto(it) } ?: showAppDialog(photoUpdateErrorDialog)
            }
        }
    }

    /**
     * Rebuilt on every read from the patient's photo id, or from an empty id when there is no
     * patient, then passed through getImageUrlWithAuthorization.
     */
    val photoUrl: GlideUrl
        get() {
            val photoId = currentPatient.value?.photoId ?: ""
            val url = buildPhotoUrl(photoId)
            return getImageUrlWithAuthorization(url)
        }

    /**
     * A null photoId is how deletePhoto removes the picture. On success the identity's
     * photoVersion goes up by one and is copied to the patient and to each linked account whose id
     * matches the patient's; for example, version 3 becomes 4 in all three places. With no
     * identity, the patient's version becomes 0. On failure the error dialog shows and the
     * versions are left unchanged.
     */
    private fun updatePhoto(photoId: String?) {
        launch {
            val identityRepository = RepositoryProvider.identityRepository
            val accessToken = currentIdentity.value?.accessToken
            val clientId = currentIdentity.value?.deviceId
            val sessionId = currentIdentity.value?.sessionId
            val patientPhotoId = currentPatient.value?.photoId
            val preferenceList = listOf(Preference(Preference.Type.PICTURE, photoId))
            val success = identityRepository.updatePreferences(accessToken, clientId, sessionId, patientPhotoId, preferenceList)

            if (success) {
                currentIdentity.value?.let {
                    it.photoVersion ++
                }

                currentPatient.value?.let { patient ->
                    patient.photoVersion = currentIdentity.value?.photoVersion ?: 0
                    currentIdentity.value?.accounts?.forEach {
                        if (it.id == patient.id) {
                            it.photoVersion = patient.photoVersion
                        }
                    }
                }

                GlobalScope.launch(block = ViewEditViewModelUpdatePhotoClosure1x3(this@ViewEditViewModel))
                // The versions are set before this call so the rebuilt header cell carries the new
                // photoVersion, and photoWasUpdated fires only after that.
                onIdentityUpdated(currentIdentity.value, currentPatient.value)

                _photoWasUpdated.postValue(SingleLiveEvent(true))
            } else {
                showAppDialog(photoUpdateErrorDialog)
            }
        }
    }

    /**
     * Returns an empty string when there is no identity. Otherwise it appends the current session
     * id and the given photo id as query parameters to the photo endpoint.
     */
    fun buildPhotoUrl(photoId: String): String {
        currentIdentity.value?.let {
            return Urls.McAppUrl.get(Urls.McAppUrl.GET_PHOTO) + "?applicationId=YOUR_APPLICATION_ID&sessionId=${it.sessionId}&photoId=${photoId}"
        }

       return ""
    }

    private fun deletePhoto() {
        updatePhoto(null)
    }

    /**
     * The cell order is fixed: the account header first, then the email, password, username and
     * MFA rows. Missing identity fields become empty strings or version 0. hasPhoto is true
     * whenever a patient exists, whether or not a photo id is set. The header takes the identity's
     * photoId, while photoUrl uses the patient's.
     */
    private fun buildAdapterItems(): List<Any>  {
        val adapterItems = mutableListOf<Any>()
        val title = currentIdentity.value?.fullName ?: ""
        val description = currentIdentity.value?.email ?: ""
        val identifier = currentIdentity.value?.accounts?.firstOrNull()?.formattedId ?: ""
        val initials = currentIdentity.value?.initials ?: ""
        val photoId = currentIdentity.value?.photoId
        val photoVersion = currentIdentity.value?.photoVersion ?: 0
        val hasPhoto = currentPatient.value != null
        val accountActionItem = CellViewEditConnectedAccount(title, description, identifier, initials, photoId, photoVersion, hasPhoto)
        adapterItems.add(accountActionItem)

        val emailItem = CellViewEditItem(VarArgResourceString(R.string.fragment_profile_update_email_address), CellViewEditItem.Action.UPDATE_EMAIL)
        adapterItems.add(emailItem)

        val passwordItem = CellViewEditItem(VarArgResourceString(R.string.fragment_profile_update_password), CellViewEditItem.Action.UPDATE_PASSWORD)
        adapterItems.add(passwordItem)

        val usernameItem = CellViewEditItem(VarArgResourceString(R.string.fragment_profile_update_username), CellViewEditItem.Action.UPDATE_USERNAME)
        adapterItems.add(usernameItem)

        val mfaItem = CellViewEditItem(VarArgResourceString(R.string.fragment_profile_update_mfa), CellViewEditItem.Action.UPDATE_MFA)
        adapterItems.add(mfaItem)

        return adapterItems
    }

    /**
     * Returns false at the first permission reported as denied, so true requires every entry in
     * requiredPermissions to be granted.
     */
    private fun hasCameraPermissions(): Boolean {
        requiredPermissions.forEach {
            if (ContextCompat.checkSelfPermission(getApplication<Application>(), it) == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }

        return true
    }

    /**
     * If any permission is missing, a permission request tagged RequestCode.PERMISSIONS is sent
     * instead of the camera intent. With all granted, the camera intent goes out tagged
     * RequestCode.CAMERA. An ActivityNotFoundException raised here shows cameraNotFoundDialog.
     */
    private fun takePhoto() {
        try {
            val hasPermissions = hasCameraPermissions()
            if (!hasPermissions) {
                requestPermissions(AppPermissionsRequest(RequestCode.PERMISSIONS, requiredPermissions))
            } else if (hasPermissions) {
                onNewIntent(AppIntent(intent = Camera.getTakePhotoIntent(getApplication<Application>()), requestCode = RequestCode.CAMERA))
            }
        } catch (anfe: ActivityNotFoundException) {
            anfe.printStackTrace()
            showAppDialog(cameraNotFoundDialog)
        }
    }

    /**
     * The three callbacks are passed in this order: take photo, pick an existing photo, delete
     * photo. showDeleteItem is true only for EDIT_IMAGE from onClick.
     */
    private fun showPhotoAddEditDialog(showDeleteItem: Boolean = false) {
        val dialog = PhotoAddEditDialog(true, showDeleteItem, {
            takePhoto()
        }, {
            launchPhotoPicker()
        }, {
            deletePhoto()
        })
        showAppDialog(dialog)
    }

    /**
     * Opens the existing-photo picker with RequestCode.GALLERY.
     */
    private fun launchPhotoPicker() {
        // An ActivityNotFoundException while building or sending the picker intent shows
        // galleryNotFoundDialog.
        try {
            val intent = AppIntent(Camera.getExistingPhotoIntent(), RequestCode.GALLERY)
            onNewIntent(intent)
        } catch (anfe: ActivityNotFoundException) {
            anfe.printStackTrace()
            showAppDialog(galleryNotFoundDialog)
        }
    }

    /**
     * The package: URI built from this app's package name opens this app's details page in
     * Settings. The cast assumes the Application is an AlriZoApplication and throws if it is not.
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val mcApp = getApplication<Application>() as AlriZoApplication
        val packageName = mcApp.packageName
        val uri = Uri.parse("package:$packageName")
        intent.data = uri
        val appIntent = AppIntent(intent = intent)
        onNewIntent(appIntent)
    }

    private fun showRationaleDialog() {
        // The dialog lives in the companion object and outlives any instance, so its action holds
        // only a weak reference to this view model. Once this view model has been collected, the
        // button does nothing. Each call sets the action again on the shared dialog.
        val viewModelRef = WeakReference(this)
        permissionDeniedDialog.setPositiveButtonAction {
            viewModelRef.get()?.openAppSettings()
        }

        showAppDialog(permissionDeniedDialog)
    }

    /**
     * These dialogs are built once and shared by every instance of this view model.
     */
    companion object {
        private val permissionDeniedDialog = AppAlertDialog(true)
            .setTitle(R.string.permission_denied_title)
            .setMessage(R.string.permission_denied_camera_and_external)
            .setPositiveButton(R.string.permission_denied_positive_button)
            .setNegativeButton(R.string.permission_denied_negative_button)

        private val cameraNotFoundDialog = AppAlertDialog(true)
            .setTitle(R.string.were_sorry)
            .setMessage(R.string.fragment_profile_unable_to_find_camera_application)
            .setPositiveButton(R.string.ok)

        private val galleryNotFoundDialog = AppAlertDialog(true)
            .setTitle(R.string.were_sorry)
            .setMessage(R.string.fragment_profile_unable_to_find_image_gallery)
            .setPositiveButton(R.string.ok)

        private val photoUpdateErrorDialog = AppAlertDialog(true)
            .setTitle(R.string.were_sorry)
            .setMessage(R.string.fragment_profile_update_photo_error)
            .setPositiveButton(R.string.ok)

        /**
         * Chosen once by API level. Level 33 and up needs CAMERA and READ_MEDIA_IMAGES, and below
         * 29 needs CAMERA and WRITE_EXTERNAL_STORAGE. From 29 through 32, for example API 30, only
         * CAMERA is needed.
         */
        private val requiredPermissions = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> listOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            else -> listOf(Manifest.permission.CAMERA)
        }
    }

    /**
     * Tags the intents sent from this class so their results can be told apart; the activity
     * launches in onClick use the literal codes 5 to 7 instead.
     */
    object RequestCode {
        const val CAMERA = 14
        const val GALLERY = 13
        const val PERMISSIONS = 129
        const val MFA = 99
    }
}

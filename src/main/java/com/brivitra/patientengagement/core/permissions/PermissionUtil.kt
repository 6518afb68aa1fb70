package com.brivitra.patientengagement.core.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.webkit.PermissionRequest
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

/**
 * Utility class for managing Android permissions
 * Provides methods for checking, requesting, and handling various permission types
 */
class PermissionUtil {
    companion object {
        private const val PD_POPUP_DIALOG_TAG = "PD_POPUP"

        /**
        * Checks if a single permission is granted
        * @param context The application context
        * @param permission The permission string to check (e.g., Manifest.permission.CAMERA)
        * @return True if the permission is granted, false otherwise
        */
        @JvmStatic
        fun checkPermission(context: Context, permission: String): Boolean {
            // A blank name is treated as not granted rather than being passed to the platform
            // check.
            if (permission.isBlank()) {
                return false
            }
            
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Requests the permissions of a permission group
         * @param context The application context
         * @param permission The PermissionGroup to request
         * @param launcher The permission launcher
         */
        @JvmStatic
        fun requestPermission(context: Context, permission: PermissionGroup, launcher: ActivityResultLauncher<Array<String>>) {
            requestPermission(context, permission.permissions, launcher)
        }

        /**
         * Collects the prominent disclosures for the given permissions and shows them
         * @param context The application context
         * @param permissionStrings The permissions to show disclosures for
         * @param completeWithoutDialog Whether to complete without showing the disclosure dialog
         * @param callback Notified when the disclosures are completed, dismissed or could not be shown
         */
        @JvmStatic
        fun showProminentDisclosures(context: Context, permissionStrings: Array<String>, completeWithoutDialog: Boolean,
                                     callback: IOnProminentDisclosuresCompleted) {
            val disclosureStrings = ArrayList<String>()
            val disclosures = ArrayList<PermissionProminentDisclosure>()
            for (permission in permissionStrings) {
                val disclosure = PermissionProminentDisclosure.getDisclosureForPermission(permission)
                // A disclosure can cover several permissions, so each one is added once even when
                // many of its permissions are in the array; disclosures without text still join
                // the list and are marked accepted on agree.
                if (disclosure != null && !disclosures.contains(disclosure)) {
                    disclosures.add(disclosure)
                    val disclosureString = disclosure.getProminentDisclosure(context)
                    if (disclosureString != null) {
                        disclosureStrings.add(disclosureString)
                    }
                }
            }
            showProminentDisclosures(context, permissionStrings, completeWithoutDialog, disclosures, disclosureStrings, callback)
        }

        @JvmStatic
        fun requestPermission(context: Context, permissions: Array<String>, launcher: ActivityResultLauncher<Array<String>>) {
            return showProminentDisclosures(context, permissions, false, object : IOnProminentDisclosuresCompleted {
                override fun onCompleted() {
                    launcher.launch(permissions)
                }
                override fun onDismissed() {
                    // Skipping still launches the launcher with an empty array so the result
                    // callback runs and the caller can treat the request as not granted.
                    launcher.launch(arrayOf<String>())
                }
            })
        }

        /**
         * Checks if a permission group is granted
         * @param context The application context
         * @param permissions The PermissionGroup to check
         * @return True if all permissions in the group are granted, false otherwise
         */
        @JvmStatic
        fun checkPermission(context: Context, permissions: PermissionGroup): Boolean {
            return checkPermission(context, permissions.permissions)
        }

        /**
         * Checks if all of the given permissions are granted
         * @param context The application context
         * @return True if all of the permissions are granted, false otherwise
         */
        @JvmStatic
        fun checkPermission(context: Context, permissions: Array<String>): Boolean {
            // An empty array counts as all granted and returns true.
            for (perm in permissions) {
                if (! checkPermission(context, perm)) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun showProminentDisclosures(context: Context, prominentDisclosure: PermissionProminentDisclosure,
                                     callback: IOnProminentDisclosuresCompleted)
        {
            showProminentDisclosures(context,
                prominentDisclosure.getPermissions(),
                false,
                listOf(prominentDisclosure),
                listOfNotNull(prominentDisclosure.getProminentDisclosure(context)),
                callback
            )
        }

        private fun showProminentDisclosures(pContext: Context,
                                                 pPermissions: Array<String>,
                                                 pCompleteWithoutDialog: Boolean,
                                                 pProminentDisclosures: List<PermissionProminentDisclosure>,
                                                 pProminentDisclosureStrings: List<String>,
                                                 pOnProminentDisclosuresCompleted: IOnProminentDisclosuresCompleted) {
            // Let any extension code handle the prominent disclosure.
            if (ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
                    ?.handleProminentDisclosure(pContext, pPermissions, PermissionUtilAcceptingDisclosuresCallback(pProminentDisclosures, pContext, pOnProminentDisclosuresCompleted)) == true
            ) {
                return
            }
            else if (! pCompleteWithoutDialog) {
                if ( ! pProminentDisclosureStrings.isEmpty()) {
                    // Join prominent disclosure strings into a single message and show to the user prior to asking for permission.
                    val promDisclosureBuilder = StringBuilder()
                    // Texts are joined with a blank line between them and none after the last, so
                    // "A" and "B" give "A\n\nB" before the shared-information sentence is
                    // appended.
                    for ((index, pdString) in pProminentDisclosureStrings.withIndex()) {
                        promDisclosureBuilder.append(pdString)
                        if (index + 1 < pProminentDisclosureStrings.size) {
                            promDisclosureBuilder.append("\n\n")
                        }
                    }

                    val appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
                    val appName = appAPI?.getAppDisplayName(pContext)
                    promDisclosureBuilder.append("\n\n").append(pContext.resources.getString(R.string.wp_permissions_prominent_disclosures_share_info, appName))
                    val theme = ContextProvider.get().context?.organization?.theme ?: appAPI?.defaultTheme
                    val alertDialog = AlertUtil.makeAlertFragment(pContext, 
                        theme,
                        pContext.resources.getQuantityString(R.plurals.wp_permissions_prominent_disclosures_title, pProminentDisclosureStrings.size, appName),
                        promDisclosureBuilder.toString(),
                        false
                    )
                    alertDialog.addPositiveButton(pContext.resources.getString(R.string.wp_permissions_prominent_disclosures_agree))
                    { _, _ ->
                        for (disclosure in pProminentDisclosures) {
                            disclosure.markProminentDisclosureAccepted(pContext)
                        }

                        pOnProminentDisclosuresCompleted.onCompleted()
                    }
                    alertDialog.addNegativeButton(pContext.resources.getString(R.string.wp_permissions_prominent_disclosures_skip))
                    {
                        _,_ -> 
                        pOnProminentDisclosuresCompleted.onDismissed()
                    }
                    // The dialog is shown directly only when the context is an AppCompatActivity
                    // whose fragment manager is alive and has not saved its state, because showing
                    // a fragment after state is saved throws.
                    if (pContext is AppCompatActivity && !pContext.supportFragmentManager.isDestroyed && !pContext.supportFragmentManager.isStateSaved) {
                        alertDialog.show(pContext.supportFragmentManager, PD_POPUP_DIALOG_TAG)
                    } else {
                        // The alert is handed to a background coroutine and onError is reported at
                        // once, so the callback never receives onCompleted or onDismissed in this
                        // branch even if the alert later appears.
                        resumeShowAlert(pContext, alertDialog, PD_POPUP_DIALOG_TAG)
                        pOnProminentDisclosuresCompleted.onError()
                    }
                } else {
                    pOnProminentDisclosuresCompleted.onCompleted()
                }
            } else {
                pOnProminentDisclosuresCompleted.onCompleted()
            }
        }

        private fun resumeShowAlert(pContext: Context, pAlertDialog: AlertUtil.AlertDialogFragment, pTag: String) {
            CoroutineScope(Dispatchers.Default).launch(block = PermissionUtilCompanionResumeShowAlertClosure(pContext, pAlertDialog, pTag))
        }

        // Returns the WebKit names of the requested resources whose manifest permissions are granted.
        private fun webkitPermissionRequestGetAllowedPermissions(pContext: AppCompatActivity, pPermissions:Array<String>): Array<String> {
            val returnVal = ArrayList<String>()
            // Only resources with a known mapping can be granted; the WebKit name is returned
            // because the PermissionRequest expects its own resource names.
            for (pair in PermissionUtil.convertWebkitPermissionsToManifestPermissions(pPermissions)) {
                if (checkPermission(pContext, pair.second))
                {
                    returnVal.add(pair.first)
                }
            }
            return returnVal.toTypedArray<String>()
        }

        /**
         * Checks if all required permissions are granted
         * @param permissionMap Map of permission strings to their granted status
         * @return True if all permissions are true, false otherwise
         */
        @JvmStatic
        fun areAllPermissionsGranted(permissionMap: Map<String, Boolean>): Boolean {
            // An empty map is treated as not granted, unlike the array check, so an empty result
            // from a skipped disclosure reads as a denial.
            return permissionMap.isNotEmpty() && !permissionMap.values.contains(false)
        }

        /**
         * Checks if any of the permissions in a group are granted
         * @param context The application context
         * @param permissions The PermissionGroup to check
         * @return True if any permission in the group is granted, false otherwise
         */
        @JvmStatic
        fun checkPermissionAny(context: Context, permissions: PermissionGroup): Boolean {
            for (perm in permissions.permissions) {
                // The platform check is called directly here, so a blank name in the group reaches
                // it unfiltered.
                if (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED) {
                    return true
                }
            }
            return false
        }

        /**
         * Maps WebKit permissions to Android manifest permissions
         * @param webkitPermissions Array of WebKit permission strings
         * @return List of pairs of each WebKit permission and its corresponding Android manifest permission
         */
        @JvmStatic
        fun convertWebkitPermissionsToManifestPermissions(webkitPermissions: Array<String>): List<Pair<String, String>> {
            // Protected media and MIDI SysEx map to their own WebKit names, which are not manifest
            // permissions, so checking them reports them as not granted.
            val permissionMappings = listOf(
                PermissionRequest.RESOURCE_VIDEO_CAPTURE to Manifest.permission.CAMERA,
                PermissionRequest.RESOURCE_AUDIO_CAPTURE to Manifest.permission.RECORD_AUDIO,
                PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID to PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID,
                PermissionRequest.RESOURCE_MIDI_SYSEX to PermissionRequest.RESOURCE_MIDI_SYSEX
            )

            // Unknown WebKit resources are dropped, so the result may be shorter than the input
            // and holds at most one pair per input entry.
            return webkitPermissions.mapNotNull { permission ->
                permissionMappings.find { pair -> pair.first == permission }
            }
        }

        @JvmStatic
        fun convertWebkitPermissionsToManifestPermissionsList(webkitPermissions: Array<String>): List<String> {
            return convertWebkitPermissionsToManifestPermissions(webkitPermissions).map { it.second }
        }

        /**
         * Handles WebKit permission requests by mapping them to Android permissions
         * @param activity The AppCompatActivity context
         * @param permissionRequest The WebKit PermissionRequest
         * @param launcher The permission launcher
         * @return WebkitPermissionRequestHandler for handling the result
         */
        @JvmStatic
        fun handleWebkitPermissionRequest(
            activity: AppCompatActivity,
            permissionRequest: PermissionRequest,
            launcher: ActivityResultLauncher<Array<String>>
        ): WebkitPermissionRequestHandler {
            val handler = WebkitPermissionRequestHandler(activity, permissionRequest)

            // Map WebKit permissions to Android permission names
            val androidPermissions = convertWebkitPermissionsToManifestPermissionsList(permissionRequest.resources)

            // Request permissions
            requestPermission(activity, androidPermissions.toTypedArray(), launcher)

            return handler
        }

        @JvmStatic
        fun webkitPermissionRequestGrantAllowedPermissions(activity: AppCompatActivity, request: PermissionRequest) {
            val permissions = webkitPermissionRequestGetAllowedPermissions(activity, request.resources)

            // The request is either granted in part with the allowed resources or denied outright,
            // so it is always answered.
            if (permissions.isNotEmpty()) {
                request.grant(permissions)
            } else {
                request.deny()
            }
        }

        /**
         * Checks if any of the permissions in a group are declared in the app's manifest
         * @param context The application context
         * @param permission The PermissionGroup to check
         * @return True if any permission in the group is declared in the manifest, false otherwise
         */
        @JvmStatic
        fun hasAnyPermissionsDeclaredInManifest(context: Context, permission : PermissionGroup): Boolean {
            try {
                val packageInfo = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_PERMISSIONS
                )

                // A package that requests no permissions gives null here, which counts as none
                // declared.
                val declaredPermissions = packageInfo.requestedPermissions
                if (declaredPermissions == null) {
                    return false
                }

                // for each string in permission.permissions, check if it is contained in declaredPermissions
                for (perm in permission.permissions) {
                    if (declaredPermissions.contains(perm)) {
                        return true
                    }
                }

            } catch (e: Exception) {
                return false
            }

            return false
        }

        fun <T> requestPermissionForActivity(activity: T,
                                             permissions:Array<String>,
                                             requestCode: Int)
                where T: FragmentActivity, T:FileUtil.FileChooserTypeSelectionListener {
            showProminentDisclosures(activity, permissions, false, object : IOnProminentDisclosuresCompleted {
                override fun onCompleted() {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode)
                }
                override fun onDismissed() {
                    // Skipping reports a result with an empty grant array, so the listener must
                    // not assume the results are the same length as the permissions.
                    activity.onRequestPermissionsResult(requestCode, permissions, intArrayOf())
                }
            })
        }

        fun <T> requestPermissionForFragment(fragment: T,
                                             permissions:Array<String>,
                                             requestCode: Int)
                where T: Fragment, T:FileUtil.FileChooserTypeSelectionListener {
            showProminentDisclosures(fragment.context!!, permissions, false, object : IOnProminentDisclosuresCompleted {
                override fun onCompleted() {
                    fragment.requestPermissions(permissions, requestCode)
                }
                override fun onDismissed() {
                    // The same empty-result path as for activities is used; the fragment must
                    // still be attached, because its context is force-unwrapped above and a
                    // detached fragment throws.
                    fragment.onRequestPermissionsResult(requestCode, permissions, intArrayOf())
                }
            })
        }
    }
}

/*
 * Runs a passcode workflow inside a component host and picks between a passcode-entry view and a
 * manage view, based on an integer stored in the fragment arguments. createIntent stores that
 * integer and wraps the fragment in an activity intent. ComposableContent holds Compose state for
 * loading, change mode, first step and the typed passcode, and passes it to the content and action
 * classes. On save, change mode stores the passcode on the device; otherwise it launches
 * SubmitPasscodeAction in the composition's coroutine scope. addDevice turns the callback-based
 * device registration into a suspending Boolean, and a dimmed spinner overlay covers the view
 * while the loading state is true.
 */
package epic.mychart.android.library.accountsettings.accountsettings.passcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ProgressDotDetails
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.ToastUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.accountsettings.AddDeviceResponse
import epic.mychart.android.library.accountsettings.AccountSettingsManager
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.ServiceResponse
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.utilities.PreferenceStore
import epic.mychart.android.library.utilities.SecondaryLoginUtils
import epic.mychart.android.library.utilities.TextUtil
import epic.mychart.android.library.utilities.ThisDevice
import epic.mychart.android.library.utilities.XmlUtils
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The Passcode captured workflow fragment. This displays either the Add or the Update passcode screens,
 * depending on the settingType parameter passed in through the bundle arguments.
 */
class PasscodeCapturedWorkflowFragment : ComposableHostComponentFragment() {

    /**
     * The integer values are what gets stored in the bundle, so they must stay stable between
     * createIntent and the settingType getter.
     */
    enum class PasscodeSettingType(val value: Int) {
        New(0), Update(1);

        companion object {
            /**
             * Any unknown integer falls back to New; for example, fromValue(5) finds no match and
             * returns New.
             */
            fun fromValue(value: Int): PasscodeSettingType {
                return values().firstOrNull { it.value == value } ?: New
            }
        }
    }

    /**
     * This is recomputed on every access. Missing arguments and a missing key both resolve to
     * New's value, 0, so a fragment built without createIntent shows the entry view.
     */
    private val settingType: PasscodeSettingType
        get() = PasscodeSettingType.fromValue(arguments?.getInt("PASSCODE_SETTING_TYPE", PasscodeSettingType.New.value) ?: PasscodeSettingType.New.value)

    @Composable
    override fun getTitle(): String = ""

    override fun shouldShowCloseButton(): Boolean = false

    override fun shouldShowTopBar(): Boolean = false

    override fun composableContentWillHandleStartAndEndInsets(): Boolean = true

    /**
     * requireContext throws IllegalStateException if the fragment is no longer attached when a
     * registration callback arrives.
     */
    internal fun showPasscodeError() {
        ToastUtil.makeText(requireContext(), R.string.wp_addpasscode_failed, Toast.LENGTH_SHORT).show()
    }

    /**
     * suspendCoroutine suspends the caller until the callback resumes it. Every branch below
     * resumes exactly once, with true only on a success status whose saving steps all completed.
     */
    internal suspend fun addDevice(
        passcode: String
    ): Boolean = suspendCoroutine { continuation ->
        val user = ProxyUser.getCurrentUserOrNull()
        // With no current user, the request is sent with an empty username.
        val username = user?.username ?: ""
        val pushToken = ""

        AccountSettingsManager.addDevice(username, pushToken, ThisDevice.getCurrentDevice(),
            object : AccountSettingsManager.AddDeviceCallback {
                override fun onSuccess(resultXml: String) {
                    // A successful call with an empty result is treated as a failure, not as a
                    // success.
                    if (!TextUtil.isEmpty(resultXml)) {
                        val addDeviceResponse = XmlUtils.parseElement(
                            resultXml,
                            "AddDeviceResponse",
                            AddDeviceResponse::class.java
                        )
                        // Any status other than success skips the try block and falls through to
                        // the error toast below.
                        if (addDeviceResponse.status == AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                            try {
                                // The token key (no biometric prompt) is made before the new
                                // credentials are saved; a failure partway leaves the earlier steps applied.
                                PreferenceStore.createKey("MyChart_TokenKey", false)
                                // The current user is read again here rather than reusing the
                                // outer value, so the username saved is whoever is active when the
                                // response arrives.
                                val user = ProxyUser.getCurrentUserOrNull()
                                ThisDevice.saveUsername(user?.username)
                                ThisDevice.savePasscode(requireContext(), passcode)
                                ThisDevice.saveToken(addDeviceResponse.authenticationToken)

                                // The return stops execution from reaching the failure lines after
                                // the try. Resuming a second time would make the continuation
                                // throw IllegalStateException.
                                continuation.resume(true)
                                return
                            } catch (e: Exception) {
                                showPasscodeError()
                                continuation.resume(false)
                                return
                            }
                        }
                        showPasscodeError()
                        continuation.resume(false)
                    } else {
                        showPasscodeError()
                        continuation.resume(false)
                    }
                }

                // Server or transport errors show the same toast as a bad response and resume with
                // false.
                override fun onError(serviceResponse: ServiceResponse) {
                    showPasscodeError()
                    continuation.resume(false)
                }
            })
    }

    @Composable
    override fun ComposableContent(paddingBottom: Float) {
        // Coroutines launched in this scope are cancelled when this content leaves the
        // composition.
        val coroutineScope = rememberCoroutineScope()

        // remember keeps these values across recompositions only, so a configuration change that
        // rebuilds the composition resets them.
        val isLoading = remember { mutableStateOf(false) }
        val passcodeSettingType = settingType
        // Setting this to true turns the Update manage view into the same entry view used for New,
        // with its own back handling.
        val isChangingCustomPasscode = remember { mutableStateOf(false) }
        val isFirstStep = remember { mutableStateOf(true) }
        val passcode = remember { mutableStateOf("") }

        // Saves the passcode directly when changing it, otherwise registers the device with the new passcode
        val handleSaveResult: () -> Unit = {
            if (getFlagValue(isChangingCustomPasscode)) {
                // Change mode only overwrites the locally stored passcode and makes no server
                // call.
                ThisDevice.savePasscode(requireContext(), getTextValue(passcode))
                Toast.makeText(requireContext(), R.string.wp_account_settings_updated_passcode_success, Toast.LENGTH_SHORT).show()
                // RESULT_OK goes to the hosting activity so the screen that launched it can tell
                // the passcode was changed.
                activity?.setResult(Activity.RESULT_OK)
                getComponentHost()?.closeComponentFragment(id)
            } else {
                // Outside change mode, registration is delegated to SubmitPasscodeAction, which
                // receives the loading and passcode states so it can drive the overlay.
                coroutineScope.launch(block = SubmitPasscodeAction(this@PasscodeCapturedWorkflowFragment, isLoading, passcode))
            }
        }

        // The organization session of the current server is cleared before closing. If there is no
        // current server, the fragment just closes.
        val handleBackNavigation: () -> Unit = {
            WebServer.currentServer?.let { SecondaryLoginUtils.clearOrganizationSession(requireContext(), it.orgId) }
            getComponentHost()?.closeComponentFragment(id)
        }

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The entry view shows for New, or for Update once change mode is on. Progress dots
            // appear only in change mode, as step 1 of 2, following the manage view's step 0.
            if (passcodeSettingType == PasscodeSettingType.New || getFlagValue(isChangingCustomPasscode)) {
                CapturedWorkflowView(
                    CapturedWorkflowDetails(
                        LocalContext.current.getString(R.string.wp_account_settings_change_passcode),
                        PasscodeComposables.secondaryHeaderLambda,
                        { CapturedBodyContent(isChangingCustomPasscode, handleSaveResult, passcode, isFirstStep).invoke() },
                        { FinishButtonContent(handleSaveResult, isFirstStep).invoke() },
                        if (getFlagValue(isChangingCustomPasscode)) ProgressDotDetails(1, 2) else null,
                        true,
                        { getComponentHost()?.closeComponentFragment(id) },
                        getFlagValue(isChangingCustomPasscode),
                        { setFlagValueFromState(isChangingCustomPasscode, false) },
                        {
                            // In change mode, system back returns to the manage view instead of
                            // closing the fragment.
                            if (getFlagValue(isChangingCustomPasscode)) {
                                setFlagValueFromState(isChangingCustomPasscode, false)
                            } else {
                                getComponentHost()?.closeComponentFragment(id)
                            }
                        }
                    ), insetsState.value, false
                )
            } else if (passcodeSettingType == PasscodeSettingType.Update) {
                // The manage view keeps default values for the later parameters and closes the
                // fragment on system back.
                CapturedWorkflowView(
                    CapturedWorkflowDetails(
                        LocalContext.current.getString(R.string.wp_account_settings_change_passcode),
                        PasscodeComposables.passcodeHeaderLambda,
                        PasscodeComposables.manageBodyLambda,
                        { ChangePasscodeButtonsContent(handleBackNavigation, isChangingCustomPasscode).invoke() },
                        ProgressDotDetails(0, 2),
                        true,
                        { getComponentHost()?.closeComponentFragment(id) },
                        onSystemBackButtonPressed = { getComponentHost()?.closeComponentFragment(id) }
                    ), insetsState.value, false
                )
            }
            // The overlay comes after the workflow in the Box, so it draws on top and dims the
            // view with 30% opaque black while a submission runs.
            if (getLoadingFlag(isLoading)) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0f, 0f, 0f, 0.3f)),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        color = Color(
                            PEThemeProvider.getCurrentTheme().getBrandedColor(
                                LocalContext.current,
                                IPETheme.BrandedColor.TINT_COLOR
                            )
                        )
                    )
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, passcodeSetting: PasscodeSettingType): Intent {
            val passcodeCapturedWorkflowFragment = PasscodeCapturedWorkflowFragment()
            val args = Bundle()
            args.putInt("PASSCODE_SETTING_TYPE", passcodeSetting.value)
            passcodeCapturedWorkflowFragment.arguments = args
            return ComponentActivity.makeIntent(context, passcodeCapturedWorkflowFragment)
        }

        // State accessors shared with the workflow's content and action classes
        internal fun setTextValue(state: MutableState<String>, value: String) {
            state.value = value
        }

        internal fun getTextValue(state: MutableState<String>): String {
            return state.value
        }

        internal fun setFlagValue(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        internal fun setFlagValueFromState(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        internal fun getFlagValue(state: MutableState<Boolean>): Boolean {
            return state.value
        }

        /**
         * The overlay reads loading state only through this private accessor, so outside classes
         * change it through setFlagValue.
         */
        private fun getLoadingFlag(state: MutableState<Boolean>): Boolean {
            return state.value
        }
    }
}

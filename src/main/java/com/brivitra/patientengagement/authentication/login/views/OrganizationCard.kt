/*
 * Renders an organization's login card in Compose and builds the text for switching login modes.
 * OrganizationCard is driven almost wholly by its parameters and callbacks; the only state it
 * keeps itself is a delayed back-button flag and a username-hint-banner flag. Outside edit mode,
 * the card stacks a header, an optional hint banner, the animated login content, the back and
 * change-mode buttons, action buttons, an optional status widget and the extra features. In edit
 * mode it keeps the header, hides its banner, and shows only a remove button. getChangeModeString
 * maps a LoginMode and two labels to a localized string, and the three previews feed the card
 * fixed values.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import com.brivitra.patientengagement.core.compose.button.CoreButton
import android.graphics.drawable.BitmapDrawable
import androidx.activity.compose.BackHandler
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel
import com.brivitra.patientengagement.core.compose.PreviewTheme
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton.ButtonType
import kotlin.collections.emptyList
import kotlin.collections.listOf
import kotlinx.coroutines.delay

/**
 * Every callback that takes a Context receives the LocalContext captured during composition. The
 * card never changes any of its inputs itself; it reports user actions through the callbacks and
 * expects the caller to pass new values back in.
 */
@Composable
fun OrganizationCard(
    bannerInfo: OrganizationCardViewModel.BannerInfoModel?,
    showLoginForm: Boolean,
    showForgotOptions: Boolean,
    showSignUpOption: Boolean,
    showFooterActions: Boolean,
    covidStatusModel: LiveModel?,
    editMode: Boolean,
    handleChangeMode: (context: Context) -> Unit,
    showBiometricOption: Boolean,
    showPasscodeOption: Boolean,
    showNeedHelp: Boolean,
    showUsernameHint: Boolean,
    isLoading: Boolean,
    showSupportLink: Boolean,
    launchMyChartCentralSignUp: (context: Context) -> Unit,
    launchSignUp: (context: Context) -> Unit,
    loginFeatures: List<OrganizationCardViewModel.LoginFeatureModel>,
    loginMethods: List<OrganizationCardViewModel.LoginMethodModel>,
    loginMode: LoginMode,
    myChartBrandName: String,
    myChartCentralUsername: String,
    onBiometricLoginSelected: () -> Unit,
    onBackPressed: (context: Context) -> Unit,
    onContinueSelected: (context: Context) -> Unit,
    onEditPasskeyIdentifierSelected: (context: Context) -> Unit,
    onEditUsernameSelected: (context: Context) -> Unit,
    onCredentialLoginSelected: (context: Context) -> Unit,
    onForgotEpicIDPasswordSelected: (context: Context) -> Unit,
    onForgotUsernameSelected: (context: Context) -> Unit,
    onForgotPasswordSelected: (context: Context) -> Unit,
    onMyChartCentralSupportSelected: () -> Unit,
    onNeedHelpSelected: () -> Unit,
    onPasscodeSelected: (context: Context) -> Unit,
    onPasskeySelected: () -> Unit,
    onRemoveOrgSelected: (context: Context, orgName: String) -> Unit,
    orgImage: IImageDataSource?,
    orgName: String,
    password: String,
    passwordLabel: String,
    phonebookEntry: IPEPhonebookEntry?,
    scrollState: ScrollState,
    setPassword: (password: String) -> Unit,
    setUsername: (username: String, loginMode: LoginMode) -> Unit,
    showCovidStatus: Boolean,
    showSecondaryOptions: Boolean,
    showEpicIdBanner: Boolean,
    showLoginFooter: Boolean,
    theme: IPETheme,
    username: String,
    usernameLabel: String,
    loginModeOverride: LoginMode?,
    showCancelButton: Boolean,
    showRecoverOption: Boolean
) {
    // This one Context is passed to every Context callback and to the child composables, so they
    // all act on the same Activity context.
    val context = LocalContext.current
    // The scope is tied to this composition and is cancelled when the card leaves it. It is
    // handed, together with scrollState, to the back and change-mode buttons so they can run
    // coroutine work such as scrolling.
    val coroutineScope = rememberCoroutineScope()
    // The controller can be null, which is why the keyboard is hidden through a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    val isEpicLogin = loginMode is LoginMode.EpicID

    // This is true only for the EpicID and Local modes, and only while nothing is loading. For
    // example, Local with isLoading false gives true, while EpicID with isLoading true gives
    // false.
    val shouldShowBackButton = (isEpicLogin || loginMode is LoginMode.Local) && !isLoading

    // This remember has no key, so shouldShowBackButton seeds it only on the first composition;
    // after that, only the effect below writes to it. As a result, a card first composed in EpicID
    // mode shows the button at once, but a later switch into EpicID waits one second.
    val showBackButton = remember { mutableStateOf(shouldShowBackButton) }
    // Keyed on showUsernameHint, isLoading, editMode and myChartCentralUsername. A change to any
    // of them recomputes the banner state.
    val showUsernameHintBanner = remember(showUsernameHint, isLoading, editMode, myChartCentralUsername) {
        // For example, with showUsernameHint true, isLoading false, a blank myChartCentralUsername
        // and editMode false, the banner shows. If myChartCentralUsername becomes "abc", the key
        // changes, the value is recomputed and it becomes false.
        mutableStateOf(
            showUsernameHint && !isLoading && myChartCentralUsername.isBlank() &&
                    !editMode
        )
    }

    // When either flag is set, the action buttons and the extra features are disabled, and the
    // same value is passed to the login content, the back button and the change-mode button.
    val hasSecondaryLoginOptions = showSecondaryOptions || showRecoverOption

    // This effect runs on the first composition and again each time editMode flips. It hides the
    // keyboard only when entering edit mode, because the input fields leave composition then and a
    // keyboard left open would have no field.
    LaunchedEffect(key1 = editMode) {
        if (editMode) {
            keyboardController?.hide()
        }
    }

    // Each change of the key cancels an effect still running, including a pending delay. For
    // example, if EpicID login starts and isLoading turns true during the wait, the effect
    // restarts, skips the delay and writes false. Showing the button can be delayed, but hiding it
    // never is.
    LaunchedEffect(key1 = shouldShowBackButton) {
        // Hold the back button back for a moment when switching to Epic ID login
        if (shouldShowBackButton && isEpicLogin) {
            // This wait lines up with the 1000 ms fade-in at the AnimatedVisibility below and with
            // the 1000 ms size animation of the column that holds the button.
            delay(1000L)
        }

        // Writing the state recomposes the column below, which both fades the button and picks the
        // size-animation duration.
        showBackButton.value = shouldShowBackButton
    }

    // This uses the undelayed flag rather than showBackButton. System back therefore already calls
    // onBackPressed during the one-second wait before the button appears, and it is off while
    // loading and in every mode other than EpicID and Local.
    BackHandler(enabled = shouldShowBackButton) {
        onBackPressed(context)
    }

    // The whole card scrolls through the caller's scrollState; the same state is handed to the
    // children so they can scroll it themselves.
    Column(modifier = Modifier.verticalScroll(scrollState), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The order of modifiers matters here: the 4 dp padding is applied before the shadow so
        // the shadow has room to draw, and the background uses the same 18 dp shape so the white
        // fill matches the shadow's outline.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(Alignment.Top)
                .padding(4.dp)
                .shadow(elevation = 4.dp, shape = RoundedCornerShape(18.dp))
                .background(Color.White, RoundedCornerShape(18.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header is drawn in both modes; in edit mode hideBanner suppresses the banner
            // model.
            OrganizationCardHeader(
                model = bannerInfo,
                source = orgImage,
                myChartBrandName = myChartBrandName,
                hideBanner = editMode,
                theme = theme
            )

            // Tapping the banner launches the sign-up callback with the captured context.
            if (showUsernameHintBanner.value) {
                EpicIDLoginBanner(onSelected = { launchMyChartCentralSignUp(context) }, modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp), theme = theme)
            }

            // Everything from the mode content down to the extra features is removed from
            // composition in edit mode, so its remembered child state is dropped too.
            if (!editMode) {
                // A fade runs only when the string from contentKey changes; the new content fades
                // in over AnimationDuration (300 ms) while the old one fades out over the same
                // time. Modes that map to the same key recompose in place with no fade.
                AnimatedContent(
                    targetState = loginMode,
                    modifier = Modifier.fillMaxWidth(),
                    transitionSpec = {
                        fadeIn(
                            animationSpec = tween(
                                AnimationDuration
                            )
                        ) togetherWith fadeOut(
                            animationSpec = tween(
                                AnimationDuration
                            )
                        )
                    },
                    label = "editMode fade",
                    contentKey = {
                        when (it) {
                            is LoginMode.UsernamePassword -> "UsernamePassword"
                            is LoginMode.Secondary -> "Secondary"
                            is LoginMode.EpicIDContainer -> "EpicID"
                            is LoginMode.HideAll -> "HideAll"
                        }
                    }
                ) {
                    // The arguments are positional and many share a type (String, Boolean, or a
                    // Context callback), so if two of them are swapped the code still compiles but
                    // the wrong value reaches the child. This list must follow the parameter order
                    // of OrganizationCardLoginModeContent exactly.
                    OrganizationCardLoginModeContent(
                        usernameLabel,
                        username,
                        setUsername,
                        passwordLabel,
                        password,
                        setPassword,
                        onCredentialLoginSelected,
                        context,
                        loginModeOverride,
                        showForgotOptions,
                        showSignUpOption,
                        showNeedHelp,
                        onForgotUsernameSelected,
                        onForgotPasswordSelected,
                        onNeedHelpSelected,
                        theme,
                        showLoginFooter,
                        onContinueSelected,
                        onEditUsernameSelected,
                        onPasskeySelected,
                        orgName,
                        showSecondaryOptions,
                        showCancelButton,
                        isLoading,
                        showSupportLink,
                        onForgotEpicIDPasswordSelected,
                        onMyChartCentralSupportSelected,
                        showRecoverOption,
                        scrollState,
                        showEpicIdBanner,
                        myChartCentralUsername,
                        hasSecondaryLoginOptions,
                        showBiometricOption,
                        showPasscodeOption,
                        onBiometricLoginSelected,
                        onEditPasskeyIdentifierSelected,
                        onPasscodeSelected,
                        loginMethods
                    )
                }

                // The size animation takes 1000 ms while the back button is shown in EpicID mode,
                // so the column grows at the same pace as the button fades in; otherwise it uses
                // AnimationDuration.
                Column(modifier = Modifier.animateContentSize(animationSpec = tween(
                    durationMillis = if (showBackButton.value && isEpicLogin) 1000 else AnimationDuration)
                ), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // Entering takes a 1000 ms fade, but the exit fade is 0 ms, so the button
                    // disappears at once when showBackButton goes false.
                    AnimatedVisibility(
                        visible = showBackButton.value,
                        enter = fadeIn(animationSpec = tween(1000)),
                        exit = fadeOut(animationSpec = tween(0))
                    ) {
                        // The positional arguments must match the parameter order of
                        // OrganizationCardBackButton. this@Column passes the scope of the nearest
                        // enclosing Column, which is the animated column just above.
                        OrganizationCardBackButton(
                            this@Column,
                            loginMode,
                            hasSecondaryLoginOptions,
                            context,
                            coroutineScope,
                            scrollState,
                            onBackPressed,
                            keyboardController,
                            theme
                        )
                    }
                }

                // This uses the default enter and exit transitions, and showLoginForm is also
                // passed into the button itself.
                AnimatedVisibility(visible = showLoginForm) {
                    // The labels, the mode and the flags are passed positionally. The button
                    // reports a mode change through handleChangeMode, and the coroutineScope and
                    // scrollState let it act on the scroll position.
                    OrganizationCardChangeModeButton(
                        this@Column,
                        showLoginForm,
                        context,
                        loginMode,
                        usernameLabel,
                        passwordLabel,
                        showUsernameHint,
                        orgName,
                        hasSecondaryLoginOptions,
                        coroutineScope,
                        scrollState,
                        handleChangeMode,
                        theme
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))
                // These buttons are disabled whenever secondary or recover options are showing,
                // and sign-up wraps launchSignUp with the captured context.
                ActionButtonsContainer(
                    hasSupportOptions = showNeedHelp,
                    canLaunchSignUp = showFooterActions,
                    onSignUpSelected = { launchSignUp(context) },
                    onNeedHelpSelected = onNeedHelpSelected,
                    enabled = !hasSecondaryLoginOptions,
                    theme = theme,
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 16.dp)
                )

                // The widget needs both the flag and a phonebook entry; covidStatusModel may still
                // be null and is passed on unchanged.
                if (showCovidStatus && phonebookEntry != null) {
                    PreLoginCovidStatusWidget(
                        model = covidStatusModel,
                        phonebookEntry = phonebookEntry,
                        theme = theme,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }

                // The features follow the same enabled rule as the action buttons above.
                ExtraFeaturesContainer(
                    loginFeatures = loginFeatures,
                    isEnabled = !hasSecondaryLoginOptions,
                    theme = theme,
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentWidth()
                        .padding(top = 16.dp)
                )
            }

            // Edit mode offers only this negative, secondary-priority button, which passes the
            // captured context and the orgName to onRemoveOrgSelected.
            if (editMode) {
                CoreButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 8.dp),
                    onClick = { onRemoveOrgSelected(context, orgName) },
                    type = ButtonType.STANDARD,
                    text = stringResource(R.string.wp_login_remove_org_button),
                    drawable = AppCompatResources.getDrawable(context, R.drawable.wp_icon_cancel),
                    priority = ButtonPriority.SECONDARY,
                    tone = ButtonTone.NEGATIVE,
                    theme = theme
                )
            }
        }

        // In a vertical scroll the height constraint is unbounded, so this box's height comes only
        // from imePadding. It adds room equal to the keyboard inset, letting the card scroll clear
        // of an open keyboard.
        Box(modifier = Modifier
            .fillMaxSize()
            .imePadding())
    }
}

/**
 * This duration in milliseconds is shared by the mode fade and by the default size animation of
 * the back-button column.
 */
private const val AnimationDuration = 300

@Preview(showBackground = true)
@Composable
fun PreviewOrganizationCardWithUsernamePasswordLogin() {
    // Setting isBannerWarning to true lets the header's warning styling be checked in this
    // preview.
    val bannerInfo = OrganizationCardViewModel.BannerInfoModel(
        bannerText = "The potion shop will be closed on Wednesday in honor of Odin",
        isBannerWarning = true
    )

    // The cast requires that the resource resolve to a BitmapDrawable; a vector drawable or a null
    // result throws during the preview.
    val imageSource = LocalImageDataSource(
        AppCompatResources.getDrawable(
            LocalContext.current,
            R.drawable.read_indicator_beaker
        ) as BitmapDrawable
    )

    // The one feature has a no-op action, so tapping it in the preview does nothing.
    val loginFeatures = listOf(
        OrganizationCardViewModel.LoginFeatureModel(
            imageSource = imageSource,
            name = "Buy magic potions",
            onSelected = {}
        )
    )

    // This is the header image passed to the card as orgImage.
    val cardImage = LocalImageDataSource(
        AppCompatResources.getDrawable(
            LocalContext.current,
            R.drawable.mychart_header
        ) as BitmapDrawable
    )

    val showLoginForm = true
    val showForgotOptions = true
    val showSignUpOption = true
    val showFooterActions = true
    val editMode = false
    val handleChangeMode = { _: Context -> }
    val showBiometricOption = true
    val showPasscodeOption = true
    val showNeedHelp = true
    val showUsernameHint = true
    val isLoading = false
    val showSupportLink = true
    val launchMyChartCentralSignUp = { _: Context -> }
    val launchSignUp = { _: Context -> }
    val loginMethods = emptyList<OrganizationCardViewModel.LoginMethodModel>()
    // OneField leaves shouldShowBackButton false, and getChangeModeString maps it to the same text
    // as UsernamePassword.
    val loginMode = LoginMode.OneField
    val myChartBrandName = "MyChart"
    val myChartCentralUsername = ""
    val onBiometricLoginSelected = {}
    val onBackPressed = { _: Context -> }
    val onContinueSelected = { _: Context -> }
    val onEditPasskeyIdentifierSelected = { _: Context -> }
    val onEditUsernameSelected = { _: Context -> }
    val onCredentialLoginSelected = { _: Context -> }
    val onForgotEpicIDPasswordSelected = { _: Context -> }
    val onForgotUsernameSelected = { _: Context -> }
    val onForgotPasswordSelected = { _: Context -> }
    val onMyChartCentralSupportSelected = {}
    val onNeedHelpSelected = {}
    val onPasscodeSelected = { _: Context -> }
    val onPasskeySelected = {}
    val loginModeOverride: LoginMode? = null
    val showCancelButton = false
    val showRecoverOption = false

    val organizationName = "Conservancy Park Clinics"
    val password = ""
    val setPassword = { _: String -> }
    val setUsername = { _: String, _: LoginMode -> }
    val showCovidStatus = false
    val showSecondaryOptions = false
    val showEpicIdBanner = true
    val showLoginFooter = true
    val theme = PreviewTheme
    val username = ""
    val usernameLabel = ""
    val covidStatusModel = null
    val phonebookEntry = null
    val onRemoveOrgSelected = { _: Context, _: String -> }
    val passwordLabel = ""

    // Every parameter is passed by name, so the order here does not matter, unlike the positional
    // calls inside the card.
    OrganizationCard(
        bannerInfo = bannerInfo,
        showLoginForm = showLoginForm,
        showForgotOptions = showForgotOptions,
        showSignUpOption = showSignUpOption,
        showFooterActions = showFooterActions,
        covidStatusModel = covidStatusModel,
        editMode = editMode,
        handleChangeMode = handleChangeMode,
        showBiometricOption = showBiometricOption,
        showPasscodeOption = showPasscodeOption,
        showNeedHelp = showNeedHelp,
        showUsernameHint = showUsernameHint,
        isLoading = isLoading,
        showSupportLink = showSupportLink,
        launchMyChartCentralSignUp = launchMyChartCentralSignUp,
        launchSignUp = launchSignUp,
        loginFeatures = loginFeatures,
        loginMethods = loginMethods,
        loginMode = loginMode,
        myChartBrandName = myChartBrandName,
        myChartCentralUsername = myChartCentralUsername,
        onBiometricLoginSelected = onBiometricLoginSelected,
        onBackPressed = onBackPressed,
        onContinueSelected = onContinueSelected,
        onEditPasskeyIdentifierSelected = onEditPasskeyIdentifierSelected,
        onEditUsernameSelected = onEditUsernameSelected,
        onCredentialLoginSelected = onCredentialLoginSelected,
        onForgotEpicIDPasswordSelected = onForgotEpicIDPasswordSelected,
        onForgotUsernameSelected = onForgotUsernameSelected,
        onForgotPasswordSelected = onForgotPasswordSelected,
        onMyChartCentralSupportSelected = onMyChartCentralSupportSelected,
        onNeedHelpSelected = onNeedHelpSelected,
        onPasscodeSelected = onPasscodeSelected,
        onPasskeySelected = onPasskeySelected,
        onRemoveOrgSelected = onRemoveOrgSelected,
        orgImage = cardImage,
        orgName = organizationName,
        password = password,
        passwordLabel = passwordLabel,
        phonebookEntry = phonebookEntry,
        scrollState = ScrollState(0),
        setPassword = setPassword,
        setUsername = setUsername,
        showCovidStatus = showCovidStatus,
        showSecondaryOptions = showSecondaryOptions,
        showEpicIdBanner = showEpicIdBanner,
        showLoginFooter = showLoginFooter,
        theme = theme,
        username = username,
        usernameLabel = usernameLabel,
        loginModeOverride = loginModeOverride,
        showCancelButton = showCancelButton,
        showRecoverOption = showRecoverOption
    )
}

@Preview(showBackground = true)
@Composable
fun PreviewOrganizationCardWithSecondaryLogin() {
    val bannerInfo = OrganizationCardViewModel.BannerInfoModel(
        bannerText = "Potions are on sale this week!",
        isBannerWarning = false
    )

    val imageSource = LocalImageDataSource(
        AppCompatResources.getDrawable(
            LocalContext.current,
            R.drawable.read_indicator_beaker
        ) as BitmapDrawable
    )

    val loginFeatures = listOf(
        OrganizationCardViewModel.LoginFeatureModel(
            imageSource = imageSource,
            name = "Buy magic potions",
            onSelected = {}
        )
    )

    val cardImage = LocalImageDataSource(
        AppCompatResources.getDrawable(
            LocalContext.current,
            R.drawable.mychart_header
        ) as BitmapDrawable
    )

    val showLoginForm = true
    val showForgotOptions = true
    val showSignUpOption = true
    val showFooterActions = true
    val editMode = false
    val handleChangeMode = { _: Context -> }
    val showBiometricOption = true
    val showPasscodeOption = true
    val showNeedHelp = true
    val showUsernameHint = true
    val isLoading = false
    val showSupportLink = true
    val launchMyChartCentralSignUp = { _: Context -> }
    val launchSignUp = { _: Context -> }
    val loginMethods = emptyList<OrganizationCardViewModel.LoginMethodModel>()
    // Secondary mode alone does not disable the action buttons: hasSecondaryLoginOptions is false
    // || false, which is false, so they stay enabled.
    val loginMode = LoginMode.Secondary
    val myChartBrandName = "MyChart"
    val myChartCentralUsername = ""
    val onBiometricLoginSelected = {}
    val onBackPressed = { _: Context -> }
    val onContinueSelected = { _: Context -> }
    val onEditPasskeyIdentifierSelected = { _: Context -> }
    val onEditUsernameSelected = { _: Context -> }
    val onCredentialLoginSelected = { _: Context -> }
    val onForgotEpicIDPasswordSelected = { _: Context -> }
    val onForgotUsernameSelected = { _: Context -> }
    val onForgotPasswordSelected = { _: Context -> }
    val onMyChartCentralSupportSelected = {}
    val onNeedHelpSelected = {}
    val onPasscodeSelected = { _: Context -> }
    val onPasskeySelected = {}
    val loginModeOverride: LoginMode? = null
    val showCancelButton = false
    val showRecoverOption = false

    val organizationName = "Conservancy Park Clinics"
    val password = ""
    val setPassword = { _: String -> }
    val setUsername = { _: String, _: LoginMode -> }
    val showCovidStatus = false
    val showSecondaryOptions = false
    val showEpicIdBanner = true
    val showLoginFooter = true
    val theme = PreviewTheme
    val username = ""
    val usernameLabel = ""
    val covidStatusModel = null
    val phonebookEntry = null
    val onRemoveOrgSelected = { _: Context, _: String -> }
    val passwordLabel = ""

    OrganizationCard(
        bannerInfo = bannerInfo,
        showLoginForm = showLoginForm,
        showForgotOptions = showForgotOptions,
        showSignUpOption = showSignUpOption,
        showFooterActions = showFooterActions,
        covidStatusModel = covidStatusModel,
        editMode = editMode,
        handleChangeMode = handleChangeMode,
        showBiometricOption = showBiometricOption,
        showPasscodeOption = showPasscodeOption,
        showNeedHelp = showNeedHelp,
        showUsernameHint = showUsernameHint,
        isLoading = isLoading,
        showSupportLink = showSupportLink,
        launchMyChartCentralSignUp = launchMyChartCentralSignUp,
        launchSignUp = launchSignUp,
        loginFeatures = loginFeatures,
        loginMethods = loginMethods,
        loginMode = loginMode,
        myChartBrandName = myChartBrandName,
        myChartCentralUsername = myChartCentralUsername,
        onBiometricLoginSelected = onBiometricLoginSelected,
        onBackPressed = onBackPressed,
        onContinueSelected = onContinueSelected,
        onEditPasskeyIdentifierSelected = onEditPasskeyIdentifierSelected,
        onEditUsernameSelected = onEditUsernameSelected,
        onCredentialLoginSelected = onCredentialLoginSelected,
        onForgotEpicIDPasswordSelected = onForgotEpicIDPasswordSelected,
        onForgotUsernameSelected = onForgotUsernameSelected,
        onForgotPasswordSelected = onForgotPasswordSelected,
        onMyChartCentralSupportSelected = onMyChartCentralSupportSelected,
        onNeedHelpSelected = onNeedHelpSelected,
        onPasscodeSelected = onPasscodeSelected,
        onPasskeySelected = onPasskeySelected,
        onRemoveOrgSelected = onRemoveOrgSelected,
        orgImage = cardImage,
        orgName = organizationName,
        password = password,
        passwordLabel = passwordLabel,
        phonebookEntry = phonebookEntry,
        scrollState = ScrollState(0),
        setPassword = setPassword,
        setUsername = setUsername,
        showCovidStatus = showCovidStatus,
        showSecondaryOptions = showSecondaryOptions,
        showEpicIdBanner = showEpicIdBanner,
        showLoginFooter = showLoginFooter,
        theme = theme,
        username = username,
        usernameLabel = usernameLabel,
        loginModeOverride = loginModeOverride,
        showCancelButton = showCancelButton,
        showRecoverOption = showRecoverOption
    )
}

@Preview(showBackground = true)
@Composable
fun PreviewOrganizationCardWithRemoveOrg() {
    // The banner model is built with its default arguments.
    val bannerInfo = OrganizationCardViewModel.BannerInfoModel()

    // The feature list is empty here, but in edit mode the features container is not composed
    // anyway.
    val loginFeatures = emptyList<OrganizationCardViewModel.LoginFeatureModel>()

    val cardImage = LocalImageDataSource(
        AppCompatResources.getDrawable(
            LocalContext.current,
            R.drawable.mychart_header
        ) as BitmapDrawable
    )

    val showLoginForm = true
    val showForgotOptions = true
    val showSignUpOption = true
    val showFooterActions = true
    // With edit mode on, the hint banner stays hidden even though showUsernameHint is true, and
    // the effect hides the keyboard on first composition.
    val editMode = true
    val handleChangeMode = { _: Context -> }
    val showBiometricOption = true
    val showPasscodeOption = true
    val showNeedHelp = true
    val showUsernameHint = true
    val isLoading = false
    val showSupportLink = true
    val launchMyChartCentralSignUp = { _: Context -> }
    val launchSignUp = { _: Context -> }
    val loginMethods = emptyList<OrganizationCardViewModel.LoginMethodModel>()
    val loginMode = LoginMode.UsernamePassword
    val myChartBrandName = "MyChart"
    val myChartCentralUsername = ""
    val onBiometricLoginSelected = {}
    val onBackPressed = { _: Context -> }
    val onContinueSelected = { _: Context -> }
    val onEditPasskeyIdentifierSelected = { _: Context -> }
    val onEditUsernameSelected = { _: Context -> }
    val onCredentialLoginSelected = { _: Context -> }
    val onForgotEpicIDPasswordSelected = { _: Context -> }
    val onForgotUsernameSelected = { _: Context -> }
    val onForgotPasswordSelected = { _: Context -> }
    val onMyChartCentralSupportSelected = {}
    val onNeedHelpSelected = {}
    val onPasscodeSelected = { _: Context -> }
    val onPasskeySelected = {}
    val loginModeOverride: LoginMode? = null
    val showCancelButton = false
    val showRecoverOption = false

    val organizationName = "Conservancy Park Clinics"
    val password = ""
    val setPassword = { _: String -> }
    val setUsername = { _: String, _: LoginMode -> }
    val showCovidStatus = false
    val showSecondaryOptions = false
    val showEpicIdBanner = true
    val showLoginFooter = true
    val theme = PreviewTheme
    val username = ""
    val usernameLabel = ""
    val covidStatusModel = null
    val phonebookEntry = null
    val onRemoveOrgSelected = { _: Context, _: String -> }
    val passwordLabel = ""

    OrganizationCard(
        bannerInfo = bannerInfo,
        showLoginForm = showLoginForm,
        showForgotOptions = showForgotOptions,
        showSignUpOption = showSignUpOption,
        showFooterActions = showFooterActions,
        covidStatusModel = covidStatusModel,
        editMode = editMode,
        handleChangeMode = handleChangeMode,
        showBiometricOption = showBiometricOption,
        showPasscodeOption = showPasscodeOption,
        showNeedHelp = showNeedHelp,
        showUsernameHint = showUsernameHint,
        isLoading = isLoading,
        showSupportLink = showSupportLink,
        launchMyChartCentralSignUp = launchMyChartCentralSignUp,
        launchSignUp = launchSignUp,
        loginFeatures = loginFeatures,
        loginMethods = loginMethods,
        loginMode = loginMode,
        myChartBrandName = myChartBrandName,
        myChartCentralUsername = myChartCentralUsername,
        onBiometricLoginSelected = onBiometricLoginSelected,
        onBackPressed = onBackPressed,
        onContinueSelected = onContinueSelected,
        onEditPasskeyIdentifierSelected = onEditPasskeyIdentifierSelected,
        onEditUsernameSelected = onEditUsernameSelected,
        onCredentialLoginSelected = onCredentialLoginSelected,
        onForgotEpicIDPasswordSelected = onForgotEpicIDPasswordSelected,
        onForgotUsernameSelected = onForgotUsernameSelected,
        onForgotPasswordSelected = onForgotPasswordSelected,
        onMyChartCentralSupportSelected = onMyChartCentralSupportSelected,
        onNeedHelpSelected = onNeedHelpSelected,
        onPasscodeSelected = onPasscodeSelected,
        onPasskeySelected = onPasskeySelected,
        onRemoveOrgSelected = onRemoveOrgSelected,
        orgImage = cardImage,
        orgName = organizationName,
        password = password,
        passwordLabel = passwordLabel,
        phonebookEntry = phonebookEntry,
        scrollState = ScrollState(0),
        setPassword = setPassword,
        setUsername = setUsername,
        showCovidStatus = showCovidStatus,
        showSecondaryOptions = showSecondaryOptions,
        showEpicIdBanner = showEpicIdBanner,
        showLoginFooter = showLoginFooter,
        theme = theme,
        username = username,
        usernameLabel = usernameLabel,
        loginModeOverride = loginModeOverride,
        showCancelButton = showCancelButton,
        showRecoverOption = showRecoverOption
    )
}

/**
 * The result depends on loginMode and, for some modes, on whether the username and password are
 * blank and on showForgotOptions. For example, Secondary mode with showForgotOptions false,
 * username "abc" and a blank password gives the username-or-password override string filled with
 * "abc" and the default password string.
 */
internal fun getChangeModeString(
    context: Context,
    loginMode: LoginMode,
    username: String,
    password: String,
    showForgotOptions: Boolean,
    myChartBrandName: String
): String {
    // Blank labels fall back to the default username/password strings
    val displayUsername = if (username.isBlank()) context.getString(R.string.wp_login_username) else username
    // The fallback password is read only in the Secondary branch when showForgotOptions is false.
    val displayPassword = if (password.isBlank()) context.getString(R.string.wp_login_password) else password
    // Any mode not listed yields an empty string.
    return when (loginMode) {
        // UsernamePassword and OneField both produce the same "use other options" text.
        LoginMode.UsernamePassword -> context.getString(R.string.wp_login_use_other_options)
        LoginMode.OneField -> context.getString(R.string.wp_login_use_other_options)
        // The test uses the raw username, so the fallback in displayUsername never reaches this
        // branch; a blank username gives the default string with only the brand name filled in.
        LoginMode.EpicID -> {
            if (username.isBlank()) {
                context.getString(R.string.wp_login_use_username_default, myChartBrandName)
            } else {
                context.getString(
                    R.string.wp_login_use_username_override,
                    myChartBrandName,
                    displayUsername
                )
            }
        }
        // Local always gives one fixed string, whatever the labels are.
        LoginMode.Local -> context.getString(R.string.wp_login_use_epic_id)
        LoginMode.Secondary -> {
            // showForgotOptions decides between the two string families, and within each family
            // the blank checks pick the default or the override form.
            if (showForgotOptions) {
                if (username.isBlank()) {
                    context.getString(R.string.wp_login_use_username_or_epic_id_default)
                } else {
                    context.getString(
                        R.string.wp_login_use_username_or_epic_id_override,
                        displayUsername
                    )
                }
            } else {
                // The default form is used only when both values are blank; if just one is blank,
                // the override form is used with the fallback string in the blank one's place.
                if (username.isBlank() && password.isBlank()) {
                    context.getString(R.string.wp_login_use_username_or_password_default)
                } else {
                    context.getString(
                        R.string.wp_login_use_username_or_password_override,
                        displayUsername,
                        displayPassword
                    )
                }
            }
        }
        else -> ""
    }
}

/*
 * Shows an organization's terms and conditions as one step of the login flow and ends that step
 * with an accepted or declined outcome. onCreate reads the progress steps and the user's feature
 * flag, then sets Compose content that lays out a header with a logo, progress dots, a tappable
 * terms link and two buttons, switching between side-by-side and stacked layouts by aspect ratio.
 * Tapping the link fetches the terms through the component API, fills in patient names and swaps
 * the link for a WebView. Every exit goes through finishWithResult, which broadcasts and returns
 * termsAccepted and then finishes. The MutableState fields are created during the first
 * composition, so callbacks that write them rely on setContent having run.
 */
package com.brivitra.patientengagement.onboarding.views

import android.app.AlertDialog
import com.brivitra.patientengagement.core.compose.button.CoreButton
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.broadcast.LoadingIndicatorReceiver
import com.brivitra.patientengagement.onboarding.util.OnboardingBroadcastSender

/**
 * Activity that holds the screen's state in fields so that the composables and the network
 * callbacks share the same values.
 */
class OrgTermsConditionsView : CoreActivity() {

    /**
     * Outcome flag read only by finishWithResult; each exit path sets it just before that call,
     * and only a successful accept sets it to true.
     */
    private var termsAccepted = false

    /**
     * Assigned inside setContent; reading it before the first composition throws
     * UninitializedPropertyAccessException. loadTermsConditions writes the HTML here on success.
     */
    private lateinit var termsString: MutableState<String>
    /**
     * Starts true, so the short link text shows first; only a successful terms load sets it to
     * false.
     */
    private lateinit var hideFullTermsContent: MutableState<Boolean>
    /**
     * Bitmap logo, preferred by renderOrgLogo over both resource logos whenever it is non-null.
     */
    internal lateinit var orgLogo: MutableState<ImageBitmap?>
    internal lateinit var orgLogoURL: MutableState<String?>
    /**
     * Set to false when the link is tapped and back to true by TermsWebViewClient.onPageFinished.
     */
    internal lateinit var isLoadingComplete: MutableState<Boolean>
    /**
     * Stays null when the intent has no such extra, in which case renderProgressDots draws
     * nothing.
     */
    private var progressSteps: List<IOnboardingComponentAPI.OnboardingStep>? = null
    /**
     * Chooses the decline path: true routes through the deactivate dialog, false declines at once.
     */
    internal var isMyChartCentral = false
    /**
     * Resolved when the activity is constructed and used only by renderOrgLogo; the action methods
     * look the API up again at call time.
     */
    private val myChartApi = ComponentAPIProvider.get(
        ComponentAPIKey.MyChartRef,
        IMyChartRefComponentAPI::class.java
    )

    private val applicationApi = ComponentAPIProvider.get(
        ComponentAPIKey.Application,
        IApplicationComponentAPI::class.java
    )

    /**
     * Captured at construction for getPatientNamesFor and getTermsTitle; onCreate reads its own
     * fresh copy for the feature flag and brand name.
     */
    private val userContext: UserContext? = applicationApi?.currentUserContext

    /**
     * Only the organization name is read from this, for the link sentence; a null organization
     * yields an empty name.
     */
    private val organization: IPEOrganization? = ContextProvider.get().context?.organization

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is cast without a check to a list of steps; a missing extra gives null.
        progressSteps = intent.getSerializableExtraCompat(
            "IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS",
            java.io.Serializable::class.java
        ) as List<IOnboardingComponentAPI.OnboardingStep>?

        val userContext = applicationApi?.currentUserContext
        // A missing user context or organization counts as the feature being unavailable.
        isMyChartCentral =
            userContext?.organization?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL) ?: false
        // Falls back to an empty string, which is then formatted into the deactivate dialog body.
        myChartBrandName = userContext?.organization?.myChartBrandName ?: ""

        // All state holders below are created inside this block, so the fields become usable only
        // once this content has been composed.
        setContent {

            // Back presses are consumed without leaving the screen
            BackHandler(true) {
            }

            // Picks a system bar treatment depending on whether edge-to-edge drawing is on.
            if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
                SystemBarsUtils.ApplyColorToSystemBars(Color.White)
            } else {
                SystemBarsUtils.ApplyThemeToSystemBars()
            }

            // remember returns the same state object on each recomposition, so reassigning the
            // fields here keeps them pointing at stable holders.
            termsString = remember { mutableStateOf("") }
            hideFullTermsContent = remember { mutableStateOf(true) }
            orgLogo = remember { mutableStateOf(null) }
            orgLogoURL = remember { mutableStateOf(null) }
            // Starts as true before any load has been requested.
            isLoadingComplete = remember { mutableStateOf(true) }

            // Runs on each composition, copying the LogoURL extra into state whenever the intent
            // carries it.
            if (intent.hasExtra("LogoURL")) {
                orgLogoURL.value =
                    intent.extras?.getString("LogoURL")
            }

            LaunchedEffect(key1 = orgLogoURL) {
            }

            // The Surface fills the window with edge-to-edge padding applied before the screen
            // content.
            Surface(
                modifier = with(SystemBarsUtils) {
                    Modifier
                        .fillMaxSize()
                        .addEdgeToEdgePadding(null, false, false, false, true)
                },
            ) {
                OrgTermsConditionsComposeView()
            }
        }
    }

    /**
     * Chooses a layout by comparing the constraint sizes: a width strictly greater than the height
     * gives two equal halves side by side, otherwise the header sits above the content. For
     * example 800×400 dp is landscape, while a square 500×500 dp takes the stacked layout.
     */
    @Composable
    internal fun OrgTermsConditionsComposeView() {
        val context = LocalContext.current
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.wp_ExtremelyLightGrey))
        ) {
            // Held in state but recomputed from the constraints on each composition, so a rotation
            // or resize switches the layout.
            val isLandscape = remember { mutableStateOf(false) }
            isLandscape.value = maxWidth > maxHeight
            if (isLandscape.value) {
                Row(modifier = Modifier
                    .fillMaxSize()
                    .background(color = Color.White)
                ) {
                    // The left half carries the header with the title and logo, which is why
                    // renderSecondHalf omits the logo in landscape.
                    Box(modifier = Modifier.weight(0.5f)) {
                        renderHeaderLandscape(context.getString(R.string.wp_onboarding_org_terms))
                    }

                    renderSecondHalf(
                        modifier = with(SystemBarsUtils) {
                            Modifier
                                .weight(0.5f)
                                .addEdgeToEdgePadding(null, false, true, true, false)
                        },
                        isLandscape = true
                    )
                }
            } else {
                Column(
                    Modifier
                        .fillMaxSize()
                        .background(color = Color.White)
                ) {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                    ) {
                        renderTermsHeader()
                    }
                    // The content column is padded for edge-to-edge and centres its children
                    // horizontally.
                    Column(
                        modifier = with(SystemBarsUtils) {
                            Modifier.addEdgeToEdgePadding(null, true, false, true, false)
                        },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        renderSecondHalf(
                            modifier = Modifier.weight(1f),
                            isLandscape = false
                        )
                    }
                }
            }
        }
    }

    /**
     * Draws the landscape header: a curved tiled background behind a column split by weights 0.1,
     * 0.2, 0.4 and 0.3, so the title gets 20% of the height and the logo 40%.
     */
    @Composable
    private fun renderHeaderLandscape(title: String) {
        Box(modifier = Modifier.fillMaxSize()) {
            renderHeaderBackground(
                modifier = Modifier.fillMaxSize(),
                isLandscape = true
            )

            Column(
                modifier = with(SystemBarsUtils) {
                    Modifier
                        .align(Alignment.Center)
                        .fillMaxSize()
                        .addEdgeToEdgePadding(null, true, true, false, false)
                },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.weight(0.1f))
                MyChartText(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .weight(0.2f)
                        .semantics { heading() },
                    text = title,
                    fontRamp = FontRamp.Subtle,
                    textAlign = TextAlign.Center
                )

                renderOrgLogo(
                    modifier = Modifier
                        .weight(0.4f)
                        .padding(horizontal = 48.dp)
                )
                Spacer(modifier = Modifier.weight(0.3f))
            }
        }
    }

    /**
     * Draws the portrait header; the background uses matchParentSize so its height follows the
     * title box instead of setting it.
     */
    @Composable
    private fun renderTermsHeader() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
        ) {
            renderHeaderBackground(
                modifier = Modifier.matchParentSize(),
                isLandscape = false
            )

            Box(
                modifier = with(SystemBarsUtils) {
                    Modifier
                        .fillMaxWidth()
                        .addEdgeToEdgePadding(null, true, true, true, false)
                        .wrapContentHeight()
                },
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    MyChartText(
                        modifier = Modifier
                            .semantics { heading() }
                            .padding(16.dp, 16.dp),
                        id = R.string.wp_onboarding_org_terms,
                        fontRamp = FontRamp.Subtle,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }

    /**
     * Builds the scrolling content column: the logo in portrait only, progress dots, the terms
     * body and the two buttons, in that order. The primary button, labelled as log out, declines
     * the terms, and the secondary button accepts them.
     */
    @Composable
    private fun renderSecondHalf(
        modifier: Modifier,
        isLandscape: Boolean
    ) {
        val context = LocalContext.current
        val scrollState = rememberScrollState()
        BoxWithConstraints(modifier = modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
            ) {
                if (!isLandscape) {
                    renderOrgLogo(modifier = Modifier.fillMaxWidth())
                }

                renderProgressDots(isLandscape)

                renderTermsBody()

                renderButtons(
                    primaryText = context.getString(R.string.wp_core_generic_log_out),
                    primaryClick = {
                        //denies terms
                        onDeclineClicked(context)
                    },
                    secondaryText = context.getString(R.string.wp_onboarding_org_terms_accept),
                    secondaryClick = {
                        // accept terms and proceed
                        acceptTermsConditions(context)
                    }
                )
            }
        }
    }

    /**
     * Switches between the short link and the full terms on hideFullTermsContent, which moves one
     * way only, from true to false.
     */
    @Composable
    internal fun renderTermsBody() {
        if (hideFullTermsContent.value) {
            renderHideFullContent()
        } else {
            renderFullTermsContent()
        }
    }

    /**
     * Builds the link sentence from a string resource that takes the terms title and the
     * organization name, and styles the title's substring as an underlined link. The whole text is
     * clickable and is announced as a button with a separate accessibility label.
     */
    @Composable
    private fun renderHideFullContent() {
        val context = LocalContext.current
        val organization = organization
        val orgName = organization?.organizationName ?: ""
        val termsTitle = getTermsTitle(context)

        val termsHtml =
            context.getString(R.string.wp_onboarding_org_terms_link, termsTitle, orgName)

        val accessibilityLabel =
            context.getString(R.string.wp_onboarding_org_terms_ax_link, termsTitle, orgName)
        // The first segment styles the rest of the sentence as body text; the second styles the
        // termsTitle substring as an underlined link.
        val segments = MyChartTextSegment.styleSubstringInText(
            termsHtml,
            termsTitle,
            MyChartTextSegment("", FontRamp.Body, emptyList()),
            MyChartTextSegment(
                "",
                FontRamp.Link,
                listOf(MyChartTextSegmentAttribute.UNDERLINE)
            )
        )
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            MyChartText(
                segments = segments,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(horizontal = 24.dp)
                    .semantics {
                        contentDescription = accessibilityLabel
                        role = Role.Button
                    }
                    .clickable(
                        onClick = { onTermsLinkClicked(context) }
                    ),
                textAlign = TextAlign.Center
            )
        }
    }

    /**
     * Marks loading as incomplete before the request starts; the web client sets it back to true
     * when the page finishes.
     */
    private fun onTermsLinkClicked(context: Context) {
        isLoadingComplete.value = false
        loadTermsConditions(context)
    }

    /**
     * Shows the loaded terms in a WebView. The HTML is turned into UTF-8 bytes and base64 text
     * without padding and loaded with the base64 encoding, so characters such as '#' or '%' in the
     * markup are not read as URL syntax. The factory runs only when the view is first created, so
     * the page holds the terms present at that moment.
     */
    @Composable
    private fun renderFullTermsContent() {
        val context = LocalContext.current
        // The activity itself, handed to the web client so it can update isLoadingComplete.
        val viewModel = this@OrgTermsConditionsView
        val encodedTerms = Base64.encodeToString(
            termsString.value.encodeToByteArray(), Base64.NO_PADDING
        )

        val factory: (Context) -> WebView = { ctx ->
            WebView(context).apply {
                // Installs the client that blocks in-page navigation and reports when loading
                // finishes.
                webViewClient = TermsWebViewClient(viewModel, this)
                loadData(encodedTerms, "text/html", "base64")
            }
        }
        // TERMS & CONDITIONS WEB CONTENT
        AndroidView(
            factory = factory,
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .fillMaxHeight()
                .semantics {
                    // Hides the web content from the accessibility tree.
                    invisibleToUser()
                }
        )
    }

    /**
     * Draws one dot per onboarding step, filling dots equal to ORG_TERMS_CONDITIONS with the
     * primary color and the others with the secondary color. For steps [A, ORG_TERMS_CONDITIONS,
     * B] the index is 1, so the description is formatted with "2" and "3". If the step is absent,
     * indexOf gives -1 and the description uses "0".
     */
    @Composable
    fun renderProgressDots(isLandscape: Boolean) {
        // Shows the dots for the step the user is on at this point in the login flow.
        progressSteps?.let { progressSteps ->
            val currentIndex = progressSteps.indexOf(IOnboardingComponentAPI.OnboardingStep.ORG_TERMS_CONDITIONS)
            val itemCount = progressSteps.size

            val context = LocalContext.current
            val contentDesc = context.getString(
                R.string.wp_onboarding_progress_dots,
                (currentIndex + 1).toString(),
                itemCount.toString()
            )

            // A single step or an empty list shows no dots at all.
            if (itemCount > 1) {
                // Padding is given as start, top, end, bottom: 16 dp on top in landscape or 4 dp
                // in portrait, then 4 dp below, plus 8 dp at the start in landscape. Merged
                // semantics make the row read as a single image with the step description.
                LazyRow(
                    modifier = Modifier
                        .padding(0.dp, if (isLandscape) 16.dp else 4.dp, 0.dp, 0.dp)
                        .padding(0.dp, 0.dp, 0.dp, 4.dp)
                        .padding(if (isLandscape) 8.dp else 0.dp, 0.dp, 0.dp, 0.dp)
                        .semantics(mergeDescendants = true) {
                            contentDescription = contentDesc
                            role = Role.Image
                        }
                        .zIndex(3f),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(progressSteps) { step ->
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(
                                    color = if (step == IOnboardingComponentAPI.OnboardingStep.ORG_TERMS_CONDITIONS) {
                                        colorResource(id = R.color.wp_primary)
                                    } else {
                                        colorResource(id = R.color.wp_secondary)
                                    }
                                )
                        )
                    }
                }
            }
        }
    }

    /**
     * Lays out the decline and accept buttons with a spinner over them, driven by isLoading.
     * isLoading is handed to a LoadingIndicatorReceiver that is registered for local broadcasts
     * for as long as these buttons stay composed.
     */
    @Composable
    internal fun renderButtons(
        primaryText: String,
        primaryClick: () -> Unit,
        secondaryText: String,
        secondaryClick: () -> Unit
    ) {
        val isLoading = remember { mutableStateOf(false) }
        val broadcastReceiver = lazy { LoadingIndicatorReceiver(isLoading) }
        val intentFilter = lazy { LoadingIndicatorReceiver.intentFilter() }

        val context = LocalContext.current

        // The constant key runs the effect once per entry into composition. onDispose captures the
        // same lazy instance that was registered, so the receiver that gets unregistered is the
        // one that was registered.
        DisposableEffect(key1 = true) {
            BroadcastManager.registerLocalReceiver(
                context,
                broadcastReceiver.value,
                intentFilter.value
            )

            onDispose {
                BroadcastManager.unregisterReceiver(
                    context,
                    broadcastReceiver.value
                )
            }
        }

        Box(
            modifier = Modifier
                .height(IntrinsicSize.Min)
                .padding(0.dp, 16.dp)
                .padding(16.dp, 0.dp)
        ) {
            Column(
                Modifier
            ) {
                // The factory runs once, so the label and click handler are fixed when the view is
                // created. The update block reads isLoading.value, so it runs again and toggles
                // the disabled state whenever loading changes.
                AndroidView(
                    factory = { ctx ->
                        CoreButton(ctx).apply {
                            type = CoreButton.ButtonType.STANDARD
                            text = primaryText
                            priority = ButtonPriority.PRIMARY
                            tone = ButtonTone.POSITIVE
                            setOnClickListener {
                                primaryClick()
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    update = { view ->
                        view.setDisabled(isLoading.value)
                    }
                )
                // Adds a 4 dp vertical gap between the two buttons.
                Spacer(modifier = Modifier.padding(0.dp, 4.dp))
                // Same construction as the primary button, with the opposite priority and tone.
                AndroidView(
                    factory = { ctx ->
                        CoreButton(ctx).apply {
                            type = CoreButton.ButtonType.STANDARD
                            text = secondaryText
                            priority = ButtonPriority.SECONDARY
                            tone = ButtonTone.NEGATIVE
                            setOnClickListener {
                                secondaryClick()
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    update = { view ->
                        view.setDisabled(isLoading.value)
                    }
                )
            }
            // Drawn after the buttons inside the Box, so the spinner sits centred on top of them
            // while loading.
            if (isLoading.value) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .height(IntrinsicSize.Max),
                    color = Color(0xFF0091EA),
                    strokeWidth = 6.dp
                )
            }
        }
    }

    /**
     * Picks the logo in order: the bitmap in orgLogo, then the brandingLoginLogo resource from the
     * API, then a bundled drawable. Each image is decorative, with no content description and
     * hidden from accessibility.
     */
    @Composable
    internal fun renderOrgLogo(modifier: Modifier) {
        orgLogo.value?.also {
            Image(
                bitmap = it,
                contentDescription = null,
                modifier = modifier
                    .fillMaxSize()
                    .padding(16.dp, 0.dp, 16.dp, 0.dp)
                    .semantics {
                        invisibleToUser()
                    },
                contentScale = ContentScale.Fit
            )
        } ?: kotlin.run {
            myChartApi?.brandingLoginLogo?.also { logo ->
                Image(
                    painter = painterResource(id = logo),
                    contentDescription = null,
                    modifier = modifier
                        .fillMaxSize()
                        .padding(16.dp, 0.dp, 16.dp, 0.dp)
                        .semantics {
                            invisibleToUser()
                        },
                )
            } ?: run {
                Image(
                    painter = painterResource(id = R.drawable.mychart_epiclogoblack),
                    contentDescription = null,
                    modifier = modifier
                        .fillMaxSize()
                        .padding(16.dp, 0.dp, 16.dp, 0.dp)
                        .semantics {
                            invisibleToUser()
                        },
                )
            }
        }
    }

    /**
     * Paints the curved header backdrop with two canvases. The first draws a blurred gray stroke
     * along the curved edge as a shadow. The second fills the area inside the curve with the
     * background bitmap tiled across it. The bitmap is decoded again on each composition.
     */
    @Composable
    private fun renderHeaderBackground(modifier: Modifier, isLandscape: Boolean) {
        val context = LocalContext.current
        val background = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.captured_workflow_icon_background
        ).asImageBitmap()
        val inspectionMode = LocalInspectionMode.current
        // The curve inset is 16 raw pixels in preview, or 16 dp converted to pixels on a device;
        // for example, density 2.75 gives 44 px.
        val oppositeRadius = if (inspectionMode) {
            16f
        } else {
            16 * resources.displayMetrics.density
        }
        Box(modifier = modifier) {
            Canvas(
                modifier = modifier.blur(4.dp)
            ) {
                val canvasHeight = size.height
                val canvasWidth = size.width

                // In portrait the curve runs from (0, h−r) to (w, h−r) with its control point at
                // (w/2, h+r/2−6). With r = 44 the midpoint lies at h−r/4−3 = h−14, so the edge
                // sags from 44 px above the bottom at the sides to 14 px at the centre. Landscape
                // applies the same shape to the right edge along x.
                val path = Path().apply {
                    if (isLandscape) {
                        moveTo(canvasWidth - oppositeRadius, 0f)
                        quadraticBezierTo(
                            canvasWidth + oppositeRadius / 2 - 6,
                            canvasHeight / 2,
                            canvasWidth - oppositeRadius,
                            canvasHeight
                        )
                    } else {
                        moveTo(0f, canvasHeight - oppositeRadius)
                        quadraticBezierTo(
                            canvasWidth / 2,
                            canvasHeight + oppositeRadius / 2 - 6,
                            canvasWidth,
                            canvasHeight - oppositeRadius
                        )
                    }
                }
                // The stroke is at least 4 px wide: density 2.75 gives 5.5 px and density 1 gives
                // 4 px.
                drawPath(
                    path = path,
                    color = Color.Gray,
                    style = Stroke(
                        width = kotlin.math.max(density * 2f, 4f)
                    )
                )
            }

            Canvas(
                modifier = modifier
            ) {
                val canvasHeight = size.height
                val canvasWidth = size.width

                // Closes the same curve into a region, ending at the top-right corner in portrait
                // and at the bottom-left in landscape, so that it can serve as a clip.
                val path = Path().apply {
                    moveTo(0f, 0f)
                    if (isLandscape) {
                        lineTo(canvasWidth - oppositeRadius, 0f)
                        quadraticBezierTo(
                            canvasWidth + oppositeRadius / 2 - 6,
                            canvasHeight / 2,
                            canvasWidth - oppositeRadius,
                            canvasHeight
                        )
                        lineTo(0f, canvasHeight)
                    } else {
                        lineTo(0f, canvasHeight - oppositeRadius)
                        quadraticBezierTo(
                            canvasWidth / 2,
                            canvasHeight + oppositeRadius / 2 - 6,
                            canvasWidth,
                            canvasHeight - oppositeRadius
                        )
                        lineTo(canvasWidth, 0f)
                    }
                    close()
                }

                // ClipOp.Intersect limits the tiles to the closed region, so nothing is painted
                // below the curve.
                clipPath(path, ClipOp.Intersect) {
                    // One extra tile per axis covers the remainder: a 1080 px width with 400 px
                    // tiles gives 2 + 1 = 3 tiles, reaching 1200 px. For an exact multiple such as
                    // 800/400 the third tile falls wholly outside the clip.
                    val xIteration = (size.width / background.width).toInt() + 1
                    val yItertation = (size.height / background.height).toInt() + 1
                    for (i in 0 until xIteration) {
                        for (j in 0 until yItertation) {
                            drawImage(
                                image = background,
                                dstOffset = IntOffset(
                                    (i * background.width.toFloat()).toInt(),
                                    (j * background.height.toFloat()).toInt()
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Joins the patients' full names with the localized separator plus a space, skipping the first
     * patient only when that patient equals the selected patient. For example, [S, A, B] with S
     * selected gives "A, B". If S is second in the list, S is kept. A null context, a null list or
     * an empty list gives "".
     */
    private fun getPatientNamesFor(context: Context): String {
        val userContext = userContext ?: return ""
        val allPatients = userContext.patients
        val selectedPatient = userContext.user?.patient
        var patientNames = ""
        allPatients?.also {
            if (it.isNotEmpty()) {
                val separator = context.getString(R.string.wp_onboarding_name_list_separator) + " "
                val startIndex = if (it[0] == selectedPatient) {
                    1
                } else {
                    0
                }

                patientNames = it.subList(
                    startIndex,
                    it.size
                ).joinToString(separator) { patient ->
                    patient.fullname
                }
            }
        }
        return patientNames
    }

    /**
     * Uses the title with the proxy disclaimer when the patient list is non-empty and either no
     * patient is selected or there is more than one patient. One patient with a selection gives
     * the plain title, two patients give the proxy title, and one patient with no selection also
     * gives the proxy title. A null context or a null list gives the plain title.
     */
    private fun getTermsTitle(context: Context): String {
        var termsTitle = R.string.wp_onboarding_org_terms_name
        val userContext = userContext ?: return context.getString(R.string.wp_onboarding_org_terms_name)
        val allPatients = userContext.patients
        val selectedPatient = userContext.user?.patient

        allPatients?.also {
            if (it.isNotEmpty() && ((selectedPatient != null && it.size > 1) || selectedPatient == null)) {
                termsTitle = R.string.wp_onboarding_org_terms_and_proxy_disclaimer_name
            }
        }

        return context.getString(termsTitle)
    }

    /**
     * Set in onCreate and formatted into the deactivate dialog body.
     */
    private var myChartBrandName: String = ""

    /**
     * Builds the confirmation dialog for declining; isMyChartCentral selects both the body text
     * and the confirm label. Cancel only dismisses the dialog and leaves the screen in place,
     * while confirm runs denyTermsConditions.
     */
    private fun showDeactivateDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.wp_onboarding_org_terms_deactivate_title))
            .setMessage(
                if(!isMyChartCentral){
                    context.getString(
                        R.string.wp_onboarding_org_terms_deactivate_body,
                        myChartBrandName
                    )
                }
                else{
                    context.getString(
                        R.string.wp_onboarding_org_terms_delete_body,
                        myChartBrandName
                    )
                }
            )
            .setNegativeButton(
                context.getString(R.string.wp_onboarding_org_terms_deactivate_cancel)
            ) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(
                context.getString(
                    if(!isMyChartCentral){
                        R.string.wp_onboarding_org_terms_deactivate_confirm
                    }
                    else{
                        R.string.wp_onboarding_org_terms_delete_confirm
                    }
                )
            ) { dialog, _ ->
                denyTermsConditions(context)
                dialog.dismiss()
            }.create().show()
    }

    /**
     * Sends the loading-indicator broadcast, then asks the API to record the denial. Success and
     * failure both finish with termsAccepted false, and a missing API finishes at once the same
     * way.
     */
    private fun denyTermsConditions(context: Context) {
        OnboardingBroadcastSender.sendToggleLoadingIndicatorWithState(context)
        val myChartApi = ComponentAPIProvider.get(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        )
        if (myChartApi != null) {
            myChartApi.denyTermsConditions(object :
                IOnboardingComponentAPI.IOnDeactivateAccountListener {
                override fun onFailed() {
                    termsAccepted = false
                    finishWithResult()
                }

                override fun onSucceeded() {
                    termsAccepted = false
                    finishWithResult()
                }
            })
        } else {
            termsAccepted = false
            finishWithResult()
        }
    }

    /**
     * Reports the outcome twice with the same intent: as a local broadcast whose extra carries
     * termsAccepted, and as the activity result, with code 10000 when accepted and RESULT_CANCELED
     * otherwise. The activity then finishes.
     */
    private fun finishWithResult() {
        val action = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TERMS_AND_CONDITIONS_COMPLETE"
        val intent = Intent(action).apply {
            putExtra(
                "IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE",
                termsAccepted
            )
        }
        BroadcastManager.sendLocalBroadcast(this, intent)

        if (termsAccepted) {
            setResult(10000, intent)
        } else {
            setResult(RESULT_CANCELED, intent)
        }
        finish()
    }

    private fun loadTermsConditions(context: Context) {
        val myChartApi = ComponentAPIProvider.get(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        )
        if (myChartApi != null) {
            myChartApi.getOrgTermsConditions(
                false,
                object : IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener {
                    override fun onSucceeded(tcString: String) {
                        // The replacement runs before the state is written, so the WebView never
                        // receives the raw token.
                        termsString.value = tcString.replace(
                            "@MYCHART@PATIENTLIST@",
                            getPatientNamesFor(context)
                        )
                        hideFullTermsContent.value = false
                    }

                    override fun onFailed() {
                        showLoadFailedDialog(context)
                    }
                })
        }
    }

    /**
     * Offers two ways out of a failed load: log out finishes with termsAccepted false, and try
     * again reruns loadTermsConditions.
     */
    private fun showLoadFailedDialog(context: Context) {
        AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.wp_onboarding_org_terms_load_failed))
            .setNegativeButton(
                context.getString(R.string.wp_core_generic_log_out)
            ) { dialog, _ ->
                termsAccepted = false
                finishWithResult()
                dialog.dismiss()
            }.setPositiveButton(
                context.getString(R.string.wp_core_generic_try_again)
            ) { dialog, _ ->
                loadTermsConditions(context)
                dialog.dismiss()
            }.create().show()
    }

    /**
     * Keeps the WebView on the loaded terms and reports when loading has finished.
     */
    private class TermsWebViewClient(
        private val view: OrgTermsConditionsView,
        private val webView: WebView
    ) : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // Returning true cancels every navigation request, so links inside the terms do not
            // open.
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Marks loading complete on the activity once the data page has rendered.
            this.view.isLoadingComplete.value = true
        }
    }

    /**
     * With isMyChartCentral the decline waits for the dialog's confirmation. Otherwise it sends
     * the loading broadcast, records the decline through the API without waiting for a callback,
     * and finishes with false. With no API it finishes with false directly.
     */
    internal fun onDeclineClicked(context: Context) {
        if(isMyChartCentral){
            showDeactivateDialog(context)
        } else {
            val myChartApi = ComponentAPIProvider.get(
                ComponentAPIKey.MyChartRef,
                IMyChartRefComponentAPI::class.java
            )
            if (myChartApi != null) {
                OnboardingBroadcastSender.sendToggleLoadingIndicatorWithState(context)
                myChartApi.setUserDeclinedOrgTermsConditions()
                termsAccepted = false
                finishWithResult()
            } else {
                termsAccepted = false
                finishWithResult()
            }
        }
    }

    /**
     * The only path that can set termsAccepted to true, and only from the API's success callback.
     * A failure, or a missing API, finishes with false.
     */
    internal fun acceptTermsConditions(context: Context) {
        val myChartApi = ComponentAPIProvider.get(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        )
        if (myChartApi != null) {
            OnboardingBroadcastSender.sendToggleLoadingIndicatorWithState(context)
            myChartApi.setUserAcceptedOrgTermsConditions(object :
                IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener {
                override fun onFailed() {
                    termsAccepted = false
                    finishWithResult()
                }

                override fun onSucceeded() {
                    termsAccepted = true
                    finishWithResult()
                }
            })
        } else {
            termsAccepted = false
            finishWithResult()
        }
    }
}

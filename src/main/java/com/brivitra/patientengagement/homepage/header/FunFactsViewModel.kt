/*
 * Backs the fun-facts header by holding the fact list, the selected person, a visibility flag
 * published as LiveData, and layout values such as scaleFactor and availableHeight. bindContent
 * stores the person and visibility, then puts FunFactCollectionView into a ComposeView. pickFacts
 * rotates through the list from an index saved in SharedPreferences, keeping facts that pass
 * organization, deep-link access, security-point and menu checks; loadFacts must run first because
 * that index is taken modulo the list size. The estimate functions measure text with Compose to
 * size the swoop and image areas.
 */
package com.brivitra.patientengagement.homepage.header

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.min
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.OrganizationContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.HomePageComponentAPI
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.auxiliary.SessionHelper
import com.brivitra.patientengagement.homepage.header.webservice.EpicFunItems
import com.brivitra.patientengagement.homepage.header.webservice.FunFact

class FunFactsViewModel : ViewModel() {
    /**
     * Replaced wholesale by loadFacts; pickFacts reads it by index.
     */
    private var facts = arrayListOf<FunFact>()
    /**
     * Set by bindContent and read by the menu, access and personalize checks.
     */
    private var selectedPerson: IPEPerson? = null

    var factsListener: HeaderCallback? = null
    /**
     * Stays 0 until assigned, so scale returns 0 before then.
     */
    var scaleFactor: Float = 0f

    /**
     * Read by estimateImageHeight and handed to each FunFactItemLambda; 0.dp until assigned.
     */
    var availableHeight: Dp = 0.dp

    private val visibleState: MutableLiveData<Boolean> = MutableLiveData(false)
    val visibleLiveData: LiveData<Boolean>
        get() = visibleState

    /**
     * Serves as both the SharedPreferences file name and the key of the saved rotation index.
     */
    private val prefsKey = "epic.patientengagement.homepage.header.EpicFunFactsViewModel"
    val factCount = 3

    fun setVisible(visible: Boolean) {
        visibleState.value = visible
    }

    fun scale(value: Float): Float = scaleFactor * value

    fun loadFacts() {
        facts = EpicFunItems().items
    }

    /**
     * The composed content receives the viewModel argument, not this instance; person and
     * visibility are stored before the content is installed.
     */
    fun bindContent(
        composeView: ComposeView,
        viewModel: FunFactsViewModel,
        topPadding: Int,
        bottomPadding: Int,
        selectedPerson: IPEPerson,
        visible: Boolean
    ) {
        this.selectedPerson = selectedPerson
        visibleState.value = visible
        composeView.setContent {
            FunFactCollectionView(viewModel, topPadding, bottomPadding)
        }
    }

    /**
     * Uses a third of the screen height, floored at 350dp, unless the text-based estimate of two
     * bar heights plus 90dp exceeds it, in which case that estimate capped at maxHeight is
     * returned.
     */
    @Composable
    fun estimateSwoopHeight(constraints: Constraints, maxHeight: Dp): Dp {
        val heightDp = LocalConfiguration.current.screenHeightDp.dp / 3
        val minSwoopHeight = max(heightDp, 350.dp)
        val lineMultiplier = 4
        val measurer = rememberTextMeasurer()
        // Four newlines lay out as five empty lines, so this is the height of a five-line block
        // under the given constraints.
        val barHeight = measurer.measure(
            text = "\n".repeat(lineMultiplier),
            constraints = constraints
        ).size.height
        val swoopHeight = with(LocalDensity.current) { barHeight.toDp() * 2 } + 90.dp

        // Example: a 900dp screen gives max(300dp, 350dp) = 350dp; a 40dp bar gives 170dp, so
        // 350dp is returned, while a 150dp bar gives 390dp unless maxHeight is smaller.
        return if (swoopHeight > minSwoopHeight) min(swoopHeight, maxHeight) else minSwoopHeight
    }

    /**
     * Half the paragraph spacing plus half a line height; lineHeight 40 and paragraphPixels 20
     * give 10 + 10 + 10 = 30.
     */
    fun estimateSpacing(lineHeight: Float, paragraphPixels: Float): Float {
        val quarter = 0.25f
        val half = 0.5f
        return paragraphPixels * half +
                lineHeight * quarter +
                lineHeight * quarter
    }

    /**
     * Text height is the body (with the hint prefix when isMyChartHint is set) plus 5dp, plus the
     * button label and 30dp when present. Text over half of availableHeight gives the image
     * exactly half; otherwise the image gets the rest minus one average line, e.g. 600dp, 205dp
     * text and 25dp lines give 370dp.
     */
    @Composable
    fun estimateImageHeight(content: FunFact, constraints: Constraints): Dp {
        var height: Dp
        val measurer = rememberTextMeasurer()
        val button = rememberTextMeasurer()

        val text = stringResource(content.fact)
        val description = if (content.isMyChartHint) {
            "${stringResource(R.string.wp_epicfun_mychart_hint)} $text"
        } else {
            text
        }

        val bodyMetrics = measurer.measure(text = "$description\n", constraints = constraints)
        val bodyHeight: Dp = with(LocalDensity.current) { bodyMetrics.size.height.toDp() }
        // Average height over all measured lines, including the one from the appended newline.
        val lineHeight = bodyHeight / bodyMetrics.lineCount

        height = bodyHeight + 5.dp
        if (content.isMyChartHint && content.buttonText != null) {
            val buttonMetrics =
                button.measure(text = stringResource(content.buttonText), constraints = constraints)
            height += with(LocalDensity.current) { buttonMetrics.size.height.toDp() } + 30.dp
        }

        if (height * 2 > availableHeight) {
            return availableHeight / 2
        } else {
            height = availableHeight - height - lineHeight
            return height
        }
    }

    /**
     * Walks the list from the saved position until factCount visible facts are collected. With ten
     * facts, saved index 8 and fact 9 hidden, it returns facts 8, 0 and 1 and saves 2. With fewer
     * visible facts than factCount, the walk wraps and adds the same fact again.
     */
    fun pickFacts(context: android.content.Context): List<FunFact> {
        val list = arrayListOf<FunFact>()

        // Reducing modulo the current size keeps a saved index valid if the list has shrunk.
        var index = loadIndex(context) % facts.size // Continue from the last position

        while (list.size < factCount) {
            val fact = facts[index]
            if (isFactVisible(fact, context)) {
                list.add(fact)
            }

            // Incrementing and looping at the end.
            index = ++index % facts.size
        }

        // Saves the position after the last fact examined, so the next call resumes with facts not
        // yet shown.
        saveIndex(context, index)
        return list
    }

    /**
     * Facts without a deep link always show. Without featureCheck, the family-access link is
     * hidden when the person cannot personalize and otherwise the menu check decides; with
     * featureCheck, feature access and the menu check must both pass.
     */
    private fun isFactVisible(it: FunFact, context: android.content.Context) = if (it.deepLink != null) {
        val supportedFeature = it.featureCheck
        if (supportedFeature == null) {
            if (it.deepLink == "epichttp://" + DeepLinkFeatureIdentifier.FAMILY_ACCESS.featureString && !canPersonalize(context)) {
                false
            } else {
                isMenuAvailable(it)
            }
        } else {
            isFeatureAccessible(it.deepLink, supportedFeature) && isMenuAvailable(it)
        }
    } else {
        true
    }

    /**
     * Facts with checkMenu unset pass. Otherwise the deep link must match, via
     * schemeInsensitiveCompare, the launchUri of some item in the relevant person's static menu
     * groups; a missing map, person, user or group gives false.
     */
    private fun isMenuAvailable(it: FunFact): Boolean {
        if (it.checkMenu) {
            val menuMap = HomePageComponentAPI.getStaticMenus()
            if (menuMap != null && menuMap.isNotEmpty()) {
                val selectedPerson = selectedPerson
                if (selectedPerson != null) {
                    var menuGroups = menuMap[selectedPerson.identifier]
                    val user = SessionHelper.getCurrentUserContext()?.user
                    // Facts tied to the signed-in user check that user's menus instead
                    if (it.proxyContext) {
                        if (user == null) {
                            return false
                        }
                        menuGroups = menuMap[user.identifier]
                    }
                    if (menuGroups != null && menuGroups.isNotEmpty()) {
                        val deeplink = it.deepLink
                        for (menuGroup in menuGroups) {
                            val menuItems = menuGroup.menuItems
                            for (menuItem in menuItems) {
                                if (deeplink != null && StringUtils.schemeInsensitiveCompare(deeplink,
                                                menuItem.launchUri,
                                                true)
                                ) {
                                    return true
                                }
                            }
                        }
                    }
                }
            }
            return false
        }
        return true
    }

    /**
     * True only when both component APIs are registered, the selected person is in the current
     * user's person list, and the user has the personalize security point, which is consulted only
     * if the user has a patient or mycAPI reports a dynamic patient access list.
     */
    private fun canPersonalize(context: android.content.Context): Boolean {
        val appApi = ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        val mycAPI = ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
        if (appApi != null && mycAPI != null) {
            val userContext = appApi.currentUserContext
            if (userContext != null) {
                val personList = userContext.personList
                if (personList != null) {
                    // Assumes bindContent has set selectedPerson; a null value throws here.
                    val personId = selectedPerson!!.identifier
                    for (person in personList) {
                        if (person.identifier == personId) {
                            val user = userContext.user
                            if (user != null) {
                                if (user.patient != null) {
                                    return user.hasSecurityPoint("personalize")
                                } else if (mycAPI.hasDynamicPatientAccessList(context)) {
                                    return user.hasSecurityPoint("personalize")
                                }
                            }

                            return false
                        }
                    }
                }
            }

            return false
        }

        return false
    }

    private fun loadIndex(context: android.content.Context): Int {
        val prefs = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE)
        return prefs.getInt(prefsKey, 0)
    }

    private fun saveIndex(context: android.content.Context, index: Int) {
        val prefs = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE)
        // apply writes to disk asynchronously, so pickFacts can return before the new index is
        // persisted.
        prefs.edit().putInt(prefsKey, index).apply()
    }

    /**
     * An organization lacking the feature blocks it, while a missing context or organization does
     * not. Two-factor opt-in also needs isTwoFactorAvailable. The result must then be exactly
     * ACCESS_ALLOWED; a missing deep-link API or person yields null, hence false.
     */
    private fun isFeatureAccessible(deepLink: String, feature: SupportedFeature): Boolean {
        val context: OrganizationContext? = SessionHelper.getCurrentUserContext()
        if (context != null) {
            val organization = context.organization
            if (organization != null && !organization.isFeatureAvailable(feature)) {
                return false
            }
        }

        if (feature == SupportedFeature.TWO_FACTOR_OPT_IN && !isTwoFactorAvailable()) {
            return false
        } else {
            val deepLinkApi = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)
            val selectedPerson = selectedPerson
            val accessResult =
                if (selectedPerson != null && deepLinkApi != null) deepLinkApi.accessResultFor(
                    deepLink,
                    selectedPerson
                ) else null
            return accessResult == ComponentAccessResult.ACCESS_ALLOWED
        }
    }

    /**
     * False when no authentication API is registered; otherwise that API decides for the current
     * user context.
     */
    private fun isTwoFactorAvailable(): Boolean {
        val authAPI = ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)
        return if (authAPI != null) {
            authAPI.supportsTwoFactorOptIn(SessionHelper.getCurrentUserContext())
        } else {
            false
        }
    }
}

/*
 * Routes deep link URLs and link objects to app screens through one shared static entry point.
 * Every public execute variant ends in executeDeepLinkForResult. That method runs only on the main
 * thread and rejects bad, logout, external or unsupported links. It parks links that wait for
 * startup, login, organization or patient checks or server data, and otherwise builds an intent
 * through DeepLinkRouter and launches it. The companion holds the shared state: pendingDeepLink
 * for a link awaiting login, awaitingSecurityDeepLink plus a broadcast receiver for one awaiting
 * security, and a write lock with a timer that lets only one launch run until it is cleared or
 * times out. Access checks, URL builders and intent creators reuse the routing without launching
 * anything.
 */
package epic.mychart.android.library.general

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.core.compat.getParcelableArrayListExtraCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.deeplink.IDeepLinkAlertProvider
import com.brivitra.patientengagement.core.deeplink.IDeepLinkLoader
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.AuditUtil
import com.brivitra.patientengagement.core.utilities.DeviceUtil
import com.brivitra.patientengagement.core.utilities.IntentUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.utilities.guard
import com.brivitra.patientengagement.homepage.HomePageComponentAPI
import com.google.firebase.messaging.RemoteMessage
import epic.mychart.android.library.R
import epic.mychart.android.library.api.classes.WPAPIHomepage
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.api.interfaces.IWPPerson
import epic.mychart.android.library.api.interfaces.listeners.IWPDeepLinkActionListener
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customactivities.DeepLinkLoadingActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.deeplink.DeepLinkComponentApi
import epic.mychart.android.library.deeplink.PushNotificationDeepLinkLoader
import epic.mychart.android.library.dialogs.DialogUtil
import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetSyncManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.springboard.DeepLinkHomeActivity
import epic.mychart.android.library.springboard.FeatureMenuItem
import epic.mychart.android.library.timer.IdleTimer
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.AuditLogManager
import epic.mychart.android.library.utilities.MyChartRefComponentAPI
import epic.mychart.android.library.utilities.TextUtil
import epic.mychart.android.library.webapp.Parameter
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import okhttp3.HttpUrl
import java.io.Serializable
import java.util.ArrayList
import java.util.EnumMap
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Has no instance members; all behaviour and state sit in the companion, so every caller shares
 * one pending link, one lock, one timer and one receiver.
 */
class DeepLinkManager {
	companion object {
		/**
		 * Optional hook with two roles. launchIntentForDeepLink lets it consume a link before
		 * routing, and executeIfPersonMatches asks it whether a link for another patient may
		 * switch context. When it is null, neither hook runs, and a link for another patient fails
		 * unless it carries SwitchPersonContext.
		 */
		@JvmField
		var actionListener: IWPDeepLinkActionListener? = null

		/**
		 * Link parked until startup, login or patient context allows it. It is set by
		 * executeDeepLinkForResult and handleLoginRequired. It is cleared by clearAndReturn,
		 * getPendingDeepLinkCopy, the path that reaches launching, and a failed data load.
		 */
		@JvmField
		var pendingDeepLink: WebPortalDeepLink? = null

		/**
		 * Link parked by requestSecurityUpdate while feature security loads. finishPendingDeepLink
		 * replays it when the broadcast arrives, and clearPendingState drops it.
		 */
		@JvmField
		var awaitingSecurityDeepLink: WebPortalDeepLink? = null

		@JvmStatic
		fun executeActivity(context: Context, activity: WPAPIActivityIdentifier): WPAPIDeepLinkExecuteResult {
			// Uses the default empty params map and option set of executeActivityWithParams.
			return executeActivityWithParams(context, activity)
		}

		fun executePendingDeepLink(context: Context): WPAPIDeepLinkExecuteResult? {
			// Returns null rather than a failure result when nothing is pending; otherwise the
			// stored link's url, params and options go through the full URL path again.
			val localPendingDeepLink = pendingDeepLink ?: return null
			return executeResolvedLink(context, localPendingDeepLink)
		}

		@JvmStatic
		fun hasExecutablePendingDeepLink(): Boolean {
			// Only a pending link with a custom scheme counts, so executePushDeepLink rejects a
			// missing or universal pending link with ExecuteFailedBadUrl.
			return pendingDeepLink?.isCustomSchemeLink() ?: false
		}

		@JvmStatic
		fun executeUrl(context: Context, deepLinkUrl: String?): WPAPIDeepLinkExecuteResult {
			// A new EnumMap and HashSet are passed each time, so steps that later remove entries
			// from the link's params or options never touch a shared collection.
			return executeUrlWithParamsAndOptions(context, deepLinkUrl, EnumMap(DeepLinkParam::class.java), HashSet())
		}

		@JvmStatic
		fun executeWPLink(context: Context, iWPDeepLink: IWPDeepLink): WPAPIDeepLinkExecuteResult {
			// Links coming in here are given AwaitSecurity, so a launch blocked by loading
			// security opens the loading screen instead of failing at once.
			if (iWPDeepLink is IDeepLink) {
				// An IDeepLink is changed in place: the caller's own option set gains
				// AwaitSecurity before the link is replayed by url, params and options.
				val link = iWPDeepLink as IDeepLink
				link.launchOptions.add(DeepLinkOption.AwaitSecurity)
				return executeResolvedLink(context, link)
			} else {
				// Options are mapped by enum name; valueOf throws IllegalArgumentException for a
				// name with no DeepLinkOption counterpart.
				val newOptions = iWPDeepLink.options.map { DeepLinkOption.valueOf(it.name) }.toMutableSet()
				newOptions.add(DeepLinkOption.FromFeatureAndCodeModule)
				newOptions.add(DeepLinkOption.AwaitSecurity)
				return executeUrlWithOptions(
					context,
					iWPDeepLink.url,
					newOptions
				)
			}
		}

		@JvmStatic
		fun executeUrlWithOptions(context: Context, deepLinkUrl: String?, options: MutableSet<DeepLinkOption>?): WPAPIDeepLinkExecuteResult {
			// Same as executeUrl, but the caller's option set is used and may be changed by later
			// steps such as removing AwaitSecurity or RetrieveExtraDataFromServer.
			return executeUrlWithParamsAndOptions(context, deepLinkUrl, EnumMap(DeepLinkParam::class.java), options)
		}

		@JvmStatic
		fun executeUrlWithParams(context: Context, deepLinkUrl: String?, params: MutableMap<DeepLinkParam, Serializable>?): WPAPIDeepLinkExecuteResult {
			return executeUrlWithParamsAndOptions(context, deepLinkUrl, params, HashSet())
		}

		@JvmStatic
		fun executeUrlWithParamsAndOptions(context: Context, deepLinkUrl: String?, params: MutableMap<DeepLinkParam, Serializable>?, options: MutableSet<DeepLinkOption>?): WPAPIDeepLinkExecuteResult {
			return executeDeepLink(context, WebPortalDeepLink.create(deepLinkUrl, params, options))
		}

		/**
		 * Turns an activity identifier into its deep link URL and runs it like any other URL; the
		 * defaults give an empty params map and option set.
		 */
		fun executeActivityWithParams(
			context: Context,
			activity: WPAPIActivityIdentifier,
			params: MutableMap<DeepLinkParam, Serializable>? = EnumMap(DeepLinkParam::class.java),
			options: MutableSet<DeepLinkOption>? = HashSet()
		): WPAPIDeepLinkExecuteResult {
			return executeUrlWithParamsAndOptions(context, activity.deepLinkUrl(), params, options)
		}

		fun executeUrlForResult(
			context: Context, deepLinkUrl: String?, params: MutableMap<DeepLinkParam, Serializable>?,
			options: MutableSet<DeepLinkOption>?, requestCode: Int?, fragment: Fragment?
		): WPAPIDeepLinkExecuteResult {
			// The request code and optional fragment are passed on to launchIntentOfType, which
			// starts the activity for a result instead of a plain start.
			return executeDeepLinkForResult(
					context, WebPortalDeepLink.create(deepLinkUrl, params, options),
					requestCode, fragment
			)
		}

		@JvmStatic
		fun executeResolvedLink(context: Context, iDeepLink: IDeepLink): WPAPIDeepLinkExecuteResult {
			// Rebuilds a WebPortalDeepLink from the resolved link's parts, so any IDeepLink
			// implementation can enter the same pipeline.
			return executeUrlWithParamsAndOptions(context, iDeepLink.url, iDeepLink.params, iDeepLink.launchOptions)
		}

		@JvmStatic
		fun executeDeepLink(context: Context, deepLink: WebPortalDeepLink?): WPAPIDeepLinkExecuteResult {
			return executeDeepLinkForResult(context, deepLink, null)
		}

		@JvmStatic
		fun executeDeepLinkForResult(
			context: Context,
			deepLink: WebPortalDeepLink?,
			requestCode: Int? = null,
			fragment: Fragment? = null
		): WPAPIDeepLinkExecuteResult {
			// The whole pipeline reads and writes unsynchronized companion state and takes a lock
			// released on the main looper, so any other thread is refused straight away.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				return clearAndReturn(WPAPIDeepLinkExecuteResult.ExecuteFailedNotOnUIThread)
			}
			// Links on a universal link domain skip every check below and are retrieved
			// asynchronously; the checks run later, when loadDeepLinkData re-enters with the
			// expanded URL.
			deepLink?.let {
				if (it.hasUniversalLinkDomain()) {
					return executePendingDeepLinkLoad(context, it)
				}
			}

			// Everything past this point works only on custom-scheme links; null or any other form
			// clears the pending link and fails as a bad URL.
			if (deepLink == null || !deepLink.isCustomSchemeLink()) {
				return clearAndReturn(WPAPIDeepLinkExecuteResult.ExecuteFailedBadUrl)
			}

			if (deepLink.featureType === BaseFeatureType.LOGOUT) {
				return clearAndReturn(WPAPIDeepLinkExecuteResult.ExecuteFailedLogout)
			}

			if (deepLink.isExternalDeepLink()) {
				return clearAndReturn(WPAPIDeepLinkExecuteResult.ExecuteFailedExternalLinkUnsupported)
			}

			if (deepLink.isFromFeatureExternal()) {
				return clearAndReturn(WPAPIDeepLinkExecuteResult.ExecuteFailedUnsupported)
			}

			// Covers both an unfinished startup and a signed-out user; in either case the link is
			// kept as pendingDeepLink for a later replay.
			if (this.handleLoginRequired(deepLink)) {
				return WPAPIDeepLinkExecuteResult.ExecutePendingLogin
			}

			// A null result means the organization and patient checks passed, or a patient switch
			// succeeded, and execution goes on.
			val mismatchResult = executeWithOrgCheck(context, deepLink)
			if (mismatchResult != null) {
				// A patient missing while only partly authenticated is not final: the link is
				// parked, because full login may load that person. For example, a push link for a
				// proxy subject met at limited authentication returns ExecutePendingLogin.
				if (mismatchResult == WPAPIDeepLinkExecuteResult.ExecuteFailedPatientNotFound
					&& ProxyUser
						.getAuthenticationStatus() == WPAPIAuthenticationStatus.LIMITED_AUTHENTICATION) {
					pendingDeepLink = deepLink
					return WPAPIDeepLinkExecuteResult.ExecutePendingLogin
				}
				return clearAndReturn(mismatchResult)
			}

			// When a loader was started, the final result is delivered through retrievalDeferred
			// instead of this return value.
			if (tryLoadDeepLinkData(context, deepLink)) {
				return WPAPIDeepLinkExecuteResult.ExecutePendingRetrievingData
			}

			// Reached with limited authentication only; the link waits for full login.
			if (ProxyUser.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
				pendingDeepLink = deepLink
				return WPAPIDeepLinkExecuteResult.ExecutePendingLogin
			}

			pendingDeepLink = null
			// Fails when another launch still holds the write lock, for example one waiting on the
			// security loading screen that has not yet been cleared or timed out.
			if (!startExecutionTimeout(context)) {
				return WPAPIDeepLinkExecuteResult.ExecuteFailedOtherDeepLinkInProgress
			}

			val result = launchIntentForDeepLink(deepLink, context, requestCode, fragment)

			// A security-pending result keeps the lock, timer, receiver and awaiting link, so the
			// broadcast or the timeout releases them later; every other result releases them now.
			if (result != WPAPIDeepLinkExecuteResult.ExecutePendingUpdatedSecurity) {
				clearPendingState(context)
			}

			return result
		}

		/**
		 * Returns true when the caller must stop and report ExecutePendingLogin; limited or full
		 * authentication after startup returns false.
		 */
		private fun handleLoginRequired(deepLink: WebPortalDeepLink): Boolean {
			if (!MyChartManager.isStartupComplete()) {
				pendingDeepLink = deepLink
				return true
			}

			val authStatus = ProxyUser.getAuthenticationStatus()
			if (authStatus != WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
				return false
			}

			// The parked link loses its alert provider, so a later replay of it shows no
			// mismatched-organization alert through that provider.
			deepLink.params.remove(DeepLinkParam.AlertProvider)
			pendingDeepLink = deepLink

			// Pre-login internal links are only parked; other links start login only when they
			// name a non-blank organization, and otherwise they are just parked.
			when (val context = deepLink.params[DeepLinkParam.Context]) {
				is DeepLinkContext.PreLoginInternalDeeplink -> {}
				else -> {
					val org = deepLink.getOrgId()
					if (!org.isNullOrBlank()) {
						// Apps that are not self-submitted open the authentication component's
						// login workflow for the link's organization; self-submitted apps restart
						// from their launch intent instead.
						if (!MyChartManager.isSelfSubmittedApp()) {
							ComponentAPIProvider
								.getComponentAPIProvider()
								.get(ComponentAPIKey.Authentication, AuthenticationComponentAPI::class.java)?.launchLoginWorkflow(
								MyChartManager.applicationContext, deepLink.getOrgId(), deepLink.pushNotificationWebsiteName
							)
						} else {
							val launchIntent = MyChartManager.getLaunchIntent(MyChartManager.applicationContext)
							MyChartManager.applicationContext.startActivity(launchIntent)
						}
					}
				}
			}

			return true
		}

		/**
		 * Fires and returns at once; the work runs in the process lifecycle scope, whose
		 * dispatcher is the main thread, so the re-entered execution passes the main-thread check.
		 */
		private fun executePendingDeepLinkLoad(
			context: Context,
			deepLink: WebPortalDeepLink
		): WPAPIDeepLinkExecuteResult {
			val lifecycleScope = ProcessLifecycleOwner.get().lifecycleScope
			// Replaces the link's whole option set, so options the caller passed are dropped for
			// this retrieval.
			deepLink.setOptions(mutableSetOf(DeepLinkOption.ExternalDeepLink))
			retrievalDeferred = lifecycleScope.async {
				loadDeepLinkData(deepLink, context)
			}
			return WPAPIDeepLinkExecuteResult.ExecutePendingRetrievingData
		}

		@JvmStatic
		fun buildDeepLinkUrl(scheme: String, feature: DeepLinkFeatureIdentifier, params: HashMap<String, String>?): String {
			// Always encodes query values; use buildDeepLinkUrlWithFlag to skip encoding.
			return buildDeepLinkUrlWithFlag(scheme, feature, params, true)
		}

		fun buildDeepLinkUrlWithFlag(
			scheme: String,
			feature: DeepLinkFeatureIdentifier,
			params: HashMap<String, String>?,
			shouldEncode: Boolean
		): String {
			// Null params give the bare scheme plus feature string. An empty map still goes
			// through WebPortalDeepLink, so its url form is returned.
			if (params == null) {
				return scheme + feature.featureString
			}
			val deepLink = WebPortalDeepLink(scheme + feature.featureString)
			for ((key, value) in params) {
				deepLink.addQueryParam(key, value, shouldEncode)
			}
			return deepLink.url
		}

		@JvmStatic
		fun parseDeepLinkParams(deepLinkUrl: String): Map<String, String> {
			// Delegates to DeepLinkRouter; the keys and values come back as strings.
			return DeepLinkRouter.getDeepLinkParameters(deepLinkUrl)
		}

		@JvmStatic
		fun getPendingDeepLinkCopy(): IDeepLink? {
			// Consumes the pending link: the caller gets a copy and pendingDeepLink becomes null,
			// so a second call returns null.
			val original = pendingDeepLink ?: return null
			val deepLink = WebPortalDeepLink(original)
			pendingDeepLink = null
			return deepLink
		}

		@JvmStatic
		fun getPendingDeepLinkUrlParams(): Map<String, String> {
			// Reads the pending link without consuming it; a missing link or empty url gives an
			// empty map.
			val link = pendingDeepLink
			return if (link == null || TextUtil.isEmpty(link.url)) {
				HashMap()
			} else DeepLinkManager.parseDeepLinkParams(link.url)
		}

		@JvmStatic
		fun createDeepLink(scheme: String, feature: DeepLinkFeatureIdentifier, params: HashMap<String, String>?): WebPortalDeepLink {
			// Object form of buildDeepLinkUrl with encoding on; null params give a link with no
			// query.
			return createDeepLinkWithFlag(scheme, feature, params, true)
		}

		fun createDeepLinkWithFlag(
			scheme: String,
			feature: DeepLinkFeatureIdentifier,
			params: HashMap<String, String>?,
			shouldEncode: Boolean
		): WebPortalDeepLink {
			val deepLink = WebPortalDeepLink(scheme + feature.featureString)
			if (params != null) {
				for ((key, value) in params) {
					deepLink.addQueryParam(key, value, shouldEncode)
				}
			}
			return deepLink
		}

		@JvmStatic
		fun isValidDeepLinkUrl(deepLinkUrl: String?): Boolean {
			// Valid means custom-scheme only, so universal-domain links that executeDeepLink would
			// accept still report false.
			return WebPortalDeepLink(deepLinkUrl).isCustomSchemeLink()
		}

		@JvmStatic
		fun checkAccessForUrl(deepLinkUrl: String, person: IPEPerson): AccessResult {
			// Wraps the raw URL in a WebPortalDeepLink before checking.
			return checkAccessForLink(WebPortalDeepLink(deepLinkUrl), person)
		}

		fun checkAccessForLink(deepLink: IWPDeepLink, person: IPEPerson): AccessResult {
			// Checks run in a fixed order, and the first failure wins: input, authentication,
			// router support, standalone homepage path, server support, security, feature
			// enablement.
			if (StringUtils.isNullOrWhiteSpace(deepLink.url) || person !is IWPPerson) {
				return AccessResult.UNKNOWN_ERROR
			}

			if (ProxyUser.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
				return AccessResult.NOT_AUTHENTICATED
			}

			val type = DeepLinkRouter.getFeatureTypeFromDeepLink(deepLink)

			// A feature the router cannot map is treated as needing a newer server.
			if (type === BaseFeatureType.UNSUPPORTED) {
				return AccessResult.MISSING_SERVER_UPDATE
			}

			// Standalone jump links are judged by homepage menus alone and skip the server and
			// security checks below.
			if (isStandaloneActivity(type, deepLink.apiActivity)) {
				return checkHomepageAccess(deepLink, person)
			}

			if (!type.isServerSupported()) {
				return AccessResult.MISSING_SERVER_UPDATE
			}

			val isActivePerson = person

			// With security off, a load still in progress (LOADING or PARTIALLY_LOADED) is
			// reported apart from a real lack of security, so a caller can retry later.
			if (!type.isSecurityEnabled(isActivePerson)) {
				val accountId = isActivePerson.accountId
				val loadStatus = ProxyUser.getFeatureLoadStatusForAccount(accountId)
				return if (loadStatus == IAuthenticationComponentAPI.FeatureLoadStatus.LOADING
						|| loadStatus == IAuthenticationComponentAPI.FeatureLoadStatus.PARTIALLY_LOADED) {
					AccessResult.SECURITY_NOT_LOADED
				} else AccessResult.MISSING_SECURITY
			}

			// Security passed but the feature is switched off; this reports the generic error, not
			// a dedicated result.
			return if (!type.isFeatureEnabled(isActivePerson)) {
				AccessResult.UNKNOWN_ERROR
			} else AccessResult.ACCESS_ALLOWED

		}

		/**
		 * True for generic jump links except nine activities, which take the normal security path.
		 * Each is compared by the feature value of a throwaway identifier instance.
		 */
		private fun isStandaloneActivity(type: BaseFeatureType, activity: WPAPIActivityIdentifier): Boolean {
			return type === BaseFeatureType.GENERIC_MO_JUMP && (activity.feature != WPAPIActivityIdentifier.VideoVisitParticipants().feature && activity.feature != WPAPIActivityIdentifier.ReportViewer("").feature && activity.feature != WPAPIActivityIdentifier.LearnMore().feature && activity.feature != WPAPIActivityIdentifier.BedsideSelfServiceTabletCode().feature && activity.feature != WPAPIActivityIdentifier.Goals().feature && activity.feature != WPAPIActivityIdentifier.OrganDonor().feature && activity.feature != WPAPIActivityIdentifier.PharmacySearch().feature && activity.feature != WPAPIActivityIdentifier.RefillPreferences().feature && activity.feature != WPAPIActivityIdentifier.PatientFacingInterops().feature)
		}

		private fun checkHomepageAccess(link: IWPDeepLink, patient: IWPPerson): AccessResult {
			val webDeepLink = WebPortalDeepLink.fromWPLink(link)
			// The homepage result maps onto AccessResult by enum name, so both enums must share
			// these names.
			val result = AccessResult.valueOf(WPAPIHomepage.accessResultForHomepage().name)

			if (result != AccessResult.ACCESS_ALLOWED) {
				return result
			}

			// An absent or empty menu map means menus have not loaded yet, which is reported apart
			// from a patient with no menus.
			val homePageMenuMap = HomePageComponentAPI.getStaticMenus()
			if (homePageMenuMap == null || homePageMenuMap.isEmpty()) {
				return AccessResult.MENUS_NOT_LOADED
			}

			val homePageMenus = homePageMenuMap[patient.accountId]
			if (homePageMenus == null || homePageMenus.isEmpty()) {
				return AccessResult.UNKNOWN_ERROR
			}

			// Access is granted when any menu item's launch URI equals the link with the scheme
			// ignored; no match gives UNKNOWN_ERROR.
			for (menu in homePageMenus) {
				for (item in menu.menuItems) {
					if (webDeepLink.equalsIgnoringScheme(item.launchUri, true)) {
						return AccessResult.ACCESS_ALLOWED
					}
				}
			}

			return AccessResult.UNKNOWN_ERROR
		}

		@JvmStatic
		fun createIntentForUrlWithParams(url: String?, context: Context?, params: MutableMap<DeepLinkParam, Serializable>?, options: MutableSet<DeepLinkOption>?): Intent? {
			// A null url or context gives null instead of an intent; nothing is launched here.
			return if (url == null || context == null) {
				null
			} else DeepLinkRouter.createIntent(WebPortalDeepLink.create(url, params, options), context)
		}

		@JvmStatic
		fun createIntentForUrl(url: String?, context: Context?): Intent? {
			return if (url == null || context == null) {
				null
			} else DeepLinkRouter.createIntent(WebPortalDeepLink(url), context)
		}

		@JvmStatic
		fun createIntent(context: Context?, type: BaseFeatureType?, deepLink: WebPortalDeepLink): Intent? {
			// Extras are added only when FeatureMenuItem produced an intent; a null type or a null
			// intent gives null.
			if (type == null) {
				return null
			}
			val intent = FeatureMenuItem.createIntentForUrl(context, type, deepLink)
			return if (intent != null) {
				addDeepLinkExtras(deepLink, intent, type, deepLink.toParameterList())
			} else intent
		}

		private fun executeWithOrgCheck(context: Context, deepLink: WebPortalDeepLink): WPAPIDeepLinkExecuteResult? {
			// An organization mismatch wins over the patient check, which then never runs.
			if (handleMismatchedOrgAndExecute(context, deepLink)) {
				return WPAPIDeepLinkExecuteResult.ExecuteFailedMismatchedOrganization
			}

			return executeIfPersonMatches(context, deepLink)
		}

		private fun executeIfPersonMatches(context: Context, deepLink: WebPortalDeepLink): WPAPIDeepLinkExecuteResult? {
			// Links that name no patient skip every check and proceed with the active person.
			if (TextUtil.isEmpty(deepLink.wprId) && StringUtils.isNullOrWhiteSpace(deepLink.encryptedAccountId)) {
				return null
			}

			// The wprId is preferred when it is non-null; the encrypted account id is used only
			// when wprId is null.
			val id = deepLink.wprId ?: deepLink.encryptedAccountId
			val targetPerson = ProxyUser.findPersonById(id)
			if (targetPerson == null) {
				return WPAPIDeepLinkExecuteResult.ExecuteFailedPatientNotFound
			}

			// Differing or missing encrypted ids alone do not block the link; it counts as another
			// patient only when the plain identifiers differ as well.
			if (StringUtils.isNullOrWhiteSpace(targetPerson.encryptedIdentifier) ||
				StringUtils.isNullOrWhiteSpace(ProxyUser.getActivePerson()?.encryptedAccountId) ||
				targetPerson.encryptedIdentifier != ProxyUser.getActivePerson()?.encryptedIdentifier) {
				if (targetPerson.identifier != ProxyUser.getActivePerson()?.identifier) {
					// Switching needs approval from the listener or the SwitchPersonContext
					// option. A switch that fails reports PatientNotFound, and one that succeeds
					// returns null so the link goes on.
					if (actionListener?.shouldExecuteDeepLink(deepLink, targetPerson as IWPPerson) == true ||
						deepLink.launchOptions.contains(DeepLinkOption.SwitchPersonContext)) {
						val targetResult = WPAPIDeepLinkExecuteResult.ExecuteFailedPatientNotFound
						return if (!MyChartRefComponentAPI.switchPatientOrFallback(context, deepLink.wprId, deepLink.encryptedAccountId)) {
							targetResult
						} else {
							null
						}
					} else {
						// No approval to switch, so the link is refused instead of opening data
						// for someone other than the active patient.
						return WPAPIDeepLinkExecuteResult.ExecuteFailedPatientNotCurrent
					}
				}
			}

			return null
		}

		/**
		 * ExecuteSuccess means the maps intent was started or the consent dialog was shown; the
		 * user may still decline there.
		 */
		private fun executeDrivingDirections(context: Context, intent: Intent): WPAPIDeepLinkExecuteResult {
			return try {
				AuditLogManager.log(AuditLogEntry(
					AuditUtil.LogType.DrivingDirections,
					AuditUtil.CommandActionType.Get,
					"getting driving directions"
				))
				// When IntentUtil asks for it, the intent is pinned to the Google Maps package.
				if (IntentUtil.needExtraGeoIntentHandling()) {
					intent.setPackage("com.google.android.apps.maps")
				}
				// Consent is asked for only when the server enables the feature; a stored true
				// from an earlier "allow always" skips the dialog.
				if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2024.DRIVING_DIRECTIONS_CONSENT_ENABLED)) {
					val drivingConsentPreferences: SharedPreferences =
						context.getSharedPreferences("DRIVING_DIRECTIONS_CONSENT", Context.MODE_PRIVATE)
					if (drivingConsentPreferences.getBoolean("DRIVING_DIRECTIONS_CONSENT", false)) {
						context.startActivity(intent)
					} else {
						showDrivingConsentDialog(context, intent)
					}
				} else {
					context.startActivity(intent)
				}
				WPAPIDeepLinkExecuteResult.ExecuteSuccess
			} catch (ex: ActivityNotFoundException) {
				val drivingDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
				drivingDialogBuilder.setMessage(R.string.wp_futureappointment_directionsalert)
					.setPositiveButton(R.string.wp_generic_ok, null).setTitle("")
				val drivingDialog = drivingDialogBuilder.create()
				drivingDialog.show()
				WPAPIDeepLinkExecuteResult.ExecuteFailedUnsupported
			}
		}

		private fun showDrivingConsentDialog(context: Context, intent: Intent) {
			val app = ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
			val drivingDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
			// The second sentence is formatted with the app display name, which is null when no
			// application component is registered.
			val drivingDialogContent = context.getString(R.string.wp_driving_directions_consent_popup_text_unknown_sentenceone) +
					"\n\n" + context.getString(R.string.wp_driving_directions_consent_popup_text_unknown_sentencetwo,
				app?.getAppDisplayName(context))
			drivingDialogBuilder.setTitle(R.string.wp_driving_directions_consent_popup_title).setMessage(
				drivingDialogContent
			)
				.setPositiveButton(R.string.wp_generic_allow_once) { _, _ -> startIntentNow(context, intent) }
				.setNegativeButton(R.string.wp_generic_allow_always) { _, _ ->
					allowDrivingAlways(context, intent)
				}
				.setNeutralButton(R.string.wp_generic_dont_allow) { dialog, _ -> dialog.dismiss() }
			val dialog = drivingDialogBuilder.create()
			dialog.show()
		}

		/**
		 * Start the driving directions intent
		 * @param context The context used to start the activity
		 * @param intent The driving directions intent
		 */
		private fun startIntentNow(context: Context, intent: Intent) {
			// Errors here do not reach the caller's result, which was already returned when the
			// dialog opened, so they are shown as an alert instead.
			try {
				context.startActivity(intent)
			} catch (ex: ActivityNotFoundException) {
				AlertDialog.Builder(context)
					.setMessage(R.string.wp_futureappointment_directionsalert)
					.setPositiveButton(R.string.wp_generic_ok, null).setTitle("")
					.create().show()
			}
		}

		/**
		 * Set the preference that allows driving directions to open in other applications
		 * @param context The context used to start the activity
		 * @param intent The driving directions intent
		 */
		private fun allowDrivingAlways(context: Context, intent: Intent) {
			val drivingConsentPreferences: SharedPreferences =
				context.getSharedPreferences("DRIVING_DIRECTIONS_CONSENT", Context.MODE_PRIVATE)
			val editor = drivingConsentPreferences.edit()
			editor.putBoolean("DRIVING_DIRECTIONS_CONSENT", true)
			// apply writes the preference in the background; the intent starts at once without
			// waiting for the write.
			editor.apply()
			startIntentNow(context, intent)
		}

		/**
		 * Releases everything one launch holds. It is called after a finished launch, by the
		 * timeout task and by finishPendingDeepLink.
		 */
		private fun clearPendingState(context: Context) {
			// Only the owning thread may unlock; startExecutionTimeout runs on the main thread,
			// and the timer posts back to it, so the unlock happens there.
			if (lock.writeLock().isHeldByCurrentThread) {
				lock.writeLock().unlock()
				// The timer is cancelled only with the lock, because both are created together in
				// startExecutionTimeout.
				timer.cancel()
			}

			awaitingSecurityDeepLink = null

			if (executePendedReceiver != null) {
				unregisterExecutePendedReceiver(context)
			}
		}

		/**
		 * Holds the latest asynchronous retrieval, from executePendingDeepLinkLoad or
		 * tryLoadDeepLinkData; each new one replaces the reference.
		 */
		var retrievalDeferred: Deferred<*>? = null

		private suspend fun loadDeepLinkData(deepLink: WebPortalDeepLink, context: Context): WPAPIDeepLinkExecuteResult {
			// Numbered parameter pairs are expanded first, so the re-entered execution sees
			// ordinary query parameters.
			val resolvedUri = expandNumberedQueryParameters(Uri.parse(deepLink.url))

			return executeUrlWithParamsAndOptions(context, resolvedUri.toString(), deepLink.params, deepLink.launchOptions)
		}

		private fun tryLoadDeepLinkData(context: Context?, deepLink: WebPortalDeepLink): Boolean {
			// Needs RetrieveExtraDataFromServer, an IDeepLinkLoader under DataLoader and a
			// non-null context. True tells the caller to report ExecutePendingRetrievingData; the
			// real result later completes the deferred.
			return deepLink.launchOptions.contains(DeepLinkOption.RetrieveExtraDataFromServer) && deepLink.params[DeepLinkParam.DataLoader] is IDeepLinkLoader && deepLink.params[DeepLinkParam.DataLoader]?.let { loader ->
				if (loader is IDeepLinkLoader && context != null) {
					val deferred = CompletableDeferred<WPAPIDeepLinkExecuteResult>()
					retrievalDeferred = deferred
					loader.getData(deepLink) { wasSuccessful ->
						if (wasSuccessful) {
							val modified = loader.modify(deepLink)
							// The option is removed before replay, so the replayed link does not
							// trigger another retrieval.
							modified.launchOptions.remove(DeepLinkOption.RetrieveExtraDataFromServer)
							deferred.complete(executeResolvedLink(context, modified))
						} else {
							// A failed load drops the parked link too, so a later login does not
							// replay it.
							pendingDeepLink = null
							deferred.complete(WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown)
						}
					}
					true
				} else {
					false
				}
			} ?: false
		}

		@JvmStatic
		fun executePushMessage(context: Context, remoteMessage: RemoteMessage): WPAPIDeepLinkExecuteResult {
			// A message that cannot be parsed into a link fails as an invalid push format.
			val deepLink = PushNotificationDeepLinkLoader.fromRemoteMessage(remoteMessage)
					?: return WPAPIDeepLinkExecuteResult.ExecuteFailedInvalidPushNotificationFormat
			return executeUrlWithParamsAndOptions(context,
				deepLink.url.takeIf { it.isNotBlank() }, deepLink.params, deepLink.launchOptions)
		}

		@JvmStatic
		fun executePushDeepLink(context: Context, callback: PushNotificationDeepLinkLoader.PushDeepLinkCallback?): WPAPIDeepLinkExecuteResult {
			// Only a custom-scheme pending link can be replayed here.
			if (!hasExecutablePendingDeepLink()) {
				return WPAPIDeepLinkExecuteResult.ExecuteFailedBadUrl
			}

			// The callback is attached only to a push loader stored on the pending link; any other
			// loader leaves it unused.
			if (callback != null && pendingDeepLink?.params?.get(DeepLinkParam.DataLoader) != null &&
				pendingDeepLink?.params?.get(DeepLinkParam.DataLoader) is PushNotificationDeepLinkLoader) {
				(pendingDeepLink?.params?.get(DeepLinkParam.DataLoader) as? PushNotificationDeepLinkLoader)?.setCallback(callback)
			}
			return executeDeepLink(context, pendingDeepLink)
		}

		/**
		 * One receiver is shared by every launch; non-null means it is registered, and
		 * unregisterExecutePendedReceiver sets it back to null.
		 */
		private var executePendedReceiver: BroadcastReceiver? = null

		/**
		 * Synchronized with unregistering, so the receiver cannot be made and dropped at the same
		 * time.
		 */
		@Synchronized
		private fun getOrCreateExecutePendedReceiver(): BroadcastReceiver {
			if (executePendedReceiver == null) {
				executePendedReceiver = object : BroadcastReceiver() {
					// The broadcast only posts the finish step to the main looper, where the lock
					// was taken.
					override fun onReceive(context: Context, intent: Intent) {
						postClearPendingDeepLink(context)
					}
				}
			}
			return executePendedReceiver!!
		}

		@Synchronized
		private fun unregisterExecutePendedReceiver(context: Context) {
			if (executePendedReceiver != null) {
				BroadcastManager.unregisterReceiver(context, executePendedReceiver)
				executePendedReceiver = null
			}
		}

		/**
		 * False makes the caller report ExecuteFailedSecurityOutOfDate. This happens when the
		 * option is absent, the context is null, or the activity is finishing or destroyed.
		 */
		private fun requestSecurityUpdate(context: Context?, deepLink: IDeepLink): Boolean {
			if (!deepLink.launchOptions.contains(DeepLinkOption.AwaitSecurity)) {
				return false
			}

			with(context) {
				when (this) {
					null -> return false
					is Activity -> if (isDestroyed || isFinishing) return false
				}
				// The option is removed before parking, so the replay after the broadcast cannot
				// open the loading screen a second time.
				deepLink.launchOptions.remove(DeepLinkOption.AwaitSecurity)
				this@Companion.awaitingSecurityDeepLink = deepLink as WebPortalDeepLink
				// Registers for the "executePendedDeepLink" local broadcast once; a receiver
				// already registered is reused.
				if (executePendedReceiver == null) {
					BroadcastManager.registerLocalReceiver(this, this@Companion.getOrCreateExecutePendedReceiver(),
						"executePendedDeepLink")
				}
				// The loading screen gets the link's patient, or else the current user's account
				// id, or else an empty string.
				val id = DeepLinkLoadingActivity.getLoadingActivityIntent(
					this,
					deepLink.wprId ?: ProxyUser.getCurrentUserOrNull()?.accountId ?: "",
					15000
				)
				startActivity(id)
				return true
			}
		}

		private fun finishPendingDeepLink(context: Context) {
			// The link is read before clearPendingState nulls it; the lock is released first so
			// the replay can take it again.
			val deepLink = this.awaitingSecurityDeepLink
			clearPendingState(context)
			awaitingSecurityDeepLink = null

			// No replay happens from DeepLinkHomeActivity; the parked link is simply dropped
			// there.
			if (deepLink != null && context !is DeepLinkHomeActivity) {
				DeepLinkComponentApi().execute(context, deepLink)
			}
		}

		private fun postClearPendingDeepLink(context: Context) {
			// Posts to the main looper so the write lock is released by the thread that acquired
			// it.
			Handler(Looper.getMainLooper()).post {
				finishPendingDeepLink(context)
			}
		}

		private fun launchIntentForDeepLink(
			deepLink: WebPortalDeepLink,
			context: Context,
			requestCode: Int?,
			fragment: Fragment?
		): WPAPIDeepLinkExecuteResult {
			// A listener that returns true takes over completely: no intent is built and the
			// result is ExecuteSuccess.
			val handled = actionListener?.onDeepLinkInvoked(deepLink, deepLink.buildNormalizedParams()) ?: false
			if (handled) {
				return WPAPIDeepLinkExecuteResult.ExecuteSuccess
			}

			val type = DeepLinkRouter.getFeatureType(deepLink)
			val intent = createIntent(context, type, deepLink)
			return launchIntentOfType(context, deepLink, intent, requestCode, fragment)
		}

		private fun launchIntentOfType(
			context: Context,
			deepLink: WebPortalDeepLink,
			intent: Intent?,
			requestCode: Int?,
			fragment: Fragment?
		): WPAPIDeepLinkExecuteResult {
			// The steps run in order: security check, fixed results per type, intent and activity
			// checks, the unsupported-parameter guard, then the special types before a normal
			// start.
			val type = deepLink.featureType

			// The check runs only for types whose security is not enabled; a load still in
			// progress asks for a security update, a finished one goes on.
			if (!type.isSecurityEnabled) {
				// A link with no wprId is looked up with an empty account id.
				val security = ProxyUser.getFeatureLoadStatusForAccount(deepLink.wprId ?: "")
				if (security == IAuthenticationComponentAPI.FeatureLoadStatus.LOADING ||
					security == IAuthenticationComponentAPI.FeatureLoadStatus.PARTIALLY_LOADED) {
					if (requestSecurityUpdate(context, deepLink)) {
						return WPAPIDeepLinkExecuteResult.ExecutePendingUpdatedSecurity
					}

					return WPAPIDeepLinkExecuteResult.ExecuteFailedSecurityOutOfDate
				}

				val person = ProxyUser.findPersonById(deepLink.wprId)

				// A person known only by a REL_ID type is reported as out of date instead of being
				// launched.
				if (person != null && person.accountIdType == IAuthenticationComponentAPI.IDType.REL_ID) {
					return WPAPIDeepLinkExecuteResult.ExecuteFailedSecurityOutOfDate
				}
			}

			// Some feature types map straight to a fixed result, which is returned before any
			// intent is used.
			WPAPIDeepLinkExecuteResult.getResult(type)?.let {
				return it
			}

			intent ?: return WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown

			// Starting activities for results and showing dialogs below need an Activity context.
			if (context !is Activity) {
				return WPAPIDeepLinkExecuteResult.ExecuteFailedNotInActivityContext
			}

			// Looks for a non-blank h2g_org_id query parameter.
			var hasH2GQueryParam = false
			val queryParams = deepLink.toParameterList()
			if (queryParams.any { param ->
					"h2g_org_id".equals(param.name, ignoreCase = true) &&
							!StringUtils.isNullOrWhiteSpace(param.value)
				}) {
				hasH2GQueryParam = true
			}

			// The flag is set only by addDeepLinkExtras for DRIVING_DIRECTIONS. A link of any
			// other type with a non-blank h2g_org_id fails here with the community error dialog.
			val hasH2GSupported = intent.getBooleanExtra("hasH2GSupported", false)
			if (hasH2GQueryParam && !hasH2GSupported) {
				showCommunityDeepLinkError(context, deepLink, null)
				return WPAPIDeepLinkExecuteResult.ExecuteFailedH2GUnsupported
			}

			if (type === BaseFeatureType.EXTERNAL_PAYMENT_WINDOW) {
				return openParameterUrl(context, intent)
			}

			if (type === BaseFeatureType.DRIVING_DIRECTIONS) {
				return executeDrivingDirections(context, intent)
			}

			if (type === BaseFeatureType.BLUETOOTH_DEVICE_DISCONNECTION) {
				return executeBluetoothDisconnect(context, deepLink)
			}

			// Each type may change the intent last, after all the guards have passed.
			type.modifyIntent(intent, context)

			when {
				requestCode != null -> {
					// With a request code, a given fragment receives the result; otherwise the
					// activity does.
					fragment?.startActivityForResult(intent, requestCode)
							?: context.startActivityForResult(intent, requestCode)
				}
				else -> context.startActivity(intent)
			}

			return WPAPIDeepLinkExecuteResult.ExecuteSuccess
		}

		private fun executeBluetoothDisconnect(context: Context, deepLink: WebPortalDeepLink): WPAPIDeepLinkExecuteResult {
			// A missing encryptedDeviceId makes the link a bad URL, and no device is unlinked.
			val encryptedDeviceId = StringUtils.unwrap(deepLink.buildNormalizedParams()["encryptedDeviceId"] as String?)
					?: return WPAPIDeepLinkExecuteResult.ExecuteFailedBadUrl
			FlowsheetSyncManager.unlinkDeviceById(context, encryptedDeviceId, true, FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY)
			return WPAPIDeepLinkExecuteResult.ExecuteSuccess
		}

		/**
		 * Clears only pendingDeepLink; the lock, timer and receiver are not touched.
		 */
		private fun clearAndReturn(result: WPAPIDeepLinkExecuteResult): WPAPIDeepLinkExecuteResult {
			pendingDeepLink = null
			return result
		}

		/**
		 * Write-held from the start of a launch until clearPendingState; while held, other links
		 * fail as already in progress.
		 */
		private val lock: ReentrantReadWriteLock = ReentrantReadWriteLock()
		/**
		 * A fresh Timer is made for each launch, because a cancelled java.util.Timer cannot
		 * schedule again.
		 */
		private var timer: Timer = Timer()
		/**
		 * Delay in milliseconds before the pending state is released on its own.
		 */
		private var timeoutMillis: Int = 20000

		private fun startExecutionTimeout(context: Context): Boolean {
			// isWriteLocked sees a hold by any thread, including the same one, so a second link
			// arriving within 20000 ms of a security-pending one returns false.
			if (lock.isWriteLocked()) {
				return false
			}

			lock.writeLock().lock()
			val handler = Handler(Looper.getMainLooper())
			// Releases the pending state if the deep link does not finish in time
			val task = object : TimerTask() {
				override fun run() {
					handler.post {
						clearPendingState(context)
					}
				}
			}

			timer = Timer()
			timer.schedule(task, timeoutMillis.toLong())

			return true
		}

		private fun openInBrowser(context: Context, queryParam: Parameter, dialog: DialogInterface, which: Int) {
			// Assumes an Activity context; the one caller passes a FragmentActivity.
			val activity = context as Activity
			WebUtil.launchBrowser(activity, queryParam.value)
			dialog.dismiss()
		}

		private fun openParameterUrl(context: Context, intent: Intent?): WPAPIDeepLinkExecuteResult {
			// Reads the queryparameters list set by addDeepLinkExtras; a missing list or no eppurl
			// entry gives ExecuteFailedUnknown.
			intent?.getParcelableArrayListExtraCompat("queryparameters", Parameter::class.java)?.let {
				for (queryParam in it) {
					if ("eppurl".equals(queryParam.name, ignoreCase = true)) {
						// The value must be non-blank and start with "http" ignoring case, so
						// "https" links also pass.
						if (StringUtils.isNullOrWhiteSpace(queryParam.value) || !queryParam.value.startsWith("http", true)) {
							return WPAPIDeepLinkExecuteResult.ExecuteFailedBadUrl
						} else {
							val server = WebServer.currentServer ?: return WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown
							// When the URL is handled under the organization's allowed hosts, a
							// confirmation alert offers to open it in the browser; other URLs open
							// in a custom tab.
							if (WebUtil.applicationShouldHandleUrlWithAllowedHosts(
									queryParam.value,
									server.organizationAllowedHosts as List<String>
								)) {
								// The alert needs a fragment manager, so a plain Activity fails
								// here.
								if (context is FragmentActivity) {
									val theme = server.theme
									val alertBody = context.getString((R.string.wp_web_gotobrowser), queryParam.value, context.getString(R.string.app_name))
									val messageFrag = AlertUtil.makeAlertFragment(
										context,
										theme,
										"",
										alertBody,
										true
									)
									val yesListener = DialogInterface.OnClickListener { dialog, which -> this.openInBrowser(context, queryParam, dialog, which) }
									val noListener = DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }
									messageFrag.addPositiveButton(context.getString(R.string.wp_web_yes), yesListener)
									messageFrag.addNegativeButton(context.getString(R.string.wp_web_no), noListener)
									messageFrag.show(context.supportFragmentManager, null)
								} else {
									return WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown
								}
							} else {
								val ccBuilder = CustomTabsIntent.Builder()
								val theme = ContextProvider.getThemeForCurrentOrganization()
								if (theme != null) {
									val params = CustomTabColorSchemeParams.Builder()
										.setNavigationBarColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR))
										.build()
									ccBuilder.setDefaultColorSchemeParams(params)
								}
								// The custom tab hides its title, turns off instant apps and lets
								// the URL bar hide on scroll.
								ccBuilder.setShowTitle(false)
								ccBuilder.setInstantAppsEnabled(false)
								ccBuilder.setUrlBarHidingEnabled(true)
								val customtabsIntent = ccBuilder.build()
								// Marks that a custom tab is open and restarts the idle timer
								// before leaving the app's screens.
								DeviceUtil.setCustomtabsOpened(true)
								IdleTimer.restartTimer()
								val uri = Uri.parse(queryParam.value)
								// Assigning flags replaces any flags already set; CLEAR_TOP is
								// added after.
								customtabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
								customtabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
								// These extras ask Chrome custom tabs to hide the star and
								// download buttons.
								customtabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON", true)
								customtabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_DOWNLOAD_BUTTON", true)
								customtabsIntent.launchUrl(context, uri)
							}
							// Success is reported once the alert or tab is shown, before the user
							// answers; only the first eppurl parameter is acted on.
							return WPAPIDeepLinkExecuteResult.ExecuteSuccess
						}
					}
				}
				return WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown
			}
			return WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown
		}

		private fun handleMismatchedOrgAndExecute(
			context: Context,
			deepLink: WebPortalDeepLink
		): Boolean {
			// A mismatch needs a non-empty organization id that is not an affiliate of the current
			// server.
			if (!TextUtil.isEmpty(deepLink.getOrgId())
				&& !WebServer.isAffiliateOrg(deepLink.getOrgId())
			) {
				// The alert appears only with the ShowAlertForMismatchedOrg option and an
				// IDeepLinkAlertProvider under AlertProvider.
				if (deepLink.launchOptions.contains(DeepLinkOption.ShowAlertForMismatchedOrg)) {
					val alertProvider = deepLink.params[DeepLinkParam.AlertProvider]
					if (alertProvider as? IDeepLinkAlertProvider != null) {
						(alertProvider as? IDeepLinkAlertProvider)?.showMismatchedOrgAlertDialog(context, deepLink)
					} else {
						// Put a developer instruction in the logs
						Log.i("MyChart", "Warning: you have specified an alert provider mismatched orgs in the deep link manager, but you have not elected to show that alert using the .showAlertForMismatchedOrg option")
					}
				}

				// Cleanup in case we were using push notifications
				if (deepLink.params[DeepLinkParam.DataLoader] is PushNotificationDeepLinkLoader) {
					val dataLoader = deepLink.params[DeepLinkParam.DataLoader]
					(dataLoader as PushNotificationDeepLinkLoader?)?.setCallback(null)
				}

				// True makes executeWithOrgCheck report ExecuteFailedMismatchedOrganization, and
				// the caller then clears pendingDeepLink.
				return true
			}
			return false
		}

		private fun addDeepLinkExtras(deepLink: WebPortalDeepLink, intent: Intent, type: BaseFeatureType, queryParameters: ArrayList<Parameter>?): Intent {
			var modifiedIntent = intent
			// The lowercase, scheme-free URL is matched by prefix, so differences in case or
			// scheme do not matter.
			val url = deepLink.withoutScheme().url.lowercase(Locale.US)

			if (url.startsWith(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED.featureString)) {
				modifiedIntent.putExtra("linkOrg", true)
				modifiedIntent.putExtra("communityUpdateContextURL", IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT.value)
			}

			if (type === BaseFeatureType.GENERIC_MO_JUMP) {
				// Generic jump intents carry the full original URL under KEY_GENERIC_LINK; the
				// non-null assertion assumes withStringExtra returns an intent.
				modifiedIntent = ComponentActivity.withStringExtra(modifiedIntent,
					"KEY_GENERIC_LINK",
					deepLink.url)!!
			}

			if (type === BaseFeatureType.DRIVING_DIRECTIONS) { // Checked before launching to tell H2G links apart
				modifiedIntent.putExtra("hasH2GSupported", true)
			}

			// Every intent gets the query parameter list, which openParameterUrl later reads back.
			modifiedIntent.putParcelableArrayListExtra("queryparameters", queryParameters)

			return modifiedIntent
		}

		@JvmStatic
		fun showCommunityDeepLinkError(context: Context, deepLink: WebPortalDeepLink, callback: DialogUtil.DialogCallback?) {
			// The SuppressH2GUnsupportedAlert option is checked first; the guard below ends the
			// method before any dialog is built.
			val shouldSuppress = deepLink.launchOptions.contains(DeepLinkOption.SuppressH2GUnsupportedAlert)

			if (guard(!shouldSuppress) != null) {
				return
			}

			var orgName: String? = null
			// If remoteOrgName occurs more than once, the last value wins.
			for (param in deepLink.toParameterList()) {
				if ("remoteOrgName".equals(param.name, ignoreCase = true)) {
					orgName = param.value
				}
			}

			// Without an organization name, the message variant that names only the brand is used.
			val message =
				if (StringUtils.isNullOrWhiteSpace(orgName)) {
					context.getString(R.string.wp_community_deeplink_error_message_no_org_name, WebServer.currentServer?.myChartBrandName)
				} else {
					context.getString(R.string.wp_community_deeplink_error_message,
						WebServer.currentServer?.myChartBrandName, orgName)
				}

			DialogUtil.showMessageDialog(context, null, message, null, callback)
		}

		// Copies the query parameters of the given url, except the login ones, onto the uri
		private fun mergeRedirectQueryParameters(uri: Uri, url: HttpUrl): Uri {
			val redirectUri = Uri.parse(
				WebUtil.removeQueryParamFromUrl(
					WebUtil.removeQueryParamFromUrl(
						WebUtil.removeQueryParamFromUrl(
							WebUtil.removeQueryParamFromUrl(
								WebUtil.removeQueryParamFromUrl(url.toString(), "postloginmode"),
								"postloginurl"
							),
							"demogAuthToken"
						),
						"demogAuthType"
					),
					"redirecturl"
				)
			)
			val builder = uri.buildUpon()
			for (name in redirectUri.queryParameterNames) {
				builder.appendQueryParameter(name, redirectUri.getQueryParameter(name))
			}
			return builder.build()
		}

		// Turns numbered paramNameN / paramValN pairs into regular query parameters
		private fun expandNumberedQueryParameters(uri: Uri): Uri {
			// The string copy is rewritten while lookups still read the original uri, so removing
			// keys never hides the next pair.
			var url = uri.toString()
			var index = 1
			var name = uri.getQueryParameter("paramName$index")
			var value = uri.getQueryParameter("paramVal$index")
			// A pair is expanded only while both paramNameN and paramValN exist, counting up from
			// 1. The first gap or a lone name ends the loop, so any later pairs are left as they
			// are. For example, paramName1=a&paramVal1=x&paramName3=c adds a=x, removes those two
			// keys, and keeps paramName3 untouched.
			while (name != null && value != null) {
				// The new pair is appended first, then that index's numbered keys are removed from
				// the working URL.
				val withParam = WebUtil.addQueryParamToUrl(url, name, value)
				url = WebUtil.removeQueryParamFromUrl(WebUtil.removeQueryParamFromUrl(withParam, "paramName$index"), "paramVal$index")
				index++
				name = uri.getQueryParameter("paramName$index")
				value = uri.getQueryParameter("paramVal$index")
			}
			return Uri.parse(url)
		}
	}

}

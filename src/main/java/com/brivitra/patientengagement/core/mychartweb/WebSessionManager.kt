/*
 * Keeps a hidden WebView signed in to the web portal for the app's current user, patient and
 * encounter, and tears that session down on logout. Public entry points build events and pass them
 * to queueEvent, and runEvent maps each event type to a suspend handler. Most handlers call
 * fireBackgroundWebView, which picks a URL in getWebRequestToLoad, loads it in a fresh WebView on
 * the main thread, and waits for WebSessionManagerWebViewClient to report a result. All mutable
 * state sits in one WebSessionManagerState that resetState can swap out. While a session is set, a
 * keep-alive runnable on the main Handler queues a ping, and each successful ping schedules the
 * next one.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.component.util.getAuthenticationApi
import com.brivitra.patientengagement.core.component.util.getRefApi
import com.brivitra.patientengagement.core.extensions.removeAllButLast
import com.brivitra.patientengagement.core.mychartweb.WebSessionEvent.SessionEventType
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.OrganizationContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.webservice.annotation.UrlType

import java.io.ByteArrayInputStream
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps a background WebView session in step with the app's user, patient and encounter contexts.
 *
 * Work is queued as [WebSessionEvent]s through [queueEvent] and run one after another by the [WebSessionEventQueue].
 * A [SessionEventType.SWITCH_CONTEXT] or [SessionEventType.LOGOUT_CLEANUP_SESSION] event drops the other queued
 * events and cancels the event that is running.
 *
 * Queue state is only changed while the [WebSessionEventQueue] lock is held; [WebSessionEventQueue.guardHoldsLock]
 * logs an error and skips the change otherwise.
 */
object WebSessionManager {

    /**
     * Holds the pending events, the running job and the listeners that wait for the queue to
     * drain. Its public entry points launch a coroutine that takes the lock, so they return before
     * the change is made. A run is a chain: beginRunningQueueEvents starts a job that drains
     * events through startNextEvent. That job then retakes the lock and either starts another run
     * or notifies the listeners and resets.
     */
    class WebSessionEventQueue {

        /**
         * Each holder passes its coroutine job as owner, so holdsLock(job) can check that the
         * calling coroutine is the one holding it. The Mutex is not reentrant, so code already
         * under the lock must not call withLock again with the same owner.
         */
        private val lock = Mutex()
        /**
         * FIFO order: runs take events from the head, and addPriorityEvent puts an event at the
         * head so it runs before everything else.
         */
        private val events = LinkedList<WebSessionEvent>()
        /**
         * Weak listeners may be collected before the queue drains; a collected one is skipped when
         * the queue notifies.
         */
        private val weakQueueCompleteListeners = mutableListOf<WeakReference<IWebSessionEventListener>>()
        private val queueCompleteListeners = mutableListOf<IWebSessionEventListener>()
        /**
         * The job running the current chain, or null when idle. While it is non-null,
         * addEventAsync only appends, because the running chain takes up later events itself.
         */
        private var curJob: Job? = null

        /**
         * The event is queued only when the launched coroutine gets the lock, not by the time this
         * returns.
         */
        fun addEvent(context: Context, event: WebSessionEvent) {
            synchronizedCoroutineContext {
                addEventAsync(context, event)
            }
        }

        private suspend fun addEventAsync(context: Context, event: WebSessionEvent) {

            // guardHoldsLock returns null when the lock isn't held by this job, and the elvis
            // return then skips the change; the same pattern guards every mutating method.
            guardHoldsLock(coroutineContext.job) ?: return

            events += event

            // Switching context or logging out supersedes everything still queued
            if (event.eventType === WebSessionEvent.SessionEventType.SWITCH_CONTEXT ||
                event.eventType === WebSessionEvent.SessionEventType.LOGOUT_CLEANUP_SESSION) {
                events.removeAllButLast()

                // This coroutine already holds the lock, so cancelIfRunning doesn't lock again: it
                // cancels the running job and joins it with the lock still held. If nothing was
                // running it returns false and sets curJob to null, so the code below starts the
                // new event.
                if (cancelIfRunning()) {
                    beginRunningQueueEvents(context, events.removeFirstOrNull() ?: return)
                    return
                }
            }

            // A run is active, and its chain takes the new event when startNextEvent or the
            // post-run lock block next takes from the queue.
            if (curJob != null) {
                return
            }

            val firstEvent = events.removeFirstOrNull() ?: return
            beginRunningQueueEvents(context, firstEvent)
        }

        /**
         * The listener is either called at once, when login is complete and no job is active, or
         * stored until the current run drains.
         */
        fun addQueueCompleteListener(listener: IWebSessionEventListener, keepStrongReference: Boolean) {
            synchronizedCoroutineContext {
                addQueueCompleteListenerAsync(listener, keepStrongReference)
            }
        }

        private suspend fun addQueueCompleteListenerAsync(listener: IWebSessionEventListener, keepStrongReference: Boolean) {

            guardHoldsLock(coroutineContext.job) ?: return

            // The immediate result is true only when curJob has been cleared and a session context
            // is set; while still awaiting login, the listener is stored instead.
            if (!state.isAwaitingLoginComplete && curJob?.isActive != true) {
                // This immediate call runs on Main; stored listeners are later called from the
                // run's coroutine without a dispatcher switch.
                withContext(Dispatchers.Main) {
                    listener.onWebSessionReady(curJob == null && getCurrentContext() != null)
                }
                return
            }

            // A strong reference keeps listeners that nothing else owns alive, such as the wrapper
            // around webSessionIsReady's continuation.
            if (keepStrongReference)
                queueCompleteListeners += listener
            else
                weakQueueCompleteListeners += WeakReference(listener)
        }

        /**
         * curJob is assigned under the lock, so addEventAsync sees the run. The new job runs its
         * events without the lock and then relocks with its own job as owner. If the queue is
         * empty it notifies the listeners with the last result and resets; otherwise it starts
         * another run, which replaces curJob while the old job finishes.
         */
        internal suspend fun beginRunningQueueEvents(context: Context, firstEvent: WebSessionEvent) {

            guardHoldsLock(coroutineContext.job) ?: return

            curJob = newCoroutine {
                val handledSuccessfully = startNextEvent(context, this, firstEvent)

                lock.withLock(coroutineContext.job) {
                    if (events.isEmpty()) notifyAndRemoveAllQueueCompleteListenersAsync(handledSuccessfully)
                    else beginRunningQueueEvents(context, events.removeFirst())
                }
            }
        }

        /**
         * Boolean? rather than Boolean lets callers write `?: return`; true is the only non-null
         * value.
         */
        private fun guardHoldsLock(job: Job): Boolean? {

            if (!lock.holdsLock(job)) {
                Log.e("MyChart WebSessionManager", "Illegal state mutation while unlocked")
                return null
            }

            return true
        }

        /**
         * Works with or without the caller holding the lock. It returns false, and clears a stale
         * curJob, when nothing is active, and true after cancelling the job and waiting for it.
         * When this method took the lock itself, the join happens after unlocking.
         */
        suspend fun cancelIfRunning(): Boolean {

            // Only take the lock if the caller doesn't already hold it
            val mutex = if (lock.holdsLock(coroutineContext.job)) null else lock

            try {
                // Locking with the job as owner makes holdsLock checks for this coroutine pass.
                mutex?.lock(coroutineContext.job)

                val job = curJob

                if (job == null || !job.isActive) {
                    curJob = null
                    mutex?.unlock()
                    return false
                }

                job.cancel()
                mutex?.unlock()
            } catch (e: Throwable) {
                mutex?.unlock()
                throw e
            }

            // Waits until the cancelled job has finished, including its catch and finally blocks,
            // before curJob is cleared.
            curJob?.join()
            curJob = null
            return true
        }

        /**
         * Each stored listener is called once, because resetAsync empties both lists right after;
         * listeners added later wait for the next run.
         */
        private suspend fun notifyAndRemoveAllQueueCompleteListenersAsync(isReady: Boolean) {

            guardHoldsLock(coroutineContext.job) ?: return

            weakQueueCompleteListeners.forEach {
                it.get()?.onWebSessionReady(isReady)
            }

            queueCompleteListeners.forEach {
                it.onWebSessionReady(isReady)
            }

            resetAsync()
        }

        /**
         * Called at the end of a drained run. It empties the queue and both listener lists and
         * drops the job reference.
         */
        internal suspend fun resetAsync() {

            guardHoldsLock(coroutineContext.job) ?: return

            events.clear()
            queueCompleteListeners.clear()
            weakQueueCompleteListeners.clear()
            curJob?.cancel()
            curJob = null
        }

        /**
         * Runs one event outside the lock, then takes the next event under the lock, and recurses
         * only while every event succeeds. It returns the last event's result, or false once the
         * scope is cancelled. Example: with [A, B] queued, A succeeding and B failing, it returns
         * false. With [A, B, C] and A failing, B is taken and dropped, false is returned, and C is
         * left for the next run.
         */
        private suspend fun startNextEvent(context: Context, scope: CoroutineScope, nextEvent: WebSessionEvent): Boolean {

            val handledSuccessfully = runEvent(context, nextEvent)

            // After cancellation by a superseding event, the queue belongs to the canceller, so
            // this run stops without touching it.
            if (!scope.isActive) return false

            return lock.withLock(coroutineContext.job) {
                events.removeFirstOrNull()
            }?.let {
                // A failed event ends the run and the event already taken is dropped; the events
                // still queued are taken up by a new run.
                if (!handledSuccessfully) {
                    false
                } else {
                    startNextEvent(context, scope, it)
                }
            } ?: handledSuccessfully
        }

        /**
         * Runs the code in a coroutine from newCoroutine while that coroutine holds the lock with
         * its own job as owner, so guardHoldsLock passes inside.
         */
        private fun synchronizedCoroutineContext(code: suspend CoroutineScope.() -> Unit) {
            newCoroutine {
                lock.withLock(coroutineContext.job) {
                    code()
                }
            }
        }

        /**
         * Locks without an owner, so this must not be called while the calling coroutine already
         * holds the lock; the event then runs before anything already queued.
         */
        suspend fun addPriorityEvent(event: WebSessionEvent) {
            lock.withLock {
                events.addFirst(event)
            }
        }

    }

    /**
     * The contexts the web session was last set up for; isNewContext compares requests against it.
     */
    data class SessionContext(val user: UserContext, val patient: PatientContext?, val encounter: EncounterContext?)

    /**
     * Keeps every mutable field in one object, so resetState replaces them all in a single
     * assignment.
     */
    class WebSessionManagerState {
        /**
         * Starts true, and queueEvent drops every event until onLoginComplete, or a logout cleanup
         * with no context, sets it false.
         */
        var isAwaitingLoginComplete = true
        /**
         * When true, setupSessionForPatient clears the state and launches in INIT_MODE with a
         * login token; when false it uses PROXY_SWITCH with the direct URL. Clearing the session
         * and a login redirect set it true; a login token sets it false only in headless auth
         * sessions.
         */
        var requireJumpTokenForNextLaunch = true
        /**
         * Once true, isReadyForRequest and setUpLogout refuse every further load; only resetState
         * clears it.
         */
        var clientLogoutStarted = false
        /**
         * Fetched ahead of time by setUpLogout and loaded by cleanUpCurrentWebSession; its domain
         * also decides which cookies clearCurrentSessionState removes.
         */
        var logoutRequestUrl: String? = null
        /**
         * Non-null means hasSessionSetUp(); only updateCurrentSessionInternal sets it.
         */
        var currentContext: SessionContext? = null
        val handler = Handler(Looper.getMainLooper())
        /**
         * Held weakly, so the keep-alive runnable doesn't keep an Activity alive.
         */
        var weakContext: WeakReference<Context>? = null
        /**
         * The latest background WebView; setupWebViewReference destroys it before creating the
         * next one.
         */
        var webViewReference: WebView? = null
        val eventQueue = WebSessionEventQueue()
        /**
         * Queues a KEEP_ALIVE event only if the context is still alive, a session is set and its
         * user exists and hasn't timed out. It doesn't repost itself: a successful ping, or a
         * context change, schedules the next one.
         */
        val keepAliveRunnable = Runnable {
            weakContext?.get()?.let { context ->
                currentContext?.run {
                    val sessionUser = user.user
                    if (sessionUser != null && hasSessionSetUp() && !sessionUser.isTimeout()) {
                        eventQueue.addEvent(context, WebSessionEvent.getKeepAliveEvent(user, patient, encounter))
                    }
                }
            }
        }

    }

    /**
     * When true, direct URLs fetched in getWebRequestToLoad aren't cached per mode; only the debug
     * hook sets it.
     */
    private var doNotCacheDirectUrls: Boolean = false

    /**
     * Delay in milliseconds between keep-alive pings, 30,000 by default.
     */
    private var KEEPALIVE_PING: Long = 30 * 1000

    @SuppressLint("StaticFieldLeak")
    private var state = WebSessionManagerState()

    /**
     * Read once, when the object is first used; false when the application API is absent.
     */
    private val isInternalBuild: Boolean = getApplicationApi()?.isInternalBuild() == true

    @JvmStatic
    @JvmOverloads
    fun addWebSessionQueueCompleteListener(keepStrongReference: Boolean = false, listener: IWebSessionEventListener) {
        state.eventQueue.addQueueCompleteListener(listener, keepStrongReference)
    }

    /**
     * A null userContext counts as the same user only when there is no current user. The patient
     * is compared only when the user is the same, with the same null rule. Example: a current
     * patient P1 and a call with a null patient give isSamePatient false, so the context is new.
     */
    private fun isNewContext(userContext: UserContext?, patientContext: PatientContext?): Boolean {
        val isSameUser = userContext?.isSameUser(getCurrentContext()?.user) ?: (getCurrentContext()?.user == null)
        val isSamePatient = isSameUser && (patientContext?.isSamePatient(getCurrentContext()?.patient) ?: (getCurrentContext()?.patient == null))

        return !isSameUser || !isSamePatient
    }

    /**
     * Adds the encounter, which also counts as the same only if both are null or isSameEncounter
     * matches.
     */
    private fun isNewContext(userContext: UserContext?, patientContext: PatientContext?, encounterContext: EncounterContext?): Boolean {
        if (isNewContext(userContext, patientContext))
            return true

        val isSameEncounter = encounterContext?.isSameEncounter(getCurrentContext()?.encounter) ?: (getCurrentContext()?.encounter == null)

        return !isSameEncounter
    }

    @JvmStatic
    fun canUseDirectUrl(userContext: UserContext,
                        patientContext: PatientContext?,
                        encounterContext: EncounterContext?,
                        doNotUseDirectUrl: Boolean): Boolean {

        // The most specific context that is also an EncounterContext. When none is, the encounter
        // is left out of the comparison.
        val lastContext = encounterContext ?: (patientContext as? EncounterContext) ?: (userContext as? EncounterContext)

        val isNewContext = lastContext?.let {
            isNewContext(userContext, patientContext, it)
        } ?: isNewContext(userContext, patientContext)

        // True only when the caller allows it, the organization supports direct URLs, a session is
        // set and the requested contexts match the current one.
        return !doNotUseDirectUrl && isDirectUrlSupported(userContext) &&
                hasSessionSetUp() && !isNewContext
    }

    /**
     * In headless auth sessions no logout page is loaded and the result is true. Otherwise pings
     * are stopped and the logout URL is loaded in LOGOUT mode. The finally block clears the
     * session state on every path, the early return included. Any exception, such as a load
     * timeout, gives false.
     */
    private suspend fun cleanUpCurrentWebSession(context: Context, userContext: UserContext?, patientContext: PatientContext?, encounterContext: EncounterContext?, skipCommunityLogout: Boolean = false): Boolean {

        try {
            if (supportsProxySwitchMode()) {
                return true
            }

            stopKeepAliveEvents()

            // If logoutRequestUrl is null, the request falls back to the mode's cached direct URL,
            // or else fetches a new one, because useMyChartUrl is true.
            return fireBackgroundWebView(context, userContext, patientContext, encounterContext, WebSessionMode.LOGOUT, true, state.logoutRequestUrl, if (!skipCommunityLogout) emptyList() else listOf(Parameter("skipCommunityLogout", "1")))
        } catch (e: Exception) {
            return false
        } finally {
            clearCurrentSessionState()
        }

    }

    @JvmStatic
    fun cleanUpSession(context: Context, logout: Boolean) {

        val ctx = getCurrentContext()

        // With no session there is nothing to load; a logout then only ends the login wait, so
        // later listeners are answered at once instead of stored.
        if (ctx == null) {
            if (logout) {
                state.isAwaitingLoginComplete = false
            }

            return
        }

        // queueEvent lets the logout event through even when direct URLs aren't supported, and
        // that event drops the others in the queue.
        queueEvent(context, if (logout) {
            WebSessionEvent.getLogoutCleanUpEvent(ctx.user, ctx.patient, ctx.encounter)
        } else {
            WebSessionEvent.getCleanUpEvent(ctx.user, ctx.patient, ctx.encounter)
        })
    }

    /**
     * A URL with a parsable domain clears only that domain through the ref API, and nothing is
     * cleared if that API is absent. Otherwise every WebView cookie is removed, and the call
     * suspends until CookieManager reports completion.
     */
    internal suspend fun clearCookiesForDomain(url: String?) {

        val domain = WebUtil.getDomainFromUrl(url)

        if (domain != null) {
            getRefApi()?.clearCookiesInDomain(domain, true)
        } else {
            suspendCoroutine<Unit> { continuation ->
                CookieManager.getInstance().removeAllCookies(WebSessionManagerCookiesRemovedCallback(continuation))
            }
        }
    }

    @JvmStatic
    fun clearCurrentSession(context: Context) {
        val ctx = getCurrentContext()

        // With a context, cleanup loads the logout page; without one, only the local state is
        // cleared.
        if (ctx != null)
            queueEvent(context, WebSessionEvent.getCleanUpEvent(ctx.user, ctx.patient, ctx.encounter))
        else
            queueEvent(context, WebSessionEvent.getClearContextEvent())
    }

    /**
     * Returns true on every path that finishes, so CLEAR_SESSION_CONTEXT events count as successes
     * and don't end a run.
     */
    private suspend fun clearCurrentSessionState(): Boolean {

        state.currentContext = null
        state.requireJumpTokenForNextLaunch = true

        // The cookies are cleared before the URL is set to null, so only the logout domain is
        // cleared; in the other order every cookie would be removed.
        clearCookiesForDomain(state.logoutRequestUrl)

        state.logoutRequestUrl = null

        stopKeepAliveEvents()
        WebSessionMode.Companion.clearCachedDirectUrls()

        return true
    }

    @JvmStatic
    fun debugToolTipClearSession() {
        // Clears only the context, leaving cookies, keep-alive and the logout URL untouched.
        if (!isInternalBuild) return

        state.currentContext = null
    }

    // Should not be used: for testing only
    @JvmStatic
    fun doNotUseDebugClearLogoutRequest() {
        if (!isInternalBuild) return

        state.logoutRequestUrl = null
    }

    // Should not be used: for testing only
    @JvmStatic
    fun doNotUseDebugSetKeepAlive(seconds: Long) {
        if (!isInternalBuild) return

        // The value is clamped to 1..60 seconds: 0 becomes 1,000 ms and 120 becomes 60,000 ms.
        KEEPALIVE_PING = min(max(seconds, 1), 60) * 1000
    }

    // Should not be used: for testing only
    @JvmStatic
    fun doNotUseDebugSetNoCache() {
        if (!isInternalBuild) return

        doNotCacheDirectUrls = true
    }

    @Throws(TimeoutException::class, CancellationException::class)
    private suspend fun fireBackgroundWebView(
        context: Context,
        userContext: UserContext?,
        patientContext: PatientContext?,
        encounterContext: EncounterContext?,
        mode: WebSessionMode,
        useMyChartUrl: Boolean = false,
        url: String? = null,
        extraParams: List<Parameter>? = null,
    ): Boolean {

        // Returns false without loading anything when the app isn't ready or no URL can be found.
        if (!isReadyForRequest(patientContext, useMyChartUrl))
            return false

        // The WebView client completes the callback with true or false, or with TimeoutException
        // after a load goes quiet, and await rethrows that exception to the caller.
        val fullyConfiguredUrl = getWebRequestToLoad(mode, url, useMyChartUrl, userContext, patientContext, encounterContext, extraParams) ?: return false

        val callback = CompletableDeferred<Boolean>()

        // Load the request in a background WebView on the main thread; the WebView's client completes the callback
        withContext(Dispatchers.Main, WebSessionManagerLoadBackgroundWebViewBlock(context, mode, callback, fullyConfiguredUrl))

        // On cancellation, the client's timer is stopped so it doesn't complete the abandoned
        // deferred; the WebView itself stays until the next setupWebViewReference.
        return try {
            callback.await()
        } catch (ce: CancellationException) {
            (state.webViewReference?.webViewClient as? WebSessionManagerWebViewClient)?.cleanupFromCancel()
            throw ce
        }
    }

    private fun getCurrentContext() = state.currentContext

    @JvmStatic
    val debugStatusForManager: String
        get() {

            // Returns an empty string outside internal builds or before full authentication.
            if (!isInternalBuild) return ""

            if (getApplicationApi()?.isFullyAuthenticated() != true) {
                return ""
            }

            return with (StringBuilder()) {
                append("Current Session User: ")
                getCurrentContext()?.user?.user?.let {
                    append("""${it.identifier} - ${it.nickname}""")
                }

                append("\n")

                append("Current Session Patient: ")
                val patient = getCurrentContext()?.patient?.patient

                if (patient != null) {
                    append("""${patient.identifier} - ${patient.nickname}""")

                    append("\n")
                    append("Current Session Encounter: ")

                    val encounter = getCurrentContext()?.encounter?.encounter

                    if (encounter != null) {
                        // Falls back to the patient's service URL when the encounter has none.
                        val serviceUrl = encounter.getWebServiceUrl(UrlType.Interconnect) ?: patient.getWebServiceUrl(UrlType.Interconnect)

                        append("""${encounter.identifier} - $serviceUrl""")
                    }
                }

                toString()
            }
        }

    @JvmStatic
    fun getSessionPatientContext(): PatientContext? {
        return getCurrentContext()?.patient
    }

    @JvmStatic
    fun getSessionUserContext(): UserContext? {
        return getCurrentContext()?.user
    }

    /**
     * @returns null in error cases
     */
    private suspend fun getWebRequestToLoad(mode: WebSessionMode, url: String?, useMyChartUrl: Boolean, userContext: UserContext?, patientContext: PatientContext?, encounterContext: EncounterContext?, extraParams: List<Parameter>?): WebSessionUrlRequest? {

        // Tried in order: an explicit URL, then for useMyChartUrl a non-blank cached URL for the
        // mode, else a fresh direct URL fetched at the end. Otherwise a login token is requested;
        // a null response, or a token without a redirect URL, gives null with no fallback.
        if (url != null) {
            return WebSessionUrlRequest(url)
        }

        if (useMyChartUrl) {
            mode.cachedRedirectURL?.run {
                if (isNotBlank()) {
                    return WebSessionUrlRequest(this)
                }
            }
        } else {
            // userContext must be non-null on the token path and the direct-URL path, or the `!!`
            // throws.
            val loginTokenResponse = WebSessionWebServiceAPI.getLoginTokenAsync(MyChartWebArgs(userContext!!, patientContext, encounterContext, mode.mode, extraParams)) ?: return null

            return loginTokenResponse.redirectURL?.let { masterUrl ->
                state.requireJumpTokenForNextLaunch = !supportsProxySwitchMode()

                WebViewDeepCache.addCacheableSiteForJumpTokenUrl(masterUrl)

                // For SSO the encoded form data becomes a POST body; otherwise the URL is loaded
                // with GET.
                if (loginTokenResponse.isSSOPost)
                    WebSessionUrlRequest(masterUrl, loginTokenResponse.uriEncodedSsoPostData.toByteArray())
                else
                    WebSessionUrlRequest(masterUrl)
            }
        }

        // Reached only when useMyChartUrl is true and no non-blank URL is cached; the fresh URL is
        // cached for this mode unless caching is turned off.
        return WebSessionWebServiceAPI.requestMyChartUrlAsync(MyChartWebArgs(userContext!!, patientContext, encounterContext, mode.mode, extraParams))?.run {
            redirectURL?.let {
                if (!doNotCacheDirectUrls)
                    mode.cacheDirectUrl(it)

                WebSessionUrlRequest(it)
            }
                ?: run { null }
        }
    }

    @JvmStatic
    fun hasSessionSetUp(): Boolean {
        return getCurrentContext() != null
    }

    @JvmStatic
    fun isDirectUrlSupported(context: OrganizationContext?): Boolean {
        // False for a null context or organization.
        return context?.organization?.isFeatureAvailable(SupportedFeature.MO_DIRECT_URL) == true
    }

    private fun isReadyForRequest(patientContext: PatientContext?, useMyChartUrl: Boolean): Boolean {
        if (getApplicationApi()?.isFullyAuthenticated() != true) {
            return false
        }

        if (state.clientLogoutStarted) {
            return false
        }

        // A patient whose features are still loading or failed to load can't be used yet
        if (!useMyChartUrl && patientContext?.patient?.featureLoadStatus in arrayOf(IAuthenticationComponentAPI.FeatureLoadStatus.FAILED, IAuthenticationComponentAPI.FeatureLoadStatus.LOADING)) {
            return false
        }

        return true
    }

    /**
     * Pings with two KEEP_ALIVE loads, and skips the second when isServerDotNetOnly is true. A
     * false result is turned into TimeoutException so every failure takes the same catch path.
     * Success schedules the next ping.
     */
    private suspend fun keepAlivePing(context: Context, userContext: UserContext?, patientContext: PatientContext?, encounterContext: EncounterContext?): Boolean {

        if (!hasSessionSetUp()) {
            return false
        }

        try {
            val mychartOnly = getApplicationApi()?.isServerDotNetOnly() == true
            val canUseMyChartUrl = fireBackgroundWebView(context, userContext, patientContext, encounterContext, WebSessionMode.KEEP_ALIVE, true)
            val canUseAspUrl = mychartOnly || fireBackgroundWebView(context, userContext, patientContext, encounterContext, WebSessionMode.KEEP_ALIVE_ASP, true)

            if (!canUseMyChartUrl || !canUseAspUrl)
                throw TimeoutException()

            startKeepAliveEvents(context)

        } catch (e: Exception) {

            // A cancelled run was superseded by another event, so the state is left for that event
            // to handle.
            if (coroutineContext.isActive) {
                clearCurrentSessionState()
            }

            return false
        }

        return true
    }

    internal fun load(view: WebView, webRequestArgs: WebSessionUrlRequest) {

        // Without POST data it sends a GET with the request's headers; with SSO data it POSTs the
        // body, without those headers. Each branch first reports the call to the instrumentation
        // callbacks.
        when (webRequestArgs.postDataForSso) {
            null -> {
                InstrumentationCallbacks.loadUrlCalled(view)
                view.loadUrl(webRequestArgs.url, webRequestArgs.httpHeaders)
            }
            else -> {
                InstrumentationCallbacks.postUrlCalled(view)
                view.postUrl(webRequestArgs.url, webRequestArgs.postDataForSso)
            }
        }

    }

    @JvmStatic
    @Synchronized
    fun onClientLogoutStarted() {
        state.clientLogoutStarted = true
    }

    @JvmStatic
    @JvmOverloads
    fun onContextChanged(context: Context, userContext: UserContext, patientContext: PatientContext? = null, encounterContext: EncounterContext? = null) {
        queueEvent(context, WebSessionEvent.getSwitchContextEvent(userContext, patientContext, encounterContext))
    }

    @JvmStatic
    @JvmOverloads
    fun onLoginComplete(context: Context, userContext: UserContext?, patientContext: PatientContext? = null, encounterContext: EncounterContext? = null) {
        // Ends the login wait before queuing, or queueEvent would drop the init event; with a null
        // user only the wait ends.
        state.isAwaitingLoginComplete = false

        userContext?.let { setUpSession(context, it, patientContext, encounterContext) }
    }

    internal suspend fun onSessionChanged(context: Context, userContext: UserContext, patientContext: PatientContext?, encounterContext: EncounterContext?): Boolean {
        // Matching contexts count as success and nothing is loaded.
        if (!isNewContext(userContext, patientContext, encounterContext)) {
            return true
        }

        return setupSessionForPatient(context, userContext, patientContext, encounterContext)
    }

    @JvmStatic
    @Synchronized
    private fun queueEvent(context: Context, event: WebSessionEvent) {
        if (state.isAwaitingLoginComplete) return

        if (!isDirectUrlSupported(event.userContext) && event.eventType !== WebSessionEvent.SessionEventType.LOGOUT_CLEANUP_SESSION) return

        state.eventQueue.addEvent(context, event)
    }

    @JvmStatic
    fun resetState() {
        // The new state waits for login again, with the jump-token flag set.
        state = WebSessionManagerState()
    }

    /**
     * Each event type maps to one handler, whose Boolean result feeds startNextEvent's chain.
     */
    private suspend fun runEvent(context: Context, event: WebSessionEvent): Boolean = when (event.eventType) {
        SessionEventType.INIT_SESSION -> setupSessionForPatient(context, event.userContext, event.patientContext, event.encounterContext)
        SessionEventType.SWITCH_CONTEXT -> onSessionChanged(context, event.userContext, event.patientContext, event.encounterContext)
        SessionEventType.LOGOUT_CLEANUP_SESSION -> {
            cleanUpCurrentWebSession(context, event.userContext, event.patientContext, event.encounterContext)
        }
        SessionEventType.CLEANUP_SESSION -> cleanUpCurrentWebSession(context, event.userContext, event.patientContext, event.encounterContext)
        SessionEventType.KEEP_ALIVE -> keepAlivePing(context, event.userContext, event.patientContext, event.encounterContext)
        SessionEventType.SET_UP_LOGOUT -> setUpLogout(event.userContext, event.patientContext, event.encounterContext)
        SessionEventType.CLEAR_SESSION_CONTEXT -> clearCurrentSessionState()
        SessionEventType.SYNCHRONIZE_SESSION_CONTEXT -> updateCurrentSessionInternal(context, event.userContext, event.patientContext, event.encounterContext)
        SessionEventType.SYNCHRONIZE_ENCOUNTER_CONTEXT -> updateCurrentSessionEncounterInternal(context, event.userContext, event.patientContext, event.encounterContext)
    }

    /**
     * Fetches the URL only once: with a URL already stored it returns false, so
     * updateCurrentSessionInternal sets it to null first. userContext must be non-null.
     */
    private suspend fun setUpLogout(userContext: UserContext?, patientContext: PatientContext?, encounterContext: EncounterContext?): Boolean {

        if (getApplicationApi()?.isFullyAuthenticated() != true ||
            state.clientLogoutStarted ||
            state.logoutRequestUrl != null) {
            return false
        }

        WebSessionWebServiceAPI.requestMyChartUrlAsync(MyChartWebArgs(userContext!!, patientContext, encounterContext, WebSessionMode.LOGOUT.mode, null))?.run {
            redirectURL?.run {
                state.logoutRequestUrl = this
                return true
            }
        }

        return false

    }

    @JvmStatic
    @JvmOverloads
    fun setUpSession(context: Context, userContext: UserContext, patientContext: PatientContext?, encounterContext: EncounterContext? = null) {
        queueEvent(context, WebSessionEvent.getInitEvent(userContext, patientContext, encounterContext))
    }

    @Suppress("LocalVariableName")
    private suspend fun setupSessionForPatient(
        context: Context,
        userContext: UserContext,
        patientContext: PatientContext?,
        encounterContext: EncounterContext?
    ): Boolean {
        try {
            // Example: after any clear, the flag is true, so the state is cleared and INIT_MODE
            // runs with a login token. When it is false, PROXY_SWITCH loads the cached or fresh
            // direct URL.
            val canUseProxySwitchMode = if (state.requireJumpTokenForNextLaunch) {
                clearCurrentSessionState()
                false
            } else {
                true
            }

            val desiredMode = when (canUseProxySwitchMode) {
                true -> WebSessionMode.PROXY_SWITCH
                else -> WebSessionMode.INIT_MODE
            }

            val success = fireBackgroundWebView(context, userContext, patientContext, encounterContext, desiredMode, canUseProxySwitchMode)

            // On success the context is recorded. On failure, an account of type REL_ID has its
            // full feature access information requested, then the state is cleared.
            return when (success) {
                true -> {
                    updateCurrentSessionInternal(context, userContext, patientContext, encounterContext)
                }
                false -> {
                    with(patientContext?.patient) {
                        if (this?.accountIdType == IAuthenticationComponentAPI.IDType.REL_ID) {
                            getAuthenticationApi()?.getFullFeatureAccessInformation(context, null)
                        }
                    }
                    clearCurrentSessionState()
                    success
                }
            }
        } catch (ce: CancellationException) {
            // On cancellation, queue a clear-context event ahead of the rest instead of clearing cookies
            state.eventQueue.addPriorityEvent(WebSessionEvent.getClearContextEvent())
        } catch (e: Exception) {
            clearCurrentSessionState()
        }

        return false

    }

    /**
     * Destroys the previous view first, so only one background WebView exists, and ignores errors
     * from stopping or destroying it. The view is built from the application context, and WebView
     * must be created on the main thread.
     */
    @SuppressLint("SetJavaScriptEnabled")
    internal fun setupWebViewReference(context: Context, mode: WebSessionMode, deferred: CompletableDeferred<Boolean>): WebView {

        try {
            state.webViewReference?.run {
                stopLoading()
                destroy()
            }
        } catch (ex: Exception) {
            // no op
        }

        with(WebView(context.applicationContext)) {
            state.webViewReference = this

            with(this.settings) {
                javaScriptEnabled = true
                builtInZoomControls = false
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                cacheMode = WebSettings.LOAD_DEFAULT
            }

            webChromeClient = WebChromeClient()
            webViewClient = WebSessionManagerWebViewClient(mode, deferred)

            return this
        }

    }

    /**
     * Cancels any pending ping first, so at most one is scheduled. An Activity is swapped for its
     * application context, and a null context schedules no ping.
     */
    private fun startKeepAliveEvents(context: Context?) {

        stopKeepAliveEvents()

        with(
            when (context) {
                is Activity -> context.applicationContext ?: context
                else -> context
            }
        ) {
            if (this != null) {
                state.weakContext = WeakReference(this)
            } else {
                return
            }
        }

        state.handler.postDelayed(state.keepAliveRunnable, KEEPALIVE_PING)
    }

    private fun stopKeepAliveEvents() {
        state.handler.removeCallbacks(state.keepAliveRunnable)
    }

    @JvmStatic
    fun supportsProxySwitchMode(): Boolean {
        // True for headless auth sessions, which skip loading logout pages and may reuse proxy
        // switching.
        return getAuthenticationApi()?.isCurrentSessionHeadlessAuth() == true
    }

    //region sync essential mobile app UI state to WebView

    /**
     * Queues an event that synchronizes the session context with the given contexts.
     * If they match the current session context, the session is left unchanged.
     */
    @JvmStatic
    fun updateCurrentSession(context: Context, userContext: UserContext, patientContext: PatientContext?, encounterContext: EncounterContext?) {
        queueEvent(context, WebSessionEvent.getSyncContextEvent(userContext, patientContext, encounterContext))
    }

    @JvmStatic
    fun updateCurrentSessionEncounter(context: Context, userContext: UserContext?, patientContext: PatientContext?, encounterContext: EncounterContext?) {

        // A null user clears the state at once in a new coroutine, without the queue or its lock.
        if (userContext == null) {
            newCoroutine { clearCurrentSessionState() }
            return
        }

        queueEvent(context, WebSessionEvent.getSyncEncounterEvent(userContext, patientContext, encounterContext))
    }

    private suspend fun updateCurrentSessionEncounterInternal(context: Context, userContext: UserContext, patientContext: PatientContext?, encounterContext: EncounterContext?): Boolean {
        // Syncs only for the same user and the same non-null patient. The encounter isn't widened
        // from the patient or user here, so a null encounter is compared as null. Any other case
        // clears the state and returns false.
        if (userContext.isSameUser(getCurrentContext()?.user) && patientContext != null && patientContext.isSamePatient(getCurrentContext()?.patient)) {
            return updateCurrentSessionInternal(context, userContext, patientContext, encounterContext, false)
        }

        clearCurrentSessionState()
        return false
    }

    //endregion

    @Suppress("LocalVariableName")
    private suspend fun updateCurrentSessionInternal(
        context: Context,
        userContext: UserContext,
        patientContext: PatientContext?,
        encounterContext: EncounterContext?,
        allEncountersPerformSync: Boolean = true
    ): Boolean {
        // Example: with allEncountersPerformSync true, a null encounter and a patient that is an
        // EncounterContext, the patient is used as the encounter.
        val _encounterContext = if (allEncountersPerformSync) {
            encounterContext ?: (patientContext as? EncounterContext) ?:
                (userContext as? EncounterContext)
        } else {
            encounterContext
        }

        if (!when (allEncountersPerformSync && _encounterContext == null) {
                true -> isNewContext(userContext, patientContext)
                else -> isNewContext(userContext, patientContext, _encounterContext)
            }
        ) {
            // Matching contexts return true without touching cached URLs, the logout URL or the
            // ping schedule.
            return true
        }

        // A new context drops the cached direct URLs, stores the context, fetches a fresh logout
        // URL and restarts pings. The result is true whatever setUpLogout returns.
        WebSessionMode.clearCachedDirectUrls()
        state.currentContext = SessionContext(userContext, patientContext, _encounterContext)
        state.logoutRequestUrl = null

        setUpLogout(userContext, patientContext, _encounterContext)
        startKeepAliveEvents(context)
        return true

    }

    @JvmStatic
    fun webViewIsNavigating(uri: Uri?) {
        // Only headless auth sessions track this; a login redirect means the server session is
        // gone, so the next launch needs a jump token.
        if (uri == null || !supportsProxySwitchMode()) return

        val destination = MyChartWebViewClient.whereIsThisTakingMe(uri.toString(), null)
        when (destination) {
            MyChartWebViewClient.Destination.LoginRedirect,
            MyChartWebViewClient.Destination.LoginRedirectAbandonCurrent -> {
                state.requireJumpTokenForNextLaunch = true
            }
            else -> {}
        }
    }

    /**
     * Suspends until the queue reports readiness. The listener is held strongly so the
     * continuation wrapper isn't collected first.
     */
    suspend fun webSessionIsReady(): Boolean {
        return suspendCoroutine { continuation ->
            addWebSessionQueueCompleteListener(true, WebSessionManagerReadyListener(continuation))
        }
    }

    /**
     * Completes the callback on a result page, on an error for the initial URL, on HTTP 400 or
     * above for the initial URL, or on timeout. CompletableDeferred ignores later completions. The
     * timer restarts on page start, on page finish and on each uncached request, so the timeout
     * measures quiet time, not total time.
     */
    class WebSessionManagerWebViewClient(var resultMode: WebSessionMode, var callback: CompletableDeferred<Boolean>) : WebViewClient() {

        private var initialUrl: String? = null
        private val handler = Handler(Looper.getMainLooper())
        /**
         * Milliseconds of quiet allowed before the load fails with TimeoutException.
         */
        private val timeoutDuration: Long = 3000
        private val timeoutRunnable: Runnable = Runnable {
            callback.completeExceptionally(TimeoutException())
        }

        init {
            // The timer starts when the client is built, before any load begins.
            restartTimer()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            InstrumentationCallbacks.onPageFinishedCalled(this, view, url)
            super.onPageFinished(view, url)
            val uri = Uri.parse(url)

            if (uri == null) {
                fireCallback(false)
                view?.destroy()
            }

            restartTimer()

            // Pages whose last path segment is in the ignore list are intermediate, so the
            // callback stays pending with the timer restarted.
            for (ignored in resultMode.ignorePathSegments) {
                if (isLastPathSegment(uri, ignored)) {
                    return
                }
            }

            // Example: a URL ending in a success segment with ?mode=Error still fails, because the
            // mode is compared in lower case.
            val isError = uri?.getQueryParameter("mode")?.lowercase(Locale.ROOT) == "error"

            val success = !isError && resultMode.lastPathSegments.any {
                isLastPathSegment(uri, it)
            }

            // For headless keep-alive, the page body read through JavaScript decides the result
            // instead of the URL.
            if (success && resultMode.isKeepAlive && supportsProxySwitchMode() && view != null) {
                view.evaluateJavascript("""document.body.innerHTML""") { s ->
                    fireCallback(keepAliveIsValid(s))
                }
            } else {
                fireCallback(success)
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            restartTimer()
            initialUrl = url

            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)

            // Errors on subresources are ignored; only a failure of the URL last seen in
            // onPageStarted ends the load.
            if (request?.url.toString() == initialUrl) {
                fireCallback(false)
            }
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)

            if (request?.url.toString() == initialUrl && errorResponse != null) {
                if (errorResponse.statusCode >= 400) {
                    fireCallback(false)
                }
            }
        }

        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {

            // An empty favicon response avoids a network request and doesn't restart the timer.
            if (request?.url.toString().endsWith("/favicon.ico", true)) {
                return WebResourceResponse("image/png", null, ByteArrayInputStream(byteArrayOf()))
            }

            // Resources served from the deep cache don't count as activity for the timer.
            val resources = WebViewDeepCache.getResourceFromDeepCache(request, false)
            if (resources != null) {
                return resources
            }

            restartTimer()
            webViewIsNavigating(request?.url)
            return super.shouldInterceptRequest(view, request)
        }

        fun cleanupFromCancel() {
            handler.removeCallbacks(timeoutRunnable)
        }

        private fun isLastPathSegment(uri: Uri?, it: String) = uri?.lastPathSegment.equals(it, ignoreCase = true)

        private fun keepAliveIsValid(s: String?): Boolean {
            // evaluateJavascript returns the value JSON-encoded, so a body of exactly 0 arrives as
            // a quoted string and counts as invalid; a null result counts as valid.
            return s?.trim() != "\"0\""
        }

        private fun restartTimer() {
            handler.removeCallbacks(timeoutRunnable)
            handler.postDelayed(timeoutRunnable, timeoutDuration)
        }

        private fun fireCallback(value: Boolean) {
            handler.removeCallbacks(timeoutRunnable)
            callback.complete(value)
        }

    }

    /**
     * The default headers are read from HttpHeaderFieldsManager when the request is built, and
     * load sends them only with GET.
     */
    class WebSessionUrlRequest(
        val url: String,
        val postDataForSso: ByteArray? = null,
        val httpHeaders: Map<String, String> = HttpHeaderFieldsManager.getInstance().allHttpHeaderFields
    )

    /**
     * Also thrown by keepAlivePing to turn a false load result into a failure.
     */
    class TimeoutException : Exception("Web session timed out")

}

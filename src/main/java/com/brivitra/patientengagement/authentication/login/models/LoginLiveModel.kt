/*
 * Keeps the login screen's organization phonebooks as two separate lists, a regular one and a
 * MyChart Central one, each with its own loading status. The suspending fetchOrganizations runs
 * one fetch at a time behind a mutex and turns the callback-based API call into a suspension,
 * passing the continuation to a listener object. handlePhonebookResult takes a response with that
 * continuation, fills the matching list and resumes the fetch. Replacing the regular list also
 * rebuilds the favorites, and organization updates are passed on to weakly held per-organization
 * listeners and one main listener.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.login.utilities.IOrganizationUpdateListener
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginLoader
import com.brivitra.patientengagement.authentication.login.utilities.authHostingApi
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.model.LiveModel.LoadingStatus
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LoginLiveModel : LiveModel, IOrganizationUpdateListener {
    constructor(application: Application) : super(application)

    /**
     * Only one fetch runs at a time, so two callers cannot both set LOADING and send duplicate
     * requests. A waiting caller then sees SUCCESS and returns without fetching again.
     */
    private val fetchOrganizationsMutex = Mutex()

    private var _phonebookOrgs: List<OrganizationLogin> = emptyList()

    val phonebookOrgs: List<OrganizationLogin>
        get() = _phonebookOrgs

    private var _myChartCentralPhonebookOrgs: List<OrganizationLogin> = emptyList()

    val myChartCentralPhonebookOrgs: List<OrganizationLogin>
        get() = _myChartCentralPhonebookOrgs

    var favoriteOrgs: List<OrganizationLogin> = emptyList()

    var isEditingOrganizations = false

    /**
     * Listeners are keyed by orgId and held weakly, so registering does not keep them alive.
     * References that have been cleared are skipped when updates are dispatched.
     */
    private val orgUpdateListeners: MutableMap<String, MutableList<WeakReference<IOrganizationUpdateListener?>?>> = mutableMapOf()
    /**
     * Only one main listener exists, and each call to listenForOrgUpdates replaces the previous
     * one.
     */
    private var mainOrgUpdateListener: WeakReference<IOrganizationUpdateListener?> = WeakReference(null)

    /**
     * Fetch organizations from the server (suspending).
     * @param context Context to use for the fetch.
     * @param phonebookInvalidated If true, will re-fetch the organizations.
     * @param isMyChartCentral If true, fetches the MyChart Central phonebook instead of the regular one.
     * @return The result of the fetch.
     */
    suspend fun fetchOrganizations(
        context: Context?,
        phonebookInvalidated: Boolean = false,
        isMyChartCentral: Boolean = false
    ): FetchResult {
        fetchOrganizationsMutex.withLock {
            // Without an API the fetch fails right away and leaves both loading statuses
            // untouched.
            val api = authHostingApi ?: return FetchResult.FAILURE
            // Read and write whichever loading status belongs to the requested phonebook
            val currentLoadingStatus = { if (isMyChartCentral) myChartCentralLoadingStatus else loadingStatus }
            val setLoadingStatus: (LoadingStatus) -> Unit = { status ->
                if (isMyChartCentral) myChartCentralLoadingStatus = status else loadingStatus = status
            }

            // A fetch runs only if the last one did not succeed or the caller invalidated the
            // phonebook. For example, after a FAILURE the next call retries, and after a SUCCESS
            // it returns SUCCESS without a request.
            if (currentLoadingStatus() != LoadingStatus.SUCCESS || phonebookInvalidated) {
                setLoadingStatus(LoadingStatus.LOADING)

                // The coroutine suspends while still holding the mutex until the continuation is
                // resumed. Resuming the same continuation twice throws, so each path in
                // handlePhonebookResult resumes it exactly once.
                val result = suspendCoroutine<FetchResult> { continuation ->
                    if (isMyChartCentral) {
                        api.loadMyChartCentralPhonebookEntries(
                            context,
                            LoginLiveModelMyChartCentralPhonebookListener(this@LoginLiveModel, continuation)
                        )
                    } else {
                        api.loadPhonebookEntries(
                            context,
                            LoginLiveModelPhonebookListener(this@LoginLiveModel, continuation)
                        )
                    }
                }

                // The fetch result is mirrored into the status of the phonebook that was fetched.
                // For example, CANCELED becomes LoadingStatus.CANCELED.
                val status = when (result) {
                    FetchResult.SUCCESS -> LoadingStatus.SUCCESS
                    FetchResult.FAILURE -> LoadingStatus.FAILURE
                    FetchResult.CANCELED -> LoadingStatus.CANCELED
                }
                setLoadingStatus(status)

                return result
            }

            return FetchResult.SUCCESS
        }
    }

    /**
     * Fetch organizations from the server (launching a coroutine).
     * @param context Context to use for the fetch.
     * @param lifecycleOwner LifecycleOwner whose lifecycleScope to fetch in.
     * @param phonebookInvalidated If true, will re-fetch the organizations.
     */
    @JvmOverloads
    fun fetchOrganizations(
        context: Context?,
        lifecycleOwner: LifecycleOwner,
        phonebookInvalidated: Boolean = false
    ) {
        // This form always fetches the regular phonebook. Because the work runs in the owner's
        // lifecycleScope, it is canceled when that owner is destroyed.
        lifecycleOwner.lifecycleScope.launch {
            fetchOrganizations(context, phonebookInvalidated)
        }
    }

    /**
     * Add a listener to listen for organization updates.
     */
    fun addListener(organization: OrganizationLogin, listener: IOrganizationUpdateListener) {
        // The list for an orgId is created on first use. Adding the same listener twice stores two
        // references, so it would be called twice.
        orgUpdateListeners
            .computeIfAbsent(organization.orgId) { mutableListOf() }
            .add(WeakReference(listener))
    }

    /**
     * Listen for ALL organization updates.
     */
    fun listenForOrgUpdates(listener: IOrganizationUpdateListener) {
        mainOrgUpdateListener = WeakReference<IOrganizationUpdateListener?>(listener)
    }

    /**
     * This model passes itself as the update listener when organizations are loaded, so each
     * update reaches the per-organization listeners and then the main listener.
     */
    override fun onOrgUpdated(org: OrganizationLogin) {
        orgUpdateListeners[org.orgId]?.forEach { it?.get()?.onOrgUpdated(org) }
        mainOrgUpdateListener.get()?.onOrgUpdated(org)
    }

    /**
     * The orgId match ignores case, and the first matching organization wins.
     */
    fun getOrganization(orgId: String?): OrganizationLogin? =
        phonebookOrgs.firstOrNull { it.orgId.equals(orgId, ignoreCase = true) }

    fun getMyChartCentralOrganization(orgId: String?): OrganizationLogin? =
        myChartCentralPhonebookOrgs.firstOrNull { it.orgId.equals(orgId, ignoreCase = true) }

    /**
     * Kick off a remote config fetch for the favorited orgs.
     */
    fun fetchConfigurationsForFavoriteOrgs(context: Context?) {
        // Each favorite loads its remote resources for the current language code, with this model
        // as listener, so results come back through onOrgUpdated.
        val locale = LocaleUtil.currentPELocale().language.code
        favoriteOrgs.forEach { it.loadRemoteResources(context, locale, this) }
    }

    private fun setPhonebookOrgs(list: List<OrganizationLogin>) {
        _phonebookOrgs = list
        // Favorites come only from the regular list, so setting the MyChart Central list does not
        // rebuild them.
        rebuildFavoriteOrgs()
    }

    private fun setMyChartCentralPhonebookOrgs(list: List<OrganizationLogin>) {
        _myChartCentralPhonebookOrgs = list
    }

    fun rebuildFavoriteOrgs() {
        // Organizations with a favorite order of -1 are dropped and the rest are sorted ascending.
        // For example, orders 2 and 0 put the order-0 organization first.
        val list = phonebookOrgs
            .filter { OrganizationLoginHelper.getFavoriteOrder(getApplication<Application>().applicationContext, it) != -1 }
            .sortedBy { OrganizationLoginHelper.getFavoriteOrder(getApplication<Application>().applicationContext, it) }
        favoriteOrgs = list
        refApi?.handlePreferredOrganizationsChanged()
    }

    internal fun handlePhonebookResult(
        isMyChartCentral: Boolean,
        response: LoadPhonebookEntriesResponse?,
        continuation: Continuation<FetchResult>
    ) {
        // The setter and getter are picked once here, so the steps below work on the requested
        // phonebook.
        val setEntries = if (isMyChartCentral) {
            { list: List<OrganizationLogin> -> setMyChartCentralPhonebookOrgs(list) }
        } else {
            { list: List<OrganizationLogin> -> setPhonebookOrgs(list) }
        }
        val currentEntries: () -> List<OrganizationLogin> = {
            if (isMyChartCentral) myChartCentralPhonebookOrgs else phonebookOrgs
        }

        // A missing response clears the list and reports FAILURE.
        if (response == null) {
            setEntries(emptyList())
            continuation.resume(FetchResult.FAILURE)
            return
        }

        // The list is cleared first so that the cache check below cannot keep entries from the old
        // source.
        if (response.cacheSourceChanged) {
            setEntries(emptyList()) // Source changed; be sure to refresh
        }
        // A cached response does not replace a list that already has entries.
        if (currentEntries().isNotEmpty() && response.retrievedFromCache) {
            continuation.resume(FetchResult.SUCCESS) // Don't reload cache if we have non-empty entries
            return
        }
        // An empty phonebook counts as FAILURE. If it came from the cache, the stored phonebook
        // cache is cleared as well.
        if (response.phonebookEntries.isEmpty()) {
            if (response.retrievedFromCache) {
                refApi?.clearPhonebookCache()
            }
            setEntries(emptyList())
            continuation.resume(FetchResult.FAILURE)
            return
        }

        val locale = LocaleUtil.currentPELocale().language.code
        // Each entry becomes an organization for the current language code, with this model
        // registered as its update listener.
        val orgs = response.phonebookEntries.map {
            OrganizationLoginLoader.getOrganizationLoginInstance(getApplication(), it, locale, this)
        }

        setEntries(orgs)
        continuation.resume(FetchResult.SUCCESS)
    }

    enum class FetchResult { SUCCESS, FAILURE, CANCELED }
}

package epic.mychart.android.library.externalaccounts.shared.supportclasses

import android.content.Context

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat

import epic.mychart.android.library.customobjects.ServiceResponse
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.HealthDevice
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingsSyncResult
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountActionListener
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountInfoResponse
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountLoadListener
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountResponse
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountService
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountServiceProvider
import epic.mychart.android.library.externalaccounts.shared.interfaces.LinkExternalAccountResponse
import epic.mychart.android.library.externalaccounts.shared.interfaces.LinkOperationCallback
import epic.mychart.android.library.externalaccounts.shared.interfaces.ResponseMapCallback
import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo
import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.ThisDevice

import java.net.SocketTimeoutException
import java.util.Collections
import java.util.HashMap
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * FlowsheetSyncManager orchestrates communications between
 * the client and the Flowsheets web endpoints.
 */
object FlowsheetSyncManager {

    /**
     * Loads the external account info for the given source. If the info is already
     * registered, the listener is notified right away; otherwise callbacks fire
     * as soon as the request is complete or an error occurs.
     *
     *
     * @param linkId The link ID for the external account
     * @param source The source of the external account
     * @param listener The listener to notify status
     */
    @JvmStatic
    fun fetchAccountInfo(
        linkId: String,
        source: FlowsheetReadingExternalSource,
        listener: ExternalAccountLoadListener? = null
    ) {
        // Info already in the registry is not fetched again; the listener is told it loaded
        // without a request.
        if (ExternalAccountRegistry.getInfo(source) != null) {
            listener?.onLoaded()
            return
        }

        val context = ContextProvider.get().getContext(
            WebServer.currentServer,
            ProxyUser.getCurrentUserOrNull(),
            ProxyUser.getActivePatient()
        ) ?: run {
            // No web context means no request can be built, so this is reported as an error with
            // no service response.
            listener?.onError(null)
            return
        }

        ExternalAccountServiceProvider.getInstance().createInfoRequest(
            context,
            ThisDevice.getOrCreateDeviceId(),
            linkId,
            source.string
        ).setCompleteListener { response ->
            handleAccountInfoResponse(listener, source, response)
        }.setErrorListener { e ->
            handleAccountInfoError(listener, e)
        }.run()
    }

    private fun handleAccountInfoResponse(
        listener: ExternalAccountLoadListener?,
        source: FlowsheetReadingExternalSource,
        response: ExternalAccountInfoResponse?
    ) {
        // Status is compared ignoring case; anything other than SUCCESS, or a missing response, is
        // an error.
        if (response == null || !"SUCCESS".equals(response.status, ignoreCase = true)) {
            listener?.onError(null)
            return
        }
        val info = response.info

        if (info != null) {
            // The source is stamped on the info before registering, because the registry looks
            // info up by source.
            info.externalSource = source
            ExternalAccountRegistry.addInfo(info)
            listener?.onLoaded()
        } else listener?.onError(null)
    }

    private fun handleAccountInfoError(
        listener: ExternalAccountLoadListener?,
        e: WebServiceFailedException?
    ) {
        // A null exception gives onError(null), the same signal used for a non-success status.
        listener?.onError(e?.let(::ServiceResponse))
    }

    /**
     * Device link wrapper.
     *
     * @param context The current context
     * @param source The source of the device to the [ExternalAccountService.createLinkRequest] call
     * @param onLinkOperationEvent The listener to notify the completion status
     */
    @JvmStatic
    fun linkDeviceBySource(
        context: Context,
        source: FlowsheetReadingExternalSource,
        onLinkOperationEvent: LinkOperationCallback?
    ) = linkDevice(context, LinkedDevice.create(source), onLinkOperationEvent)


    /**
     * make a service call to the Flowsheets endpoint in order to pair a device with a user account.
     *
     * @param context The current context
     * @param device The device to be paired
     * @param onLinkOperationEvent The callback for a successful or failed link operation
     */
    @JvmStatic
    fun linkDevice(
        context: Context,
        device: LinkedDevice,
        onLinkOperationEvent: LinkOperationCallback?
    ) {
        // With no web context onLinkOperationEvent is told of an error with no service response.
        val web = ContextProvider.get().getContext(
            WebServer.currentServer,
            ProxyUser.getCurrentUserOrNull(),
            ProxyUser.getActivePatient()
        ) ?: run {
            onLinkOperationEvent?.onError(null)
            return
        }

        ExternalAccountServiceProvider.getInstance().createLinkRequest(
            web,
            device
        ).setCompleteListener { response ->
            handleLinkResponse(onLinkOperationEvent, device, context, response)
        }.setErrorListener { e ->
            handleLinkError(onLinkOperationEvent, e)
        }.run()
    }

    private fun handleLinkResponse(
        onLinkOperationEvent: LinkOperationCallback?,
        device: LinkedDevice,
        context: Context,
        response: LinkExternalAccountResponse?
    ) {
        val status = response?.status

        if (response == null || !"SUCCESS".equals(status, ignoreCase = true)) {
            onLinkOperationEvent?.onError(null)
            return
        }

        // The link counts as successful only when the unwrapped link ID is non-null, even if the
        // status is SUCCESS.
        val linkId = StringUtils.unwrap(response.linkId)

        if (linkId != null) {
            ExternalAccountRegistry.addDevice(device)

            // Only health devices get the server's encrypted ID and are written to linked
            // organization storage; other device types are only registered.
            if (device is HealthDevice) {
                device.encryptedId = response.encryptedDeviceId
                LinkedOrganizationStorage.onDeviceLinked(
                    device,
                    linkId
                )
            }

            // Web views are reloaded before the callback so the pages already show the new link
            // when the caller reacts.
            WebViewUtil.reloadWebViews(context)
            onLinkOperationEvent?.onSucceeded(linkId)
        } else onLinkOperationEvent?.onError(null)
    }

    private fun handleLinkError(
        onLinkOperationEvent: LinkOperationCallback?,
        e: WebServiceFailedException?
    ) {
        onLinkOperationEvent?.onError(e?.let(::ServiceResponse))
    }

    /**
     * Unlinks this device for the given source, in case the caller does not have
     * reference to a specific [LinkedDevice] object.
     *
     * @param context active context
     * @param source the source of the device
     * @param onUnlinkOperationEvent handle network response
     */
    @JvmStatic
    fun unlinkAccountBySource(
        context: Context?,
        source: FlowsheetReadingExternalSource,
        onUnlinkOperationEvent: ExternalAccountActionListener?
    ) =
        unlinkDeviceById(context, ThisDevice.getOrCreateDeviceId(), false, source, onUnlinkOperationEvent)

    /**
     * Make an unlink service call in order to remove
     * / disconnect a specific health device from the currently active patient user.
     *
     * @param context active context
     * @param device device to unpair from the active patient user
     * @param onUnlinkOperationEvent handle network response
     */
    @JvmStatic
    fun unlinkDevice(
        context: Context?,
        device: LinkedDevice,
        onUnlinkOperationEvent: ExternalAccountActionListener?
    ) = unlinkDeviceById(context, device.id, false, device.getSource(), onUnlinkOperationEvent)


    /**
     * Disconnect the device with the given ID from the currently active patient user.
     *
     * @param context The current context
     * @param deviceId The ID of the device to unlink
     * @param checkCurrentPatient Passed on when looking up the device in the stored link map
     * @param source The source of the device
     * @param onUnlinkOperationEvent Handle response from server
     */
    @JvmStatic
    fun unlinkDeviceById(
        context: Context?,
        deviceId: String,
        checkCurrentPatient: Boolean,
        source: FlowsheetReadingExternalSource,
        onUnlinkOperationEvent: ExternalAccountActionListener? = null
    ) {
        // With no web context the listener is told of an error, as fetchAccountInfo does.
        val web = ContextProvider.get().getContext(
            WebServer.currentServer,
            ProxyUser.getCurrentUserOrNull(),
            ProxyUser.getActivePatient()
        ) ?: run {
            onUnlinkOperationEvent?.onError(null)
            return
        }

        ExternalAccountServiceProvider.getInstance().createUnlinkRequest(
            web, deviceId, source.string
        ).setCompleteListener { response ->
            handleUnlinkResponse(onUnlinkOperationEvent, deviceId, source, checkCurrentPatient, context, response)
        }.setErrorListener { e ->
            handleUnlinkError(onUnlinkOperationEvent, e)
        }.run()
    }

    private fun handleUnlinkResponse(
        onUnlinkOperationEvent: ExternalAccountActionListener?,
        deviceId: String,
        source: FlowsheetReadingExternalSource,
        checkCurrentPatient: Boolean,
        context: Context?,
        response: ExternalAccountResponse?
    ) {
        val status = response?.status

        if (response == null || !"SUCCESS".equals(status, ignoreCase = true)) {
            onUnlinkOperationEvent?.onError(null)
            return
        }

        // Unlinking this device clears its registered source and the stored link map
        if (deviceId == ThisDevice.getOrCreateDeviceId()) {
            ExternalAccountRegistry.clearSource(source)
            LinkedOrganizationStorage.unlinkMap()
        } else {
            // In case the user is unlinking another device
            val linkMap = LinkedOrganizationStorage.getMapForCurrentOrgAndPatient()
            // linkMap is null when nothing is stored for the current organization and patient,
            // which also leads to the placeholder.
            var deviceToUnlink = linkMap?.findDevice(deviceId, checkCurrentPatient)

            // Fall back to a placeholder device when the local storage has no match
            if (deviceToUnlink == null) {
                deviceToUnlink = LinkedDevice(
                    deviceId,
                    "",
                    source
                )
            }

            ExternalAccountRegistry.removeDevice(deviceToUnlink)

            LinkedOrganizationStorage.onDeviceUnlinked(deviceToUnlink)
        }

        // The context is optional here, so web views reload only when one was given; the listener
        // is told of success either way.
        context?.let(WebViewUtil::reloadWebViews)
        onUnlinkOperationEvent?.onSucceeded()
    }

    private fun handleUnlinkError(
        onUnlinkOperationEvent: ExternalAccountActionListener?,
        e: WebServiceFailedException?
    ) {
        onUnlinkOperationEvent?.onError(e?.let(::ServiceResponse))
    }

    /**
     * Uploads the readings to the flowsheets endpoint, one request per flowsheet entry
     * of the map, without a device ID.
     *
     * @param serverUrl URL for the server
     * @param linkId ID of the external account link
     * @param readingsMap The readings to be uploaded
     * @param isManualSync True if the request is from a manual sync
     * @param source The source that manages the device
     * @param listener Notified with the results once all requests have finished
     */
    @JvmStatic
    fun uploadReadings(
        serverUrl: String,
        linkId: String,
        readingsMap: Map<Int, List<*>?>,
        isManualSync: Boolean,
        source: FlowsheetReadingExternalSource,
        listener: ResponseMapCallback
    ) {
        // Passing a null device ID leaves the DeviceID parameter out of every request.
        uploadReadingsBatch(serverUrl, linkId, readingsMap, null, isManualSync, source, listener)
    }

    /**
     * Uploads the readings to the flowsheets endpoint, one request per non-empty
     * flowsheet entry of the map.
     *
     * @param serverUrl URL for the server
     * @param linkId ID of the external account link
     * @param readingsMap The readings to be uploaded
     * @param deviceId The ID of the device to be uploaded for
     * @param isManualSync True if the request is from a manual sync
     * @param source The source that manages the device
     * @param listener Notified with the results once all requests have finished
     */
    fun uploadReadingsBatch(
        serverUrl: String,
        linkId: String,
        readingsMap: Map<Int, List<*>?>,
        deviceId: String?,
        isManualSync: Boolean,
        source: FlowsheetReadingExternalSource,
        listener: ResponseMapCallback
    ) {
        // The counter counts only entries that send a request; when there are none the listener is
        // told right away with no results.
        val pending = readingsMap.values.count { !it.isNullOrEmpty() }
        if (pending == 0) {
            listener.onResponse(HashMap<Int, FlowsheetReadingsSyncResult>())
            return
        }
        pendingBatchCount[listener] = AtomicInteger(pending)
        syncResults[listener] = Collections.synchronizedMap(HashMap())

        for (batchId in readingsMap.keys) {
            val payload: List<*>? = readingsMap[batchId]

            // Null or empty lists send nothing and were not counted as pending.
            if (payload == null || payload.isEmpty()) continue

            sendReadingsBatch(
                serverUrl,
                linkId,
                batchId,
                payload,
                deviceId,
                isManualSync,
                source,
                listener
            )
        }
    }

    private fun sendReadingsBatch(
        serverUrl: String,
        linkId: String,
        batchId: Int,
        payload: List<*>,
        deviceId: String?,
        isManualSync: Boolean,
        source: FlowsheetReadingExternalSource,
        onResponseCallback: ResponseMapCallback
    ) {
        val service = WebService<ExternalAccountResponse?>(false).apply {
            // The path is appended directly, so serverUrl must already end in whatever separator
            // the server expects.
            setUrl("${serverUrl}_2014/Flowsheets/AddExternalReadings")
            setUserAgent(UserAgentProvider.getInstance().userAgentString)
            addParameter("ExternalLinkID", linkId)
            addParameter("Readings", payload)
            addParameter("DevicePlatform", source.string)
            addParameter("IsManualSync", isManualSync)
            deviceId?.let{ addParameter("DeviceID", it) }
            setUserAgent(UserAgentProvider.getInstance().userAgentString)
            setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
            setResponseProcessor(WebProcessorProvider.getResponseProcessor(
                ResponseFormat.JSON,
                ExternalAccountResponse::class.java
            ))
            // The cast assumes the application component API is registered; if the lookup returns
            // null, building the request throws.
            addHeader(
                "X-Epic-Locale",
                (ComponentAPIProvider.getComponentAPIProvider().get(
                    ComponentAPIKey.Application,
                    IApplicationComponentAPI::class.java
                ) as IApplicationComponentAPI).commandLocale.commandCode
            )
            // The header always carries this install's ID, while the DeviceID parameter carries
            // the ID of the device the readings belong to.
            addHeader("X-Epic-DeviceID", ThisDevice.getOrCreateDeviceId())
        }

        service.setCompleteListener(OnWebServiceCompleteListener<ExternalAccountResponse?> { response ->
            handleReadingsResponse(
                batchId, onResponseCallback, response
            )
        }).setErrorListener { e ->
            handleReadingsError(
                batchId, onResponseCallback, e
            )
        }.run()
    }

    private fun handleReadingsResponse(batchId: Int, onResponseCallback: ResponseMapCallback, response: ExternalAccountResponse?) {
        // Any non blank status is passed to toSyncResult, so the status text decides the result; a
        // null response or blank status counts as FAILURE.
        if (response != null && !StringUtils.isNullOrWhiteSpace(response.status)) {
            val result: FlowsheetReadingsSyncResult = FlowsheetReadingsSyncResult.toSyncResult(response.status)
            // Keyed by flowsheet ID, so each batch's result lands under the same key it was sent
            // with.
            syncResults[onResponseCallback]?.set(batchId, result)
            notifyIfBatchComplete(onResponseCallback)
            return
        }

        syncResults[onResponseCallback]?.set(batchId, FlowsheetReadingsSyncResult.FAILURE)
        notifyIfBatchComplete(onResponseCallback)
    }

    private fun handleReadingsError(
        batchId: Int,
        onResponseCallback: ResponseMapCallback,
        e: WebServiceFailedException?
    ) {
        apply {
            val exceptionType = e?.type
            var exceptionMessage: FlowsheetReadingsSyncResult =
                when (exceptionType) {
                    WebServiceExceptionType.WebClientConnectionError  -> FlowsheetReadingsSyncResult.NETWORK_ERROR
                    WebServiceExceptionType.WebServerError            -> FlowsheetReadingsSyncResult.SERVER_ERROR
                    WebServiceExceptionType.WebUnknownError           -> FlowsheetReadingsSyncResult.UNKNOWN_ERROR
                    WebServiceExceptionType.NoNetworkConnectionError  -> FlowsheetReadingsSyncResult.NO_NETWORK
                    else                                              -> FlowsheetReadingsSyncResult.FAILURE
                }

            // A timeout overrides whatever the exception type mapped to, so a timed out connection
            // error reports TIMEOUT, not NETWORK_ERROR.
            if ((e?.sourceException) is SocketTimeoutException) {
                exceptionMessage = FlowsheetReadingsSyncResult.TIMEOUT
            }

            syncResults[onResponseCallback]?.set(batchId, exceptionMessage)
            notifyIfBatchComplete(
                onResponseCallback
            )
        }
    }

    /**
     * Each upload's results, kept under its listener, so two uploads running at once keep their
     * results and counts apart.
     */
    private val syncResults: MutableMap<ResponseMapCallback, MutableMap<Int, FlowsheetReadingsSyncResult>> =
        Collections.synchronizedMap(IdentityHashMap())

    /**
     * Each upload's count, set by uploadReadingsBatch and decremented from the response and error
     * handlers, so it must be atomic across callback threads.
     */
    private val pendingBatchCount: MutableMap<ResponseMapCallback, AtomicInteger> =
        Collections.synchronizedMap(IdentityHashMap())

    /**
     * Called once per finished request; only the call that brings its upload's counter to zero
     * reports, so results from all batches arrive in one map.
     */
    private fun notifyIfBatchComplete(onResponseCallback: ResponseMapCallback) {
        val decremented = pendingBatchCount[onResponseCallback]?.decrementAndGet() ?: return

        if (decremented > 0) return

        // The upload's own map is handed to its listener and no longer kept here.
        pendingBatchCount.remove(onResponseCallback)
        onResponseCallback.onResponse(syncResults.remove(onResponseCallback))
    }
}

package com.brivitra.patientengagement.authentication.passkey

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import com.brivitra.patientengagement.core.component.util.applicationApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Bridge for handling WebAuthn requests from JavaScript.
 *
 * @param _webView The WebView being used to run JavaScript
 * @param _activity The activity being used to run JavaScript
 * @param _coroutineScope The scope in which passkey requests are launched
 */
@SuppressLint("JavascriptInterface")
class PasskeyWebBridge(
    _webView: WebView,
    _activity: Activity,
    _coroutineScope: CoroutineScope,
) {
    private val webView: WebView = _webView
    private val activity: Activity = _activity
    private val scope: CoroutineScope = _coroutineScope

    private var requestInProgress = false

    init {
        webView.addJavascriptInterface(this, WEBVIEW_PASSKEY_CALL)
    }

    private val credentialProvider = PasskeyCredentialHandler(_activity)

    /**
     * Injects JavaScript into the WebView to override WebAuthn APIs to route them to Android
     * helpers
     */
    fun injectOverrideScript() {
        runCatching {
                activity.applicationContext.assets
                    .open("js/OverrideBrowserPasskeyApis.js")
                    .bufferedReader()
                    .use { it.readText() }
            }
            .onSuccess { overrideJS -> this.webView.evaluateJavascript(overrideJS, null) }
            .onFailure {
                Log.e(PASSKEY_WEB_LISTENER, "Encountered unexpected error injecting javascript", it)
            }
    }

    /**
     * Sends a reply back to the web content via the reply channel in the form of a JSON string.
     * This is how we pass JSON back to JavaScript promises.
     *
     * @param jsonString The JSON string to send back to the web content
     */
    private fun sendReply(jsonString: String) {
        runCatching {
                activity.applicationContext.assets
                    .open("js/ReplyToPasskeyRequest.js")
                    .bufferedReader()
                    .use { it.readText() }
            }
            .onSuccess { replyJS ->
                this.webView.evaluateJavascript(
                    replyJS.replace("jsonString", jsonString.replace("'", "\\'")),
                    null,
                )
            }
            .onFailure {
                Log.e(PASSKEY_WEB_LISTENER, "Encountered unexpected error injecting javascript", it)
            }
    }

    /**
     * Sends an error message back to the web content via the reply channel. This will be sent in
     * whatever type of error occurred.
     *
     * @param errorMessage The error message to send back to the web content
     */
    private fun sendError(errorMessage: String, type: String) {
        Log.i(PASSKEY_WEB_LISTENER, "Sending error message back to the page via replyChannel $errorMessage")
        val errorObject = JSONArray(listOf("error", errorMessage, type)).toString()
        sendReply(errorObject)
    }

    private fun sendErrorAndReset(errorMessage: String, type: String) {
        requestInProgress = false
        sendError(errorMessage, type)
    }

    /**
     * Handles WebAuthn requests
     *
     * @param request The WebAuthn request string
     * @param pageUri The Uri of the web page making the request
     */
    private fun handleRequest(request: String, pageUri: Uri) {
        val jsonObject = JSONObject(request)
        val requestType = jsonObject.getString("type")
        val requestData = jsonObject.getString("request")

        if (requestInProgress) {
            sendError("request already in progress", requestType)
            return
        }

        // Check to see if the URL for this app is a secured URL whose host is the relying party's
        // id (rp.id of a create request, rpId of a get request) or a subdomain of it
        val rpId = runCatching { JSONObject(requestData).run { optJSONObject("rp")?.optString("id") ?: optString("rpId") } }.getOrNull()
        val host = pageUri.host
        if (pageUri.scheme?.lowercase() != "https" || rpId.isNullOrEmpty() || host == null ||
            !(host.equals(rpId, ignoreCase = true) || host.endsWith(".$rpId", ignoreCase = true))) {
            sendError("WebAuthn not permitted for current URL", requestType)
            return
        }
        requestInProgress = true

        when (requestType) {
            "create" -> {
                scope.launch { createPasskey(requestData) }
            }
            "get" -> {
                scope.launch { getPasskey(requestData) }
            }
            else -> sendErrorAndReset("Incorrect request JSON.", requestType)
        }
    }

    /**
     * Handles WebAuthn create passkey requests
     *
     * @param request The WebAuthn request string
     */
    private suspend fun createPasskey(request: String) {
        try {
            val response = credentialProvider.createPasskey(request)

            val jsonResponse =
                JSONArray(
                    listOf("success", JSONObject(response.registrationResponseJson), "create"),
                )
            requestInProgress = false
            sendReply(jsonResponse.toString())
        } catch (e: CreateCredentialException) {
            sendErrorAndReset("Error: ${e.errorMessage} w type: ${e.type} w obj: $e", "create")
        } catch (e: Throwable) {
            sendErrorAndReset("Error: ${e.message}", "create")
        }
    }

    /**
     * Handles WebAuthn get passkey requests
     *
     * @param request The WebAuthn request string
     */
    private suspend fun getPasskey(request: String) {
        try {
            val getCredentialResponse = credentialProvider.getPasskey(request)

            val publicKeyCredential = getCredentialResponse.credential as PublicKeyCredential

            val jsonResponse =
                JSONArray(
                    listOf("success", JSONObject(publicKeyCredential.authenticationResponseJson), "get"),
                )
            requestInProgress = false
            sendReply(jsonResponse.toString())
        } catch (e: GetCredentialException) {
            sendErrorAndReset("Error: ${e.errorMessage} w type: ${e.type} w obj: $e", "get")
        } catch (e: Throwable) {
            sendErrorAndReset("Error: ${e.message}", "get")
        }
    }

    /**
     * Processes WebAuthn requests using the URL of the page currently loaded in the WebView
     *
     * @param request The WebAuthn request string
     */
    private fun processRequestWithPageUrl(request: String) {
        val pageUrl = this.webView.url
        val pageUri = pageUrl?.let { Uri.parse(it) } ?: Uri.EMPTY
        handleRequest(request, pageUri)
    }

    /**
     * JavaScript interface method to handle WebAuthn requests from web content
     *
     * @param request The WebAuthn request string
     */
    @JavascriptInterface
    fun onPasskeyRequest(request: String?) {
        val isAllowedApp = applicationApi?.let { !it.isSelfSubmittedApp }

        if (isAllowedApp != true) {
            activity.runOnUiThread { sendError("Passkeys not allowed.", "") }
            return
        }

        if (request == null) {
            activity.runOnUiThread { sendError("No request options passed.", "") }
            return
        }

        activity.runOnUiThread { processRequestWithPageUrl(request) }
    }

    companion object {
        private const val PASSKEY_WEB_LISTENER = "PasskeyWebListener"
        private const val WEBVIEW_PASSKEY_CALL = "AndroidPasskeyWebListener"
    }
}

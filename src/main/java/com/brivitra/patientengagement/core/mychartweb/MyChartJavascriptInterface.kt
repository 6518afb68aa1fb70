/*
 * Adds suspend extension functions to MyChartJavascriptInterface. Each one passes a same-named
 * function reference on its receiver to WebViewGlobals.getValueFromWebFunctionCallbackAsync and
 * returns the resulting Deferred<Boolean?> for the caller to await.
 */
package com.brivitra.patientengagement.core.mychartweb

import com.brivitra.patientengagement.core.webview.WebViewGlobals
import kotlinx.coroutines.Deferred

/**
 * Awaiting the Deferred gives the web page's answer, and the Boolean? type means callers must
 * handle null as well as true and false.
 */
public suspend fun MyChartJavascriptInterface.checkIfCancelExists(): Deferred<Boolean?> {
    return WebViewGlobals.getValueFromWebFunctionCallbackAsync(this::checkIfCancelExists)
}

public suspend fun MyChartJavascriptInterface.checkIfLegacyMobileBackImplemented(): Deferred<Boolean?> {
    return WebViewGlobals.getValueFromWebFunctionCallbackAsync(this::checkIfLegacyMobileBackImplemented)
}

public suspend fun MyChartJavascriptInterface.checkIfMobileBackImplemented(): Deferred<Boolean?> {
    return WebViewGlobals.getValueFromWebFunctionCallbackAsync(this::checkIfMobileBackImplemented)
}

public suspend fun MyChartJavascriptInterface.checkIfPopupExists(): Deferred<Boolean?> {
    return WebViewGlobals.getValueFromWebFunctionCallbackAsync(this::checkIfPopupExists)
}

public suspend fun MyChartJavascriptInterface.checkIfPreviousStepExists(): Deferred<Boolean?> {
    return WebViewGlobals.getValueFromWebFunctionCallbackAsync(this::checkIfPreviousStepExists)
}

/*
 * Turns callback-style web view calls into coroutines: the caller's function receives a
 * ValueCallback, and the helpers resume with whatever value it delivers; another helper shows a
 * long crash toast.
 */
package com.brivitra.patientengagement.core.webview

import android.webkit.ValueCallback
import android.content.Context
import android.widget.Toast
import com.brivitra.patientengagement.core.R
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Helpers shared by the app's web views.
 */
object WebViewGlobals {
    @JvmStatic
    suspend fun <T> getValueFromWebFunctionCallback(function: (ValueCallback<T>) -> Unit): T {
        // Suspends until function invokes the callback; if it never does, the caller stays
        // suspended, and a second invocation throws because a continuation resumes only once.
        return suspendCoroutine { continuation ->
            function.invoke(ValueCallback<T> {
                continuation.resume(it);
            })
            //continuation is resumed when your callback is called.
        }
    }

    @JvmStatic
    suspend fun <T> getValueFromWebFunctionCallbackAsync(function: (ValueCallback<T>) -> Unit): Deferred<T> = coroutineScope  {
        // coroutineScope waits for its async child, so the returned Deferred is already complete.
        async { getValueFromWebFunctionCallback(function) }
    }

    @JvmStatic
    fun showWebViewCrashedToast(context: Context) {
        Toast.makeText(context, R.string.wp_web_view_generic_crash_message, Toast.LENGTH_LONG).show();
    }
}

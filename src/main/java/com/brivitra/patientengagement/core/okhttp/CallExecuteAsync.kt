/*
 * Turns OkHttp's callback-based enqueue into a suspending call that resumes with the Response, or
 * throws the IOException passed to onFailure.
 */
@file:JvmName("Call_executeAsyncKt")

package com.brivitra.patientengagement.core.okhttp

import java.io.IOException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.internal.closeQuietly
import kotlin.coroutines.resumeWithException

public suspend fun Call.executeAsync(): Response {
   return suspendCancellableCoroutine<Response> { continuation ->
      enqueue(object : Callback {
         override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
         }

         override fun onResponse(call: Call, response: Response) {
            // If the coroutine was already cancelled when the response arrives, this handler
            // closes the response so its body is not leaked.
            continuation.resume(response) {
               response.closeQuietly()
            }
         }
      })
   }
}

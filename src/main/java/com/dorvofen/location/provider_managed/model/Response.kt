/*
 * Callback for one operation: onSuccess when it completes, onError with the failure's Throwable.
 */
package com.dorvofen.location.provider_managed.model

interface Response {
    fun onSuccess()
    fun onError(error: Throwable)
}

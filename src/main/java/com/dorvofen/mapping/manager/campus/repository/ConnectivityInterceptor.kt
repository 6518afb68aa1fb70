/*
 * OkHttp interceptor that, when the device has no active cellular, Wi-Fi or Ethernet network,
 * rewrites the request with FORCE_CACHE. OkHttp then answers only from its cache, or with a 504
 * when nothing usable is cached. Requests made while online pass through unchanged.
 */
package com.dorvofen.mapping.manager.campus.repository

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

class ConnectivityInterceptor(context: Context) : Interceptor {
    @JvmField
    val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (!isConnected()) {
            request = request.newBuilder()
                .cacheControl(CacheControl.FORCE_CACHE)
                .build()
        }
        return chain.proceed(request)
    }

    private fun isConnected(): Boolean {
        // No active network, or no capabilities for it, counts as offline.
        val capabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
        return listOf(
            NetworkCapabilities.TRANSPORT_CELLULAR,
            NetworkCapabilities.TRANSPORT_WIFI,
            NetworkCapabilities.TRANSPORT_ETHERNET
        ).any { capabilities.hasTransport(it) }
    }
}

package edu.alrizo.alrizo.utility.retrofit

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Marks every request as sending and accepting JSON; headers the call sets itself, such as
 * Authorization, pass through.
 */
class JsonHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Content-Type", "application/json")
            .header("Accept", "application/json")
            .build()
        return chain.proceed(request)
    }
}

package mayo.mobile.cyclone

import mayo.mobile.cyclone.http.Request

/**
 * One request of a service method, run synchronously by [execute] on the caller's thread; any
 * status reaches the caller in the returned response's code.
 */
interface Call<T> {
    fun execute(): CycloneResponse<T>

    fun cancel()

    fun request(): Request
}

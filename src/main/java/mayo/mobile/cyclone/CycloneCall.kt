/*
 * Runs one HTTP exchange for a service method: the request is built lazily from the arguments and
 * cached, each execute asks the call factory for a fresh raw call, runs it synchronously and
 * converts the body. A lock on the instance guards the request and raw call, while the volatile
 * flag lets cancel reach a call running on another thread.
 */
package mayo.mobile.cyclone

import mayo.mobile.cyclone.http.Request
import mayo.mobile.cyclone.http.Response
import mayo.mobile.cyclone.http.ResponseBody

internal class CycloneCall<T>(
    private val requestFactory: RequestFactory,
    private val args: Array<Any>,
    private val callFactory: mayo.mobile.cyclone.http.Call.Factory,
    private val responseConverter: Converter<ResponseBody, T>
) : Call<T> {

    /**
     * Holds the raw call made by the latest execute; written and read only under the instance
     * lock.
     */
    private var rawCall: mayo.mobile.cyclone.http.Call? = null
    /**
     * Volatile so a cancel from another thread is seen by execute without taking the lock.
     */
    @Volatile
    private var canceled = false
    private var request: Request? = null
    override fun cancel() {
        // Setting the flag before reading rawCall means a call stored just too late for this read
        // still gets cancelled by execute's own flag check.
        canceled = true
        synchronized(this) { rawCall }?.cancel()
    }

    override fun execute(): CycloneResponse<T> {
        // The timing branch takes the start time and logger settings up front, so the logged
        // duration covers request building, the network call and conversion.
        return if (CycloneLogger.isLoggingTime) {
            val startTime = System.nanoTime()
            val executionTimeUnit = CycloneLogger.executionTimeUnit
            val level = CycloneLogger.level
            var call: mayo.mobile.cyclone.http.Call?

            synchronized(this) {
                // Built once and reused, so executing again sends the same request through a new
                // raw call.
                if (request == null)
                    request = requestFactory.create(args)
                request?.let {
                    CycloneLogger.logRequest(it)
                }
                call = callFactory.newCall(request ?: throw NullPointerException())
                rawCall = call
            }
            if (call != null) {
                // canceled is read outside the lock; a cancel arriving after this check cancels
                // rawCall itself.
                if (canceled) call!!.cancel()
                return toCycloneResponse(call!!.execute()).also {
                    CycloneLogger.logResponse(it)
                    if (it != null) {
                        val elapsedTime = System.nanoTime() - startTime
                        CycloneLogger.logElapsedTime(elapsedTime, executionTimeUnit, level)
                        return it
                    }

                }
            } else {
                throw CycloneException("Call.Factory returned null.")
            }
        } else {
            var call: mayo.mobile.cyclone.http.Call?
            synchronized(this) {
                if (request == null)
                    request = requestFactory.create(args)
                request?.let {
                    CycloneLogger.logRequest(it)
                }
                call = callFactory.newCall(request ?: throw NullPointerException())
                rawCall = call
            }

            return if (call != null) {
                if (canceled) call!!.cancel()
                return toCycloneResponse(call!!.execute()).also {
                    CycloneLogger.logResponse(it)
                    if (it != null) {
                        return it
                    }

                }
            } else {
                throw CycloneException("Call.Factory returned null.")
            }
        }
    }

    /**
     * Shares the cached request with execute under the same lock, and logs it on every call.
     */
    override fun request(): Request {
        synchronized(this) {
            if (request == null)
                request = requestFactory.create(args)
            if (request != null) {
                CycloneLogger.logRequest(request!!)
            }
            return request ?: throw NullPointerException()
        }
    }


    private fun createRawCall() {
        callFactory.newCall(requestFactory.create(args))
    }


    private fun toCycloneResponse(response: Response): CycloneResponse<T> {
        val body = response.body
        // Both branches run the body through responseConverter, so with status 404 the converted
        // body reaches the caller along with code 404.
        return when (response.code) {
            200 -> {
                val convertedBody = responseConverter.convert(body)
                CycloneResponse(convertedBody, response.code)
            }
            else -> {
                val convertedErrorBody = responseConverter.convert(body)
                CycloneResponse(convertedErrorBody, response.code)
            }
        }
    }

}

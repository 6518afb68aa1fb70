/*
 * Holds an HTTP request's url, method, content type, body and headers, read from a Builder when
 * the Request is made. The Builder checks the method and body against each other in
 * setMethodAndBody and refuses to build without a url.
 */
package mayo.mobile.cyclone.http

import mayo.mobile.cyclone.CycloneException
import mayo.mobile.cyclone.enums.HttpMethodType

/**
 * Class describing an HTTP Cyclone Request
 */
class Request constructor(
    val builder: Builder
) {

    /**
     * These values are copied at construction, so later Builder changes to url, method, type or
     * body do not reach this Request; headers is the same map object, so entries put into it later
     * do show here.
     */
    var url: CycloneUrl? = builder.url
    var methodType: HttpMethodType = builder.methodType
    var contentType: MediaType? = builder.contentType
    var body: RequestBody? = builder.body
    var headers = builder.headers

    class Builder(
        var url: CycloneUrl?,
        var methodType: HttpMethodType,
        var contentType: MediaType?,
        var body: RequestBody? = null,
        var headers: MutableMap<String,String>? = mutableMapOf()
    ) {

        /**
         * HttpMethodType decides whether a body is required or permitted; a failed check throws
         * CycloneException before methodType or body is changed.
         */
        fun setMethodAndBody(methodType: HttpMethodType, body: RequestBody? = null) {
            if (body == null) {
                if (methodType.isBodyRequired) {
                    throw CycloneException(
                        "HTTP Method Type ${methodType.value} must have a request body."
                    )
                }
            } else {
                if (!methodType.isBodyPermitted) {
                    throw CycloneException(
                        "HTTP Method Type ${methodType.value} cannot have a request body."
                    )
                }
            }
            this.methodType = methodType
            this.body = body
        }

        fun addHeader(key: String, value: String) {
            // Does nothing when headers has been set to null.
            headers?.put(key, value)
        }

        /**
         * CycloneException is thrown when no url is set; no other field is checked here.
         */
        fun build(): Request {
            if (url == null) {
                throw CycloneException("url == null")
            }
            return Request(this)
        }

        @JvmName(name = "get")
        fun get(): Builder {
            setMethodAndBody(HttpMethodType.GET)
            return this
        }

        @JvmName(name = "post")
        fun post(body: RequestBody?): Builder {
            setMethodAndBody(HttpMethodType.POST, body)
            return this
        }
    }
}

package mayo.mobile.cyclone

import mayo.mobile.cyclone.http.MultipartBody
import mayo.mobile.cyclone.http.RequestBody

/**
 * Applies one service method argument to the request being built; a null argument is left out,
 * except for @Path and @Body, which need a value.
 */
abstract class ParameterHandler<T> {
    abstract fun apply(builder: RequestBuilder, value: T?)

    /**
     * Applies this handler to each element of an Iterable argument.
     */
    fun iterable(): ParameterHandler<Iterable<T>> = object : ParameterHandler<Iterable<T>>() {
        override fun apply(builder: RequestBuilder, value: Iterable<T>?) {
            value?.forEach { this@ParameterHandler.apply(builder, it) }
        }
    }

    /**
     * Applies this handler to each element of an array argument, primitive arrays included.
     */
    @Suppress("UNCHECKED_CAST")
    fun array(): ParameterHandler<Any> = object : ParameterHandler<Any>() {
        override fun apply(builder: RequestBuilder, value: Any?) {
            if (value == null) return
            for (i in 0 until java.lang.reflect.Array.getLength(value)) {
                this@ParameterHandler.apply(builder, java.lang.reflect.Array.get(value, i) as T?)
            }
        }
    }

    class RelativeUrl : ParameterHandler<Any>() {
        override fun apply(builder: RequestBuilder, value: Any?) {
            builder.setRelativeUrl(value?.toString() ?: throw CycloneException("@Url parameter is null."))
        }
    }

    /**
     * Sends the access token as a bearer token; without a token the request goes out without an
     * Authorization header.
     */
    class OauthAuthorizationCredential : ParameterHandler<Any>() {
        override fun apply(builder: RequestBuilder, value: Any?) {
            val token = value?.toString()
            if (!token.isNullOrEmpty()) {
                builder.addHeader("Authorization", "Bearer $token")
            }
        }
    }

    class Path<T>(
        private val name: String,
        private val valueConverter: Converter<T, String>,
        private val encoded: Boolean
    ) : ParameterHandler<T>() {
        override fun apply(builder: RequestBuilder, value: T?) {
            if (value == null) {
                throw CycloneException("Path parameter \"$name\" value must not be null.")
            }
            builder.addPathParam(name, valueConverter.convert(value) ?: "", encoded)
        }
    }

    class Query<T>(
        private val name: String,
        private val valueConverter: Converter<T, String>,
        private val encoded: Boolean
    ) : ParameterHandler<T>() {
        override fun apply(builder: RequestBuilder, value: T?) {
            if (value == null) return
            builder.addQueryParam(name, valueConverter.convert(value) ?: return, encoded)
        }
    }

    class Field<T>(
        private val name: String,
        private val valueConverter: Converter<T, String>,
        private val encoded: Boolean
    ) : ParameterHandler<T>() {
        override fun apply(builder: RequestBuilder, value: T?) {
            if (value == null) return
            builder.addFormField(name, valueConverter.convert(value) ?: return, encoded)
        }
    }

    class Body<T>(private val converter: Converter<T, RequestBody>) : ParameterHandler<T>() {
        override fun apply(builder: RequestBuilder, value: T?) {
            if (value == null) {
                throw CycloneException("Body parameter value must not be null.")
            }
            builder.setBody(converter.convert(value) ?: throw CycloneException("Unable to convert $value to RequestBody"))
        }
    }

    /**
     * A named part: the argument converted to a body under the part's own headers.
     */
    class Part<T>(
        private val headers: Map<String, String>,
        private val converter: Converter<T, RequestBody>
    ) : ParameterHandler<T>() {
        override fun apply(builder: RequestBuilder, value: T?) {
            if (value == null) return
            val body = converter.convert(value) ?: throw CycloneException("Unable to convert $value to RequestBody")
            builder.addPart(MultipartBody.Part.create(headers, body))
        }
    }

    /**
     * An unnamed part: the argument is a MultipartBody.Part with its own headers.
     */
    class RawPart private constructor() : ParameterHandler<MultipartBody.Part>() {
        override fun apply(builder: RequestBuilder, value: MultipartBody.Part?) {
            if (value != null) {
                builder.addPart(value)
            }
        }

        companion object {
            @JvmField
            val INSTANCE = RawPart()
        }
    }
}

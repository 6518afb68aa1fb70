/*
 * Provides the built-in converters. No request body is ever converted, Unit responses get a
 * converter that closes the body and yields nothing, and every other response type gets null.
 */
package mayo.mobile.cyclone

import java.lang.reflect.Type

import mayo.mobile.cyclone.http.ResponseBody

class DefaultConverters : Converter.Factory() {
    override fun <T> requestBodyConverter(
        type: Type, parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        cyclone: Cyclone
    ): Converter<T, *>? {
        return null
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        cyclone: Cyclone
    ): Converter<mayo.mobile.cyclone.http.ResponseBody, T>? {
        return when (type) {
            // The match uses Type equality, so only Unit::class.java hits this branch, and the
            // unchecked cast holds because T is Unit there.
            Unit::class.java -> UnitResponseBodyConverter.INSTANCE as Converter<ResponseBody, T>
            else -> null
        }
    }

    class ToStringConverter : Converter<Any, String> {
        override fun convert(obj: Any?): String? {
            // Because toString is called on a nullable value, a null input yields the text "null"
            // rather than null.
            return obj.toString()
        }

        companion object {
            val INSTANCE = ToStringConverter()
        }
    }

    class UnitResponseBodyConverter : Converter<ResponseBody, Unit> {
        override fun convert(body: mayo.mobile.cyclone.http.ResponseBody?) {
            // The content is never read, so closing here releases the body.
            body?.close()
        }

        companion object {
            val INSTANCE = UnitResponseBodyConverter()
        }
    }
}

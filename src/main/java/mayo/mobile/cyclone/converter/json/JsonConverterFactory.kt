/*
 * Chooses JSON converters by type. A request type assignable to JsonRequest gets a
 * JsonRequestBodyConverter, a response type assignable to JsonResponse gets a
 * JsonResponseBodyConverter built from that type, and any other type gets null. The factory holds
 * no state.
 */
package mayo.mobile.cyclone.converter.json

import java.lang.reflect.Type

import mayo.mobile.cyclone.Converter
import mayo.mobile.cyclone.Cyclone
import mayo.mobile.cyclone.CycloneException
import mayo.mobile.cyclone.Utils
import mayo.mobile.cyclone.http.RequestBody
import mayo.mobile.cyclone.http.ResponseBody

class JsonConverterFactory private constructor() : Converter.Factory() {

    @Throws(CycloneException::class)
    override fun <T> requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        cyclone: Cyclone
    ): Converter<T, RequestBody?>? {
        // The check runs on the raw type, so subclasses of JsonRequest match as well.
        return if (JsonRequest::class.java.isAssignableFrom(Utils.getRawType(type))) {
            JsonRequestBodyConverter()
        } else {
            null
        }
    }

    @Throws(CycloneException::class)
    override fun <T> responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        cyclone: Cyclone
    ): Converter<ResponseBody?, T>? {
        return if (JsonResponse::class.java.isAssignableFrom(Utils.getRawType(type))) {
            @Suppress("UNCHECKED_CAST")
            JsonResponseBodyConverter(type as Class<JsonResponse<T>>)
        } else {
            null
        }
    }

    companion object {
        /**
         * With the constructor private, this is the only instance of the factory.
         */
        val INSTANCE = JsonConverterFactory()
    }
}

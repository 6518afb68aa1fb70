/*
 * Serializes a JsonRequest to JSON text indented by four spaces and wraps it in an
 * application/json request body.
 */
package mayo.mobile.cyclone.converter.json

import mayo.mobile.cyclone.Converter
import mayo.mobile.cyclone.http.MediaType
import mayo.mobile.cyclone.http.RequestBody

class JsonRequestBodyConverter<T> : Converter<T, RequestBody?> {
    override fun convert(value: T?): RequestBody? {
        val mediaType = MediaType.get("application/json")
        return RequestBody.create(mediaType, (value as JsonRequest).toJSONObject().toString(4))
    }
}

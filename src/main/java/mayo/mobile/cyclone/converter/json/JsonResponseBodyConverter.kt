package mayo.mobile.cyclone.converter.json

import android.util.JsonReader

import mayo.mobile.cyclone.Converter
import mayo.mobile.cyclone.http.ResponseBody

/**
 * @param responseClass The [Class] which the JSON stream will be parsed into
 */
class JsonResponseBodyConverter<T>(
    private val responseClass: Class<JsonResponse<T>>
) : Converter<ResponseBody?, T> {

    override fun convert(body: ResponseBody?): T? {
        // A null body yields null without creating a parser.
        return body?.let {
            val jsonReader = JsonReader(it.reader)
            // Requires a no-argument constructor on the response class; a new instance parses each
            // body.
            responseClass.newInstance().parse(jsonReader)
        }
    }
}

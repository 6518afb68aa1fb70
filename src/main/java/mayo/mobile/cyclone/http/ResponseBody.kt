/*
 * Gives read access to a response as a Reader along with its media type. create wraps an existing
 * reader, and closing the result closes that reader.
 */
package mayo.mobile.cyclone.http

import java.io.Closeable
import java.io.Reader

abstract class ResponseBody: Closeable {

    abstract val reader: Reader?
    abstract val contentType : MediaType?

    companion object {
        fun create(mediaType: MediaType, reader: Reader?): ResponseBody {
            return object : ResponseBody() {
                override val contentType: MediaType?
                    get() = mediaType
                override val reader: Reader?
                    get() = reader

                override fun close() {
                    // failures while closing the reader are ignored
                    try {
                        // When the reader is null, close does nothing.
                        reader?.close()
                    }
                    catch (e: Exception) {

                    }
                }
            }
        }
    }
}

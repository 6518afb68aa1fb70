package mayo.mobile.cyclone.http

import java.io.OutputStream

/**
 * Content sent with a request; [writeTo] may be called more than once, for logging and for
 * sending.
 */
abstract class RequestBody {

    abstract fun contentType(): MediaType?

    /**
     * -1 when the length is not known before writing.
     */
    open fun contentLength(): Long = -1L

    abstract fun writeTo(outputStream: OutputStream)

    companion object {
        @JvmStatic
        fun create(mediaType: MediaType?, content: String): RequestBody = content.toRequestBody(mediaType)

        @JvmStatic
        fun create(mediaType: MediaType?, content: ByteArray): RequestBody {
            return object : RequestBody() {
                override fun contentType(): MediaType? = mediaType

                override fun contentLength(): Long = content.size.toLong()

                override fun writeTo(outputStream: OutputStream) {
                    outputStream.write(content)
                }
            }
        }
    }
}

/**
 * The text is encoded with the content type's charset, UTF-8 without one.
 */
fun String.toRequestBody(contentType: MediaType? = null): RequestBody =
    RequestBody.create(contentType, toByteArray(contentType?.charset ?: Charsets.UTF_8))

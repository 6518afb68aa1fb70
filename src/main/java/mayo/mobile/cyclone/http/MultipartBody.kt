/*
 * Builds a multipart request body and streams it as boundary-separated parts. Builder collects
 * Part objects made by the Part factories, and build() passes a copy of them, the boundary and the
 * form-data media type to MultipartBody. contentType() returns that media type with the boundary
 * added as a parameter. writeTo frames each part with a boundary line, its headers, a blank line
 * and the part's own bytes, then ends with a closing boundary.
 */
package mayo.mobile.cyclone.http

import java.io.DataOutputStream
import java.io.OutputStream
import java.util.UUID

class MultipartBody internal constructor(
    private val boundary: String = defaultBoundary,
    val type: MediaType,
    val parts: List<Part>
) : RequestBody() {

    /**
     * The boundary goes into the Content-Type so the receiver can split the parts; with boundary u
     * this reads multipart/form-data; boundary=u.
     */
    private val contentTypeHeader = MediaType.get("${type.value}; boundary=$boundary")
    /**
     * Nothing in this class assigns it, so contentLength always returns -1.
     */
    private var length = -1L

    override fun contentLength(): Long {
        return length
    }

    override fun contentType(): MediaType? {
        return contentTypeHeader
    }

    override fun writeTo(outputStream: OutputStream) {
        // use closes the DataOutputStream, and with it the wrapped stream, after the closing
        // boundary is written.
        DataOutputStream(outputStream).use {body ->
            for (part in parts) {

                // A form field a=x written with boundary B comes out as --B, Content-Disposition:
                // form-data; name="a", a Content-Type line if the body has one, a blank line, x,
                // then CRLF.
                writeString(body, "$dashes$boundary$crlf")

                part.headers?.forEach { (key, value) ->
                    writeString(body, "$key: $value$crlf")
                }

                part.body.contentType()?.let { type ->
                    writeString(body, "Content-Type: ${type.value}$crlf")
                }

                writeString(body, crlf)

                part.body.writeTo(body)

                writeString(body, crlf)
            }

            // Two dashes after the boundary, as in --B--, mark the end of the last part.
            writeString(body, "$dashes$boundary$dashes$crlf")
        }
    }

    class Part private constructor(
        val headers: Map<String, String>? = null,
        val body: RequestBody
    ) {

        companion object {

            @JvmStatic
            fun create(body: RequestBody): Part {
                return create(null, body)
            }

            fun createFormData(name: String, value: String): Part {
                return createFormData(name, null, value.toRequestBody())
            }

            @JvmStatic
            fun create(headers: Map<String, String>?, body: RequestBody): Part {
                // Content-Type is taken from the body, so it may not be given as a header
                if (headers != null) {
                    require(headers["Content-Type"] == null) {
                        "Unexpected header: Content-Type"
                    }
                    require(headers["Content-Length"] == null) {
                        "Unexpected header: Content-Length"
                    }
                }
                return Part(headers, body)
            }

            @JvmStatic
            @JvmName("createFormData")
            fun createFormData(name: String, fileName: String?, body: RequestBody): Part {

                // For name "f" and file name "a.txt" this gives form-data; name="f";
                // filename="a.txt"; a null file name leaves the filename parameter out.
                val disposition = StringBuilder().apply {
                    append("form-data; name=\"$name\"")
                    if (fileName != null) {
                        append("; filename=\"$fileName\"")
                    }
                }.toString()

                return create(mapOf("Content-Disposition" to disposition), body)
            }
        }
    }

    class Builder @JvmOverloads constructor(private val boundary: String = UUID.randomUUID().toString()) {

        /**
         * Stays FORM, since nothing in Builder reassigns it.
         */
        private var contentType = FORM
        private val parts = mutableListOf<Part>()

        inline fun addFormDataPart(name: String, value: String): Builder {
            return apply {
                addPart(Part.createFormData(name, value))
            }
        }

        inline fun addPart(body: RequestBody): Builder {
            return apply {
                addPart(Part.create(body))
            }
        }

        inline fun addFormDataPart(
            name: String,
            fileName: String?,
            body: RequestBody
        ): Builder {
            return apply {
                addPart(Part.createFormData(name, fileName, body))
            }
        }

        inline fun addPart(headers: Map<String, String>?, body: RequestBody): Builder {
            return apply {
                addPart(Part.create(headers, body))
            }
        }

        @JvmName("addPart")
        fun addPart(part: Part): Builder {
            return apply {
                parts += part
            }
        }

        fun build(): MultipartBody {
            // An empty part list is refused with IllegalStateException.
            check(parts.isNotEmpty()) {
                "Multipart body must have at least one part."
            }
            // toList copies the parts, so parts added to this Builder afterwards do not change the
            // built body.
            return MultipartBody(
                boundary = boundary,
                type = contentType,
                parts = parts.toList()
            )
        }
    }

    companion object {

        private const val dashes = "--"
        private const val crlf = "\r\n"
        private const val starPadding = "*****"

        /**
         * Used only when MultipartBody is made without a boundary; Builder always passes its own
         * UUID boundary.
         */
        private val defaultBoundary = "$starPadding ${System.currentTimeMillis()} $starPadding"
        @JvmField val FORM: MediaType = MediaType.get("multipart/form-data")

        /**
         * The string is written as UTF-8 bytes, so text outside Latin-1 keeps all of its
         * characters.
         */
        private fun writeString(
            outputStream: DataOutputStream,
            string: String
        ) = outputStream.write(string.toByteArray(Charsets.UTF_8))
    }
}

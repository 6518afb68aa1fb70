package mayo.mobile.cyclone.http

import java.nio.charset.Charset

/**
 * A media type such as "application/json; charset=utf-8": [value] is the whole text as given,
 * [type] and [subtype] its lowercased parts, and [charset] its charset parameter, UTF-8 when it
 * names none.
 */
class MediaType private constructor(
    val value: String,
    val type: String,
    val subtype: String,
    val charset: Charset
) {
    override fun toString(): String = value

    override fun equals(other: Any?): Boolean = other is MediaType && other.value == value

    override fun hashCode(): Int = value.hashCode()

    companion object {
        @JvmStatic
        @JvmName("get")
        operator fun get(value: String): MediaType {
            val parts = value.split(';')
            val typeAndSubtype = parts[0].trim()
            val slash = typeAndSubtype.indexOf('/')
            require(slash > 0 && slash < typeAndSubtype.length - 1) { "No subtype found for: \"$value\"" }
            var charset = Charsets.UTF_8
            for (parameter in parts.drop(1)) {
                val equals = parameter.indexOf('=')
                if (equals != -1 && parameter.substring(0, equals).trim().equals("charset", true)) {
                    charset = Charset.forName(parameter.substring(equals + 1).trim().trim('"'))
                }
            }
            return MediaType(
                value,
                typeAndSubtype.substring(0, slash).lowercase(),
                typeAndSubtype.substring(slash + 1).lowercase(),
                charset
            )
        }
    }
}

package mayo.mobile.cyclone.http

import java.net.URL

/**
 * An absolute http or https address, kept as the text it was made from.
 */
class CycloneUrl(val value: String) {

    fun url(): URL = URL(value)

    /**
     * A relative path is appended to this address, so a base of "https://host/api" and "/v2/list"
     * give "https://host/api/v2/list"; an empty path gives this address, and an absolute one
     * replaces it.
     */
    fun resolve(path: String): CycloneUrl = when {
        path.isEmpty() -> this
        path.startsWith("http://", true) || path.startsWith("https://", true) -> CycloneUrl(path)
        else -> CycloneUrl(value.trimEnd('/') + "/" + path.trimStart('/'))
    }

    override fun toString(): String = value
}

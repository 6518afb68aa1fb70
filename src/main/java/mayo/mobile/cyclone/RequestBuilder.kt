/*
 * Builds one request from a service method's arguments and turns it into a Request.Builder in get.
 * ParameterHandler subclasses call the add and set methods, and each call changes the shared
 * headers, query, form fields, parts, body or relative URL. Call get only after every argument has
 * been applied, because it reads that state once. Path values replace {name} placeholders in the
 * relative URL, so a template must be present before any @Path value arrives.
 */
package mayo.mobile.cyclone

import java.net.URLEncoder
import mayo.mobile.cyclone.enums.HttpMethodType
import mayo.mobile.cyclone.http.CycloneUrl
import mayo.mobile.cyclone.http.MediaType
import mayo.mobile.cyclone.http.MultipartBody
import mayo.mobile.cyclone.http.Request
import mayo.mobile.cyclone.http.RequestBody

/**
 * Collects what a service method's arguments add to one request: path values, query, form
 * fields or parts, body and headers. The address is the base URL followed by the URI template.
 */
class RequestBuilder(
    private val method: HttpMethodType,
    private val baseUrl: CycloneUrl,
    private var relativeUrl: String?,
    headers: Map<String, String>?,
    private val contentType: MediaType?,
    private val hasBody: Boolean,
    isFormEncoded: Boolean,
    isMultipart: Boolean
) {
    /**
     * Copied into a LinkedHashMap so handlers can add or overwrite headers without changing the
     * caller's map, and insertion order is kept.
     */
    private val headers: MutableMap<String, String> = LinkedHashMap(headers ?: emptyMap())
    private val query = StringBuilder()
    /**
     * Form fields and parts are non-null only for form-encoded or multipart methods. Otherwise
     * addFormField and addPart drop their values silently.
     */
    private val formFields: StringBuilder? = if (isFormEncoded) StringBuilder() else null
    private val multipartBuilder: MultipartBody.Builder? = if (isMultipart) MultipartBody.Builder() else null
    private var body: RequestBody? = null

    fun setRelativeUrl(relativeUrl: String) {
        this.relativeUrl = relativeUrl
    }

    fun addHeader(name: String, value: String) {
        headers[name] = value
    }

    fun addPathParam(name: String, value: String, encoded: Boolean) {
        val template = relativeUrl ?: throw CycloneException("No relative url for @Path \"$name\".")
        // Unencoded values are URL-encoded, and '+' becomes %20, because URLEncoder writes spaces
        // as '+'. For example, "a b" becomes "a%20b". Every {name} occurrence is replaced.
        relativeUrl = template.replace("{$name}", if (encoded) value else encode(value).replace("+", "%20"))
    }

    fun addQueryParam(name: String, value: String, encoded: Boolean) {
        // The first parameter opens the query with '?' and later ones join with '&'. For example,
        // a=1 then b=2 gives "?a=1&b=2". Unlike in paths, spaces stay as '+'.
        query.append(if (query.isEmpty()) '?' else '&')
            .append(if (encoded) name else encode(name)).append('=')
            .append(if (encoded) value else encode(value))
    }

    fun addFormField(name: String, value: String, encoded: Boolean) {
        formFields?.apply {
            if (isNotEmpty()) append('&')
            append(if (encoded) name else encode(name)).append('=').append(if (encoded) value else encode(value))
        }
    }

    fun addPart(part: MultipartBody.Part) {
        multipartBuilder?.addPart(part)
    }

    fun setBody(body: RequestBody) {
        this.body = body
    }

    /**
     * The request's builder, with form fields or parts as its body and the body's type as its
     * Content-Type header; a method with a body (POST) that got none sends an empty one.
     */
    fun get(): Request.Builder {
        var body = this.body
        var contentType = contentType
        // The branches exclude each other. Form or multipart content overrides any body passed to
        // setBody, and an empty body is made only when the method needs one and nothing else
        // supplied it.
        when {
            formFields != null -> body = RequestBody.create(contentType, formFields.toString())
            // The content type comes from the built multipart body, not from the declared one.
            multipartBuilder != null -> body = multipartBuilder.build().also { contentType = it.contentType() }
            body == null && hasBody -> body = RequestBody.create(contentType, ByteArray(0))
        }
        (body?.contentType() ?: contentType.takeIf { body != null })?.let {
            headers["Content-Type"] = it.value
        }
        val resolved = baseUrl.resolve(relativeUrl ?: "").value
        // If the resolved URL already has a query, the builder's leading '?' is dropped and '&'
        // joins the two. For example, ".../list?x=1" plus "?a=2" gives ".../list?x=1&a=2".
        val url = if (query.isNotEmpty() && resolved.contains('?')) resolved + '&' + query.substring(1) else resolved + query
        return Request.Builder(CycloneUrl(url), method, contentType, null, headers).apply {
            setMethodAndBody(method, body)
        }
    }

    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}

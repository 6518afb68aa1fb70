/*
 * Turns one reflected service `Method` into a reusable template that builds a `Request` for each
 * call. `Builder.build` reads the method annotations first: the HTTP verb with its URI template,
 * the authorization type, the encoding and any fixed headers. It then checks that these agree and
 * turns each parameter's single Cyclone annotation into a `ParameterHandler`, in parameter order.
 * `RequestFactory` copies the finished builder state through its constructor defaults. `create`
 * passes each call argument to the handler at the same index on a fresh `RequestBuilder`. Method
 * annotations must be parsed before parameters, because the parameter checks read
 * `isFormUrlEncoded`, `isMultipart`, `uriTemplate` and `authenticationType`.
 */
package mayo.mobile.cyclone

import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.regex.Pattern

import mayo.mobile.cyclone.enums.AuthenticationType
import mayo.mobile.cyclone.enums.HttpMethodType
import mayo.mobile.cyclone.http.CycloneUrl
import mayo.mobile.cyclone.http.MediaType
import mayo.mobile.cyclone.http.MultipartBody
import mayo.mobile.cyclone.http.Request
import mayo.mobile.cyclone.http.RequestBody
import mayo.mobile.cyclone.http.annotation.AUTHORIZATION
import mayo.mobile.cyclone.http.annotation.AuthorizationCredentials
import mayo.mobile.cyclone.http.annotation.Body
import mayo.mobile.cyclone.http.annotation.Field
import mayo.mobile.cyclone.http.annotation.FormUrlEncoded
import mayo.mobile.cyclone.http.annotation.GET
import mayo.mobile.cyclone.http.annotation.Headers
import mayo.mobile.cyclone.http.annotation.Multipart
import mayo.mobile.cyclone.http.annotation.POST
import mayo.mobile.cyclone.http.annotation.Part
import mayo.mobile.cyclone.http.annotation.Path
import mayo.mobile.cyclone.http.annotation.Query
import mayo.mobile.cyclone.http.annotation.Url

class RequestFactory(builder: Builder<*>,
                     var method: Method = builder.method,
                     var httpMethodType: HttpMethodType = builder.httpMethodType!!,
                     var baseUrl: CycloneUrl = builder.baseUrl,
                     var uriTemplate: String? = builder.uriTemplate,
                     var hasBody: Boolean = builder.hasBody,

                     var headers: Map<String, String>? = builder.headers,
                     var contentType: MediaType? = builder.contentType,

                     var parameterHandlers: List<ParameterHandler<Any>> = builder.parameterHandlers,
                     var formUrlEncoded: Boolean = builder.isFormUrlEncoded,
                     var multipart: Boolean = builder.isMultipart) {

    companion object {
        /**
         * `T` only becomes the builder's type argument, which is used in unchecked casts of body
         * converters. All the parsing and validation happens inside `build`, and any rule
         * violation surfaces here as a CycloneException.
         */
        inline fun <reified T> parseAnnotations(
                cyclone: Cyclone,
                method: Method,
                baseUrl: CycloneUrl): RequestFactory {
            return RequestFactory.Builder<T>(cyclone, method, baseUrl).build()
        }
    }

    fun create(args: Array<out Any?>): Request {
        val requestBuilder = RequestBuilder(httpMethodType, baseUrl, uriTemplate, headers, contentType, hasBody,
                formUrlEncoded, multipart)

        // The loop is driven by the handler count, which equals the method's parameter count, so
        // `args` must hold at least that many entries.
        for (i in 0 until parameterHandlers.size) {
            parameterHandlers[i].apply(requestBuilder, args[i])
        }

        return requestBuilder.get().build()
    }

    /**
     * Holds mutable parse state that `build` fills in. A second `build` on the same instance
     * throws, because `httpMethodType` is already set when the verb annotation is parsed again.
     */
    class Builder<out T>(val cyclone: Cyclone, val method: Method, val baseUrl: CycloneUrl) {
        companion object {
            /**
             * A name starts with a letter, followed by letters, digits, underscores or hyphens:
             * "user_id" and "post-2" match, while "2id" does not.
             */
            const val PARAM_NAME = "[a-zA-Z][a-zA-Z0-9_-]*"
            /**
             * Matches "{name}" and captures the name without braces. In
             * "users/{id}/posts/{postId}" it finds "id" and then "postId".
             */
            val PATH_PARAMETER_PATTERN = Pattern.compile("\\{($PARAM_NAME)\\}")
            val PARAM_NAME_PATTERN = Pattern.compile(PARAM_NAME)

            /**
             * Returns the names in first-seen order, and the LinkedHashSet collapses repeats, so
             * "a/{x}/b/{x}" yields just {x}. A template without braces gives an empty set.
             */
            fun parsePathParameters(path: String): Set<String> {
                val m = PATH_PARAMETER_PATTERN.matcher(path)
                val patterns = LinkedHashSet<String>()

                while (m.find()) {
                    patterns.add(m.group(1))
                }

                return patterns
            }
        }

        /**
         * Set only by `parseHttpMethod`: false for GET and true for POST. `build` uses it to
         * reject form encoding without a body.
         */
        var hasBody: Boolean = false
        var isFormUrlEncoded: Boolean = false
        var isMultipart: Boolean = false


        var httpMethodType: HttpMethodType? = null
        var uriTemplate: String? = null
        var authenticationType: AuthenticationType? = null

        var gotQuery: Boolean = false
        var gotPath: Boolean = false
        var gotUrl: Boolean = false
        var gotBody: Boolean = false
        var gotField: Boolean = false
        var gotPart: Boolean = false

        var uriTemplateParameterNames: Set<String>? = null

        /**
         * The annotation, type and per-parameter annotation arrays are read once from `method`.
         * `parameterAnnotations` and `parameterTypes` are indexed in step by `build`.
         */
        var methodAnnotations: Array<Annotation> = method.annotations
        var parameterAnnotations = method.parameterAnnotations
        var parameterTypes = method.genericParameterTypes
        var headers: MutableMap<String, String>? = LinkedHashMap()
        var contentType: MediaType? = MediaType["application/json"]

        var parameterHandlers: MutableList<ParameterHandler<Any>> = ArrayList()

        fun parseQuery(query: Query, type: Type) {
        }

        /**
         * Each value is split at its first colon. The name is kept as written and the value has
         * leading and trailing characters up to space trimmed. For example, "Accept: text/plain"
         * gives name "Accept" and value "text/plain". A Content-Type name, matched
         * case-insensitively, is parsed with `MediaType.get` and replaces `contentType`.
         */
        fun parseHeaders(values: Array<String>) {
            values.forEach {
                val index = it.indexOf(':')
                // Rejects an empty name (":x"), a missing colon ("Accept") and a colon as the last
                // character ("Accept:"). "Accept: " passes and stores an empty value after
                // trimming.
                if (index == 0 || index == -1 || index == it.length - 1) {
                    throw CycloneException(
                            "@Headers value must be in the form \"Name: Value\". But $it was found.")
                }

                val name = it.substring(0, index)
                val value = it.substring(index + 1).trim { it <= ' ' }
                if ("Content-Type".equals(name, true)) {
                    this.contentType = MediaType.get(value)
                } else {
                    headers?.put(name, value)
                }
            }
        }

        fun parseMethodAnnotation(annotation: Annotation) {
            when (annotation) {
                is GET -> {
                    parseHttpMethod(HttpMethodType.GET, annotation.uriTemplate, false)
                }
                is POST -> {
                    parseHttpMethod(HttpMethodType.POST, annotation.uriTemplate, true)
                }
                is AUTHORIZATION -> {
                    parseAuthenticationType(annotation.value)
                }
                is FormUrlEncoded -> {
                    // The two encodings exclude each other whichever comes first. Repeating the
                    // same encoding annotation is not rejected.
                    if (isMultipart) {
                        throw CycloneException("Only one encoding annotation is allowed.")
                    }

                    isFormUrlEncoded = true
                    contentType = MediaType["application/x-www-form-urlencoded"]
                }
                is Multipart -> {
                    if (isFormUrlEncoded) {
                        throw CycloneException("Only one encoding annotation is allowed.")
                    }

                    isMultipart = true
                }
                is Headers -> {
                    val headers = annotation.values
                    if (headers.isEmpty()) {
                        throw CycloneException("@Headers annotation is empty.")
                    }

                    parseHeaders(headers)
                }
                else -> {
                    throw CycloneException(
                            "HTTP method annotation is required (i.e. @GET or @POST)")
                }
            }
        }

        /**
         * This runs after all method annotations are parsed, so the form-encoding check below and
         * every parameter check see the final method-level state regardless of annotation order.
         */
        fun build(): RequestFactory {
            methodAnnotations.forEach {
                parseMethodAnnotation(it)
            }

            // For example, @FormUrlEncoded with @GET fails here, because only POST sets `hasBody`.
            if (isFormUrlEncoded && !hasBody) {
                throw CycloneException(
                        "FormUrlEncoded can only be specified with HTTP methods with a request body (e.g. @POST).")
            }

            val length: Int = parameterAnnotations.size
            // Handlers are appended in parameter order, which is what lets `create` pair `args[i]`
            // with handler i.
            for (i in 0 until length) {
                val handler = parseParameter(parameterTypes[i], parameterAnnotations[i])
                // The cast is unchecked. `parseParameter` never returns null, because it throws
                // instead.
                parameterHandlers.add(handler as ParameterHandler<Any>)
            }

            return RequestFactory(this)
        }

        /**
         * `parseParameterAnnotation` either returns a handler or throws. So an unrecognized
         * annotation fails with "Unknown Cyclone parameter annotation", a second annotation
         * reaches the multiple-annotations error, and a parameter with no annotations ends with
         * "No Cyclone annotation found."
         */
        fun parseParameter(type: Type, annotations: Array<Annotation>?): ParameterHandler<*>? {
            var result: ParameterHandler<*>? = null
            if (annotations != null) {
                annotations.forEach {
                    val annotation = parseParameterAnnotation(type, annotations, it)
                    if (annotation != null) {
                        if (result != null) {
                            throw CycloneException(
                                    "Multiple Cyclone annotations found, only one allowed.")
                        }

                        result = annotation
                    }
                }
            }

            return result
                    ?: throw CycloneException("No Cyclone annotation found.")
        }

        fun parseParameterAnnotation(type: Type, annotations: Array<Annotation>,
                                     annotation: Annotation): ParameterHandler<*>? {
            when (annotation) {
                is Url -> {
                    // @Url allows only one occurrence, no @Path on any parameter, no earlier
                    // @Query, and an empty verb template. For example, @GET("") passes, while
                    // @GET("users") is rejected.
                    if (gotUrl) {
                        throw CycloneException("Multiple @Url annotations found.")
                    }

                    if (gotPath) {
                        throw CycloneException(
                                "@Path parameters may not be used with @Url annotation.")
                    }
                    if (gotQuery) {
                        throw CycloneException(
                                "@Url annotation parameter must not come after @Query annotation.")
                    }
                    if (uriTemplate != null && uriTemplate!!.isNotEmpty()) {
                        throw CycloneException(
                                "@Url annotation cannot be used with $uriTemplate URL.")
                    }

                    gotUrl = true

                    // Only the exact `String` class is accepted; any other type, including
                    // CharSequence, throws.
                    when (type) {
                        String::class.java -> {
                        }
                        else -> {
                            throw CycloneException("@Url annotation must be String.")
                        }
                    }

                    return ParameterHandler.RelativeUrl()
                }
                is AuthorizationCredentials -> {
                    // Only OAUTH is handled. A null or any other authentication type falls through
                    // to the exception, which prints the value, "null" included.
                    if (authenticationType != null) {
                        when (authenticationType) {
                            AuthenticationType.OAUTH -> {
                                return ParameterHandler.OauthAuthorizationCredential()
                            }
                            else -> {}
                        }
                    }

                    throw CycloneException("Authorization type $authenticationType not supported.")
                }
                is Path -> {
                    Utils.hasUnresolvableType(type)

                    // A @Path must precede every @Query and cannot be combined with @Url.
                    // `uriTemplate` is null only when no verb annotation was parsed.
                    if (gotQuery) {
                        throw CycloneException(
                                "A @Path parameter must not come after a @Query.")
                    }
                    if (gotUrl) {
                        throw CycloneException("A @Path parameter may not be used with @Url.")
                    }
                    if (uriTemplate == null) {
                        throw CycloneException(
                                "@Path can only be used with relative url.")
                    }

                    val path = annotation

                    // Validation runs before `gotPath` is set, so a rejected name leaves the flag
                    // unchanged.
                    validatePath(path)
                    gotPath = true

                    // The argument is turned into text by `ToStringConverter`, and the
                    // annotation's `encoded` flag is passed through to the handler.
                    return ParameterHandler.Path(path.value, DefaultConverters.ToStringConverter(), path.encoded)
                }
                is Query -> {
                    Utils.hasUnresolvableType(type)

                    // `gotQuery` is set before the type checks. Iterables, raw or parameterized,
                    // and arrays are all rejected, so only single values reach the Query handler.
                    val rawParameterType = Utils.getRawType(type)
                    gotQuery = true
                    if (Iterable::class.java.isAssignableFrom(rawParameterType)) {
                        when (type) {
                            is ParameterizedType -> {
                                throw CycloneException(
                                        "Parameterized types for query values not currently supported.")
                            }
                            else -> {
                                throw CycloneException(
                                        "${rawParameterType.simpleName} must include generic type (e.g., ${rawParameterType.simpleName})<String>")

                            }
                        }
                    } else if (rawParameterType.isArray) {
                        throw CycloneException(
                                "Arrays for query values not currently supported.")
                    } else {
                        return ParameterHandler.Query(annotation.value, DefaultConverters.ToStringConverter(), annotation.encoded)
                    }
                }
                is Body -> {
                    Utils.hasUnresolvableType(type)

                    if (gotBody) {
                        throw CycloneException("Multiple @Body parameter annotations found.")
                    }

                    // Any RuntimeException during the converter lookup is replaced by a
                    // CycloneException naming the type.
                    var converter: Converter<T, RequestBody>
                    try {
                        converter = cyclone.requestBodyConverter<Any>(type, annotations,
                                methodAnnotations) as Converter<T, RequestBody>
                    } catch (e: RuntimeException) {
                        throw CycloneException("Unable to create @Body converter for $type")
                    }

                    // The flag is set only after a converter was found, so a failed lookup does
                    // not count as a body.
                    gotBody = true
                    return ParameterHandler.Body(converter)
                }
                is Field -> {
                    Utils.hasUnresolvableType(type)

                    // @Field needs @FormUrlEncoded on the method. `gotField` is only recorded and
                    // is not read in this builder.
                    if (!isFormUrlEncoded) {
                        throw CycloneException(
                                "@Field parameters can only be used with form encoding.")
                    }

                    gotField = true

                    return ParameterHandler.Field(annotation.value, DefaultConverters.ToStringConverter(), annotation.encoded)
                }
                is Part -> {
                    Utils.hasUnresolvableType(type)

                    if (!isMultipart) {
                        throw CycloneException(
                                "@Part parameters can only be used with multipart encoding.")
                    }
                    gotPart = true

                    // With no part name, only `MultipartBody.Part` values are accepted: a
                    // parameterized Iterable of Part, an array of Part, or a single Part. These
                    // map to the iterable, array or plain form of the `RawPart` handler.
                    if (annotation.value.isEmpty()) {
                        val rawParameterType = Utils.getRawType(type)
                        return when {
                            Iterable::class.java.isAssignableFrom(rawParameterType) -> {
                                when (type) {
                                    is ParameterizedType -> {
                                        // This takes the upper bound of the first type argument,
                                        // so List<? extends MultipartBody.Part> resolves to
                                        // MultipartBody.Part.
                                        val responseType: Class<*> = Utils.getRawType(Utils.getParameterUpperBound(0, type))
                                        if (MultipartBody.Part::class.java.isAssignableFrom(responseType)) {
                                            return ParameterHandler.RawPart.INSTANCE.iterable()
                                        }
                                        throw CycloneException(
                                                "@Part annotation must supply a name or use MultipartBody.Part parameter type.")
                                    }
                                    else -> {
                                        throw CycloneException(
                                                "${rawParameterType.simpleName} must include generic type (e.g., ${rawParameterType.simpleName})<String>")
                                    }
                                }
                            }
                            rawParameterType.isArray -> {
                                // For an array of Part this returns the array handler. Any other
                                // component type falls through to the exception.
                                rawParameterType.componentType?.takeIf {
                                    MultipartBody.Part::class.java.isAssignableFrom(it)
                                }?.let {
                                    return ParameterHandler.RawPart.INSTANCE.array()
                                }

                                throw CycloneException(
                                        "@Part annotation must supply a name or use MultipartBody.Part parameter type.")
                            }
                            MultipartBody.Part::class.java.isAssignableFrom(rawParameterType) -> {
                                return ParameterHandler.RawPart.INSTANCE
                            }
                            else -> {
                                throw CycloneException(
                                        "@Part annotation must supply a name or use MultipartBody.Part parameter type.")
                            }
                        }
                    } else {
                        // A named part gets a Content-Disposition header built from the name, so
                        // "photo" gives `form-data; name="photo"`. Values are converted to
                        // RequestBody, and Part-typed values are rejected because they cannot take
                        // a name.
                        val rawPartParameterType = Utils.getRawType(type)
                        val headers = mutableMapOf(Pair("Content-Disposition", "form-data; name=\"${annotation.value}\""))
                        return when {
                            Iterable::class.java.isAssignableFrom(rawPartParameterType) -> {
                                when (type) {
                                    is ParameterizedType -> {
                                        val responseType: Class<*> = Utils.getRawType(Utils.getParameterUpperBound(0, type))
                                        when {
                                            MultipartBody.Part::class.java.isAssignableFrom(responseType) -> {
                                                throw CycloneException(
                                                        "@Part annotation must supply a name or use MultipartBody.Part parameter type.")
                                            }
                                            else -> {
                                                // The converter is looked up for the element type,
                                                // not for the Iterable. The iterable handler then
                                                // applies it to each element.
                                                val converter = cyclone.requestBodyConverter<Any>(Utils.getParameterUpperBound(0, type),
                                                        annotations, methodAnnotations) as Converter<T, RequestBody>

                                                return ParameterHandler.Part(headers, converter).iterable()
                                            }
                                        }
                                    }
                                    else -> {
                                        throw CycloneException(
                                                "${rawPartParameterType.simpleName} must include generic type (e.g., ${rawPartParameterType.simpleName})<String>")
                                    }
                                }
                            }
                            rawPartParameterType.isArray -> {
                                // `componentType` is non-null for arrays, so this block always
                                // runs and either returns the array handler or throws for a Part
                                // component.
                                rawPartParameterType.componentType?.let {
                                    if (MultipartBody.Part::class.java.isAssignableFrom(it)) {
                                        throw CycloneException(
                                                "@Part parameters using the MultipartBody.Part must not include a part name in the annotation.")
                                    }

                                    val converter = cyclone.requestBodyConverter<Any>(it,
                                            annotations, methodAnnotations) as Converter<T, RequestBody>
                                    return ParameterHandler.Part(headers, converter).array()
                                }
                            }
                            MultipartBody.Part::class.java.isAssignableFrom(rawPartParameterType) -> {
                                throw CycloneException(
                                        "@Part parameters using the MultipartBody.Part must not include a part name in the annotation.")
                            }
                            else -> {
                                // A single non-Part value is converted as a whole with a converter
                                // for the declared parameter type.
                                val converter = cyclone.requestBodyConverter<Any>(type,
                                        annotations, methodAnnotations) as Converter<T, RequestBody>
                                return ParameterHandler.Part(headers, converter)
                            }
                        }
                    }
                }
                else -> {

                }

            }

            // Only the empty else branch above reaches this throw, so any annotation that is not a
            // Cyclone parameter annotation fails here.
            throw CycloneException("Unknown Cyclone parameter annotation")
        }

        /**
         * A second AUTHORIZATION annotation throws. The message names the new type first and then
         * the one already stored.
         */
        fun parseAuthenticationType(authenticationType: AuthenticationType) {
            this.authenticationType?.let {
                throw CycloneException(
                        "Only one Authentication Type is allowed. Found: $authenticationType and $it")
            }
            this.authenticationType = authenticationType
        }

        fun parseHttpMethod(httpMethodType: HttpMethodType, uriTemplate: String,
                            hasBody: Boolean) {
            if (this.httpMethodType != null) {
                throw CycloneException(
                        "Only one HTTP method is allowed. Found: $httpMethodType and ${this.httpMethodType}")
            }
            // Any "?" in the template is rejected, as in "users?page=1". Query values must come
            // from @Query parameters instead.
            if (uriTemplate.contains("?")) {
                throw CycloneException(
                        "Query strings are not currently supported within the @GET and @POST path values. " +
                                "They must be added as method arguments with the @Query annotation.")
            }

            this.httpMethodType = httpMethodType
            this.uriTemplate = uriTemplate
            this.hasBody = hasBody
            this.uriTemplateParameterNames = parsePathParameters(uriTemplate)
        }

        fun validatePath(path: Path) {
            if (!PARAM_NAME_PATTERN.matcher(path.value).matches()) {
                throw CycloneException(
                        "@Path parameter must match $PARAM_NAME_PATTERN. Found ${path.value}")
            }
            // Comparing with `!= true` treats a null name set the same as a missing name, so the
            // check throws in both cases.
            if (uriTemplateParameterNames?.contains(path.value) != true) {
                throw CycloneException(
                        "url $uriTemplate does not contain {${path.value}}")
            }
        }
    }
}

package mayo.mobile.cyclone

import java.io.ByteArrayOutputStream
import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import java.util.concurrent.TimeUnit
import mayo.mobile.cyclone.converter.json.JsonResponse
import mayo.mobile.cyclone.http.RequestBody
import org.json.JSONArray
import org.json.JSONObject

object Utils {
    /**
     * The class behind a type: List for List<String>, String[] for a generic array of String.
     */
    @JvmStatic
    fun getRawType(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
        is TypeVariable<*> -> Any::class.java
        is WildcardType -> getRawType(type.upperBounds[0])
        else -> throw IllegalArgumentException("Unexpected type $type of class ${type.javaClass.name}")
    }

    /**
     * True when the type holds a type variable or wildcard, whose class cannot be known at run
     * time.
     */
    @JvmStatic
    fun hasUnresolvableType(type: Type?): Boolean = when (type) {
        is Class<*> -> false
        is ParameterizedType -> type.actualTypeArguments.any { hasUnresolvableType(it) }
        is GenericArrayType -> hasUnresolvableType(type.genericComponentType)
        else -> true
    }

    /**
     * The upper bound of type argument [index]: String for both List<String> and
     * List<? extends String>.
     */
    @JvmStatic
    fun getParameterUpperBound(index: Int, type: ParameterizedType): Type {
        val types = type.actualTypeArguments
        require(index in types.indices) { "Index $index not in range [0,${types.size}) for $type" }
        val paramType = types[index]
        return if (paramType is WildcardType) paramType.upperBounds[0] else paramType
    }
}

/**
 * Text of a request body or response model for the log: bodies as written, JSON models as their
 * JSON, anything else by toString.
 */
fun Any?.bodyToText(): String = when (this) {
    null -> ""
    is RequestBody -> ByteArrayOutputStream().also { writeTo(it) }
        .toString((contentType()?.charset ?: Charsets.UTF_8).name())
    is JsonResponse<*> -> toJSONObject()?.toString() ?: ""
    else -> toString()
}

/**
 * JSON text indented by 4; other text is returned as it is.
 */
fun prettyPrint(text: String): String = try {
    when (text.trimStart().firstOrNull()) {
        '{' -> JSONObject(text).toString(4)
        '[' -> JSONArray(text).toString(4)
        else -> text
    }
} catch (e: Exception) {
    text
}

/**
 * The unit's name for the log, e.g. "milliseconds".
 */
fun TimeUnit.unitToText(): String = name.lowercase()

/*
 * Turns a service interface into a dynamic proxy whose methods are parsed into ServiceMethods on
 * first use and cached per method and base URL. The Builder collects a call factory plus converter
 * and call adapter factories, appending built-in defaults after the user's. Call adapters and body
 * converters are found by asking the factories in list order and taking the first non-null answer;
 * finding none throws CycloneException.
 */
package mayo.mobile.cyclone

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass
import mayo.mobile.cyclone.converter.json.JsonConverterFactory
import mayo.mobile.cyclone.http.CycloneClient
import mayo.mobile.cyclone.http.CycloneUrl

open class Cyclone(
    val callFactory: mayo.mobile.cyclone.http.Call.Factory,
    val converterFactories: List<Converter.Factory>,
    val callAdapterFactories: List<CallAdapter.CallAdapterFactory>
) {
    /**
     * Parsing annotations is reflective and costly, so each Method is parsed once for each base
     * URL and reused across calls and threads.
     */
    private val serviceMethodCache = ConcurrentHashMap<Pair<Method, String>, ServiceMethod<*>>()

    /**
     * Collects settings for a Cyclone; only build makes an instance, and the builder's lists stay
     * reusable because build copies them.
     */
    class Builder {
        var callFactory: CycloneClient = CycloneClient()
        val converterFactories = mutableListOf<Converter.Factory>()
        val callAdapterFactories = mutableListOf<CallAdapter.CallAdapterFactory>()

        fun addConverterFactory(converterFactory: Converter.Factory): Builder {
            converterFactories.add(converterFactory)
            return this
        }

        fun addCallAdapterFactory(callAdapterFactory: CallAdapter.CallAdapterFactory): Builder {
            callAdapterFactories.add(callAdapterFactory)
            return this
        }

        // Writes straight into CycloneLogger's shared fields, so the settings apply at once and to
        // every Cyclone, not only the one this builder makes.
        fun setLogger(
            level: Int = 4,
            loggingTypeValue: Int = CycloneLogger.LogType.NONE.value,
            tag: String = "mayo.mobile.cyclone",
            executionTimeUnit: TimeUnit = TimeUnit.MILLISECONDS
        ): Builder {
            CycloneLogger.level = level
            CycloneLogger.loggingTypeValue = loggingTypeValue
            CycloneLogger.tag = tag
            CycloneLogger.executionTimeUnit = executionTimeUnit
            return this
        }

        fun build(): Cyclone {
            // Copying leaves the builder's list unchanged, so calling build twice doesn't append
            // the defaults twice.
            val converterFactories = converterFactories.toMutableList()
            // Defaults go after the user's factories, so a user factory that accepts a type takes
            // precedence; DefaultConverters is asked before the JSON factory, and
            // DefaultCallAdapterFactory below is likewise last.
            converterFactories.add(DefaultConverters())
            converterFactories.add(JsonConverterFactory.INSTANCE)
            val callAdapterFactories = callAdapterFactories.toMutableList()
            callAdapterFactories.add(DefaultCallAdapterFactory.INSTANCE)
            return Cyclone(callFactory, converterFactories, callAdapterFactories)
        }

        // Appends every call adapter factory of the given Cyclone to this builder's list; its
        // converter factories and call factory are not copied.
        fun Builder(cyclone: Cyclone) {
            for (callAdapterFactory in cyclone.callAdapterFactories) {
                callAdapterFactories.add(callAdapterFactory)
            }
        }
    }


    fun callAdapter(returnType: Type, annotations: Array<Annotation>): CallAdapter<*, *> {
        return findCallAdapter(returnType, annotations)
    }

    fun <T> requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>
    ): Converter<T, *> {
        return findRequestBodyConverter(type, parameterAnnotations, methodAnnotations)
    }

    /**
     * Two threads can miss the cache together and both parse; the later put wins, which is
     * harmless because parsing the same Method and base URL gives equal results.
     */
    fun loadServiceMethod(method: Method, baseUrl: CycloneUrl): ServiceMethod<*> {
        // The key uses the URL's string value, so separate CycloneUrl objects with equal text
        // share one entry.
        var result: ServiceMethod<*>? = serviceMethodCache[method to baseUrl.value]
        if (result != null) return result

        result = ServiceMethod.parseAnnotations(this, method, baseUrl)
        // The base URL is part of the key, so proxies made with different base URLs each keep
        // their own.
        serviceMethodCache[method to baseUrl.value] = result
        return result
    }

    fun <T> responseBodyConverter(type: Type, annotations: Array<Annotation>): Converter<*, T?> {
        return findResponseBodyConverter(type, annotations)
    }

    /**
     * Every method call on the returned proxy goes through loadServiceMethod, so parsing happens
     * on first use of each method rather than here; a null result from invoke surfaces as
     * NullPointerException.
     */
    open fun <T : Any> create(service: KClass<*>, baseUrl: String): T {
        try {
            return Proxy.newProxyInstance(
                service.java.classLoader,
                arrayOf<Class<*>>(service.java),
                InvocationHandler { proxy, method, args ->
                    loadServiceMethod(method, CycloneUrl(baseUrl))
                        .invoke(args) ?: throw NullPointerException()
                }
            ) as T
        } catch (e: Exception) {
            // The message goes to standard output, then the same exception is rethrown unchanged.
            println(e.message)
            throw e
        }
    }

    /**
     * Walks the factories in list order, handing each this Cyclone, and returns the first non-null
     * adapter.
     */
    private fun findCallAdapter(returnType: Type, annotations: Array<Annotation>): CallAdapter<*, *> {
        callAdapterFactories.forEach {
            it.get(returnType, annotations, this)?.let { adapter ->
                return adapter
            }
        }
        // Reached only when every factory returned null; constructing the exception also logs its
        // message.
        throw CycloneException("Could not locate matching call adapter")
    }

    private fun <T> findRequestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>
    ): Converter<T, *> {
        converterFactories.forEach {
            it.requestBodyConverter<T>(type, parameterAnnotations, methodAnnotations, this)
                ?.let { adapter ->
                    return adapter
                }
        }
        throw CycloneException("Could not locate matching response body converter")
    }

    private fun <T> findResponseBodyConverter(
        type: Type,
        annotations: Array<Annotation>
    ): Converter<*, T?> {
        converterFactories.forEach {
            it.responseBodyConverter<T>(type, annotations, this)?.let { converter ->
                return converter
            }
        }
        throw CycloneException("Could not locate matching response body converter")
    }
}

/*
 * Binds one service method to the parts that execute it: a request factory, a call factory, a call
 * adapter and a response converter. parseAnnotations picks the adapter from the method's generic
 * return type first, because the adapter's responseType decides which converter is looked up. Each
 * invoke wraps the arguments in a new CycloneCall and lets the adapter turn that call into the
 * method's return value.
 */
package mayo.mobile.cyclone

import java.lang.reflect.Method
import java.lang.reflect.Type

import mayo.mobile.cyclone.http.ResponseBody

class HttpServiceMethod<R, T>(
    val requestFactory: RequestFactory,
    val callFactory: mayo.mobile.cyclone.http.Call.Factory,
    val callAdapter: CallAdapter<R, T>,
    val responseConverter: Converter<mayo.mobile.cyclone.http.ResponseBody, R>
) : ServiceMethod<T>() {
    /**
     * A new CycloneCall is built on every invocation, from the shared factories and converter plus
     * that call's arguments.
     */
    override fun invoke(args: Array<Any>): T = callAdapter.adapt(
        CycloneCall(
            requestFactory, args,
            callFactory, responseConverter
        )
    )

    companion object {
        fun <R, T> createCallAdapter(cyclone: Cyclone, method: Method): CallAdapter<R, T> {
            val annotations = method.annotations
            val returnType = method.genericReturnType
            return cyclone.callAdapter(returnType, annotations) as CallAdapter<R, T>
        }

        fun <R> createResponseConverter(cyclone: Cyclone, method: Method, type: Type): Converter<mayo.mobile.cyclone.http.ResponseBody, R> {
            val annotations = method.annotations
            return try {
                cyclone.responseBodyConverter<R>(type, annotations) as Converter<mayo.mobile.cyclone.http.ResponseBody, R>
            } catch (ex: RuntimeException) {
                throw CycloneException("Unable to create converter for $type")
            }
        }

        fun <R, T> parseAnnotations(cyclone: Cyclone, method: Method, requestFactory: RequestFactory): HttpServiceMethod<R, T> {
            val callAdapter = createCallAdapter<R, T>(cyclone, method)
            val responseConverter = createResponseConverter<R>(cyclone, method, callAdapter.responseType())

            return HttpServiceMethod(requestFactory, cyclone.callFactory, callAdapter, responseConverter)
        }
    }

}

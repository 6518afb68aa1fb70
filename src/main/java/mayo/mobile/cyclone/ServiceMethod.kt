/*
 * Validates a service method once. It builds the method's request factory from its annotations,
 * rejects return types containing type variables, wildcards or void, and then hands off to
 * HttpServiceMethod.
 */
package mayo.mobile.cyclone

import java.lang.reflect.Method
import mayo.mobile.cyclone.http.CycloneUrl

/**
 * A service interface method parsed once from its annotations; [invoke] makes its result for one
 * set of arguments.
 */
abstract class ServiceMethod<T> {
    abstract fun invoke(args: Array<Any>): T

    companion object {
        fun parseAnnotations(cyclone: Cyclone, method: Method, baseUrl: CycloneUrl): ServiceMethod<*> {
            val requestFactory = RequestFactory.parseAnnotations<Any>(cyclone, method, baseUrl)

            val returnType = method.genericReturnType
            // Runs after the request factory is parsed, so annotation errors are reported before
            // return-type errors.
            if (Utils.hasUnresolvableType(returnType)) {
                throw CycloneException(
                        "Method return type must not include a type variable or wildcard: $returnType")
            }
            if (returnType == Void.TYPE) {
                throw CycloneException("Service methods cannot return void.")
            }

            return HttpServiceMethod.parseAnnotations<Any, Any>(cyclone, method, requestFactory)
        }
    }
}

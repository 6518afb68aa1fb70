package mayo.mobile.cyclone

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

interface CallAdapter<R, T> {

    /**
     * Returns the value type that this adapter uses when converting the HTTP response body to a Java
     * object. This type is used to prepare the `call` passed to `adapt`.
     *
     * <p>Note: This is typically used to select another [converter][Converter.Factory] which will
     * interpret the HTTP response body.
     */
    fun responseType(): Type

    /**
     * Returns an instance of `T` which delegates to `call`.
     *
     * <p>For example, given an instance for a hypothetical utility, `Async`, this instance would
     * return a new `Async<R>` which invoked `call` when run.
     *
     * <pre><code>
     * &#64;Override
     * public &lt;R&gt; Async&lt;R&gt; adapt(final Call&lt;R&gt; call) {
     *   return Async.create(new Callable&lt;Response&lt;R&gt;&gt;() {
     *     &#64;Override
     *     public Response&lt;R&gt; call() throws Exception {
     *       return call.execute();
     *     }
     *   });
     * }
     * </code></pre>
     */
    fun adapt(call: Call<R>): T

    /**
     * Factories are asked in list order; returning null from get lets the next factory try the
     * same return type.
     */
    abstract class CallAdapterFactory {
        /**
         * Returns a call adapter for interface methods that return `returnType`, or null if it
         * cannot be handled by this factory.
         */
        abstract fun get(
            returnType: Type,
            annotations: Array<Annotation>,
            cyclone: Cyclone
        ): CallAdapter<*, *>?

        companion object {
            fun getCallResponseType(returnType: Type): Type {
                // Assumes a parameterized return type such as Call<User>, giving User; a raw type
                // fails the cast with ClassCastException.
                return (returnType as ParameterizedType).actualTypeArguments[0]
            }

            fun getRawType(returnType: Type): Class<*> {
                return Utils.getRawType(returnType)
            }
        }
    }
}

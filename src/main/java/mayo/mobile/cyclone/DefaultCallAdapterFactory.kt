/*
 * Handles methods whose raw return type is Call by returning the call unchanged, and declines
 * every other return type by returning null.
 */
package mayo.mobile.cyclone

import java.lang.reflect.Type

class DefaultCallAdapterFactory : CallAdapter.CallAdapterFactory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, cyclone: Cyclone): CallAdapter<*, *>? {
        if (Utils.getRawType(returnType) != Call::class.java) {
            return null
        }

        return object : CallAdapter<Any, Any> {
            /**
             * This is the Call's type argument, which HttpServiceMethod uses to pick the response
             * converter.
             */
            override fun responseType(): Type = getCallResponseType(returnType)

            override fun adapt(call: Call<Any>) = call
        }
    }

    companion object {
        val INSTANCE: CallAdapter.CallAdapterFactory = DefaultCallAdapterFactory()
    }
}

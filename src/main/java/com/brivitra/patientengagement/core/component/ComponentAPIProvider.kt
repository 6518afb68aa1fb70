/*
 * Keeps one shared registry that maps each ComponentAPIKey to an IComponentAPI, created eagerly as
 * a single instance in the companion. The property, the function and the static get helpers all
 * forward to that instance. Callers must register an implementation before looking it up. A lookup
 * returns null when nothing is stored for the key or when the stored object is not an instance of
 * the requested class.
 */
package com.brivitra.patientengagement.core.component

import java.util.HashMap

class ComponentAPIProvider private constructor() {
    private val componentAPIs: HashMap<ComponentAPIKey, IComponentAPI> = HashMap()

    companion object {
        private val instance = ComponentAPIProvider()

        @JvmStatic
        val componentAPIProvider: ComponentAPIProvider
            get() = instance

        // Kotlin callers also reach the provider in function form.
        @JvmName("componentAPIProviderFunction")
        fun getComponentAPIProvider(): ComponentAPIProvider = instance

        fun <T : IComponentAPI> get(componentAPIKey: ComponentAPIKey, clazz: Class<T>): T? {
            return instance.get(componentAPIKey, clazz)
        }

        // The reified form passes T::class.java, so a caller can write get<SomeAPI>(key) without a
        // Class argument.
        inline fun <reified T : IComponentAPI>get(componentAPIKey: ComponentAPIKey): T? = get(componentAPIKey, T::class.java)
    }

    operator fun <T : IComponentAPI>get(componentAPIKey: ComponentAPIKey, clazz: Class<T>): T? {
        val obj = componentAPIs[componentAPIKey]
        if (obj != null) {
            if (clazz.isInstance(obj))
            if (obj != null) {
                return clazz.cast(obj)
            }
        }
        return null
    }

    @Throws(Exception::class)
    fun register(componentAPIKey: ComponentAPIKey, componentAPI: IComponentAPI) {
        // A second registration for a key throws, so the first registered object is never
        // replaced.
        if (componentAPIs.containsKey(componentAPIKey)) {
            throw Exception("An object is already registered for key: $componentAPIKey")
        }

        componentAPIs[componentAPIKey] = componentAPI
    }
}

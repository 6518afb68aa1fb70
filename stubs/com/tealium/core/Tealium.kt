// Stand-in for the analytics client Tealium (com.tealium kotlin-core), which no registry reached
// here serves: the members the app calls. It keeps its instances, its visitor id and what was
// tracked in the process, and sends nothing anywhere.
package com.tealium.core

import android.app.Application
import com.tealium.dispatcher.Dispatch
import java.util.UUID

enum class Environment(val environment: String) {
    DEV("dev"),
    QA("qa"),
    PROD("prod")
}

class TealiumConfig(
    val application: Application,
    val accountName: String,
    val profileName: String,
    val environment: Environment,
)

class Tealium private constructor(val key: String, val config: TealiumConfig) {
    val visitorId: String = UUID.randomUUID().toString().replace("-", "")

    /** What was tracked, in order. */
    val dispatches: MutableList<Dispatch> = mutableListOf()

    fun track(dispatch: Dispatch) {
        synchronized(dispatches) { dispatches.add(dispatch) }
    }

    companion object {
        private val instances = mutableMapOf<String, Tealium>()

        @JvmStatic
        fun create(name: String, config: TealiumConfig): Tealium = synchronized(instances) {
            Tealium(name, config).also { instances[name] = it }
        }

        @JvmStatic
        operator fun get(name: String): Tealium? = synchronized(instances) { instances[name] }
    }
}

// Stand-in for the analytics client Tealium's dispatches (com.tealium kotlin-core), which no
// registry reached here serves: a view or an event, with its data.
package com.tealium.dispatcher

interface Dispatch {
    val id: String
    fun payload(): Map<String, Any>
}

class TealiumView(val viewName: String, private val data: Map<String, Any>? = null) : Dispatch {
    override val id: String = "tealium_view"
    override fun payload(): Map<String, Any> = mapOf("tealium_event" to viewName, "tealium_event_type" to "view") + (data ?: emptyMap())
}

class TealiumEvent(val eventName: String, private val data: Map<String, Any>? = null) : Dispatch {
    override val id: String = "tealium_event"
    override fun payload(): Map<String, Any> = mapOf("tealium_event" to eventName, "tealium_event_type" to "event") + (data ?: emptyMap())
}

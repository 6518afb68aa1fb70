package edu.alrizo.alrizo.data.repository

import edu.alrizo.alrizo.data.AlriZoAppService

import mayo.mobile.cyclone.Call

/**
 * Subclasses share the service and the application id and version, which every request built on
 * them carries.
 */
abstract class BaseRepository<T : AlriZoAppService>(val service: T,
                                                        val applicationId: String,
                                                        val applicationVersion: String) {

    /**
     * Encapsulates synchronous calls to the network
     * Executes calls on the coroutine's Dispatcher
     */
    internal fun <T> getResponse(call: Call<T>) = call.execute()

}

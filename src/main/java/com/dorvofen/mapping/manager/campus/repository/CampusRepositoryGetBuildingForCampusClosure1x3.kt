/*
 * Wraps a callback so that, run in a coroutine scope, it receives the CampusData the shared
 * AtomicReference currently holds, null included; the scope argument is unused.
 */
package com.dorvofen.mapping.manager.campus.repository

import com.dorvofen.mapping.manager.campus.model.CampusData
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

class CampusRepositoryGetBuildingForCampusClosure1x3(
    private val callback: (CampusData?) -> Unit,
    private val campusData: AtomicReference<CampusData?>
) : suspend (CoroutineScope) -> Unit {

    // Hands the loaded campus to the caller's success callback.
    override suspend fun invoke(scope: CoroutineScope) {
        callback(campusData.get())
    }
}

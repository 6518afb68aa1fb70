/*
 * Launches work that belongs to the whole app process rather than to one screen, so it is not tied
 * to any single activity's lifecycle.
 */
package com.brivitra.patientengagement.core.mychartweb

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Runs the block in the process-wide lifecycle scope.
internal fun newCoroutine(function: suspend CoroutineScope.() -> Unit): Job =
    ProcessLifecycleOwner.get().lifecycleScope.launch {
        // The block runs on the scope's main-thread dispatcher unless it switches context itself.
        function()
    }

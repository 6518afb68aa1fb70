package com.brivitra.patientengagement.authentication.login.fragments

import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Used to manage various login workflow scenarios so that the result of the workflow triggered is enforced to be consistent with the final state of the UI.
 */
internal class LoginWorkflowManager {

    /** The job of the current workflow **/
    var loginWorkflowJob: Job? = null
        private set

    /** For synchronizing workflows **/
    val mutex: Mutex = Mutex()

    /** Clears the current workflow **/
    fun clearWorkflow() {
        loginWorkflowJob = null
    }

    /**
     * Launches a workflow represented by the result of calling [workflowExecuteBlock].
     * Connecting workflows are signaled via the return value of [workflowExecuteBlock]. If the current workflow leads to an outcome that does not start subsequent workflows,
     *      the workflow chain signals it by a return value of false. Other ways, true should be returned.
     *
     * @param workflowExecuteBlock The lambda that when invoked executes any portion of a workflow and returns a Boolean representing whether additional chained work flows should be allowed to run.
     */
    suspend fun launchWorkflow(workflowExecuteBlock: suspend () -> Boolean) {
        return coroutineScope {
            // This "lock" on the top-level coroutine's mutex ensures that only one component of a workflow etc. is being executed at a time.
            // It is advised that a workflow manager be specific to a given task. That is, if two independent workflows can run concurrently, they should have
            //      separate workflow manager instances.
            mutex.withLock {
                // The lock is released once the job is launched, so a second caller can get here
                // while the previous block still runs. This join makes that caller wait for it to
                // finish.
                loginWorkflowJob?.join()
                clearWorkflow()

                // Launched as a child of coroutineScope, so launchWorkflow still returns only
                // after the block completes. An exception thrown by the block propagates to this
                // caller.
                loginWorkflowJob = launch {

                    val shouldContinue = workflowExecuteBlock()

                    // On true the finished job stays recorded. A later join on it returns at once.
                    if (!shouldContinue) clearWorkflow()
                }
            }
        }
    }
}

/*
 * A no-op () -> Unit callback, with one shared instance in the companion so callers need not
 * allocate their own.
 */
package edu.alrizo.alrizo.nativeModules

internal class RNEpicModuleManagerVideoVisitFirstTimeFailureDialogClosure : () -> Unit {
    override fun invoke() {
        // Intentionally empty.
    }

    companion object {
        val instance = RNEpicModuleManagerVideoVisitFirstTimeFailureDialogClosure()
    }
}

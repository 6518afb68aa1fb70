/*
 * A second no-op () -> Unit callback, likewise reached through a shared companion instance rather
 * than constructed per use.
 */
package edu.alrizo.alrizo.nativeModules

internal class RNEpicModuleManagerVideoVisitSecondTimeFailureDialogClosure : () -> Unit {
    override fun invoke() {
        // Intentionally empty.
    }

    companion object {
        val instance = RNEpicModuleManagerVideoVisitSecondTimeFailureDialogClosure()
    }
}

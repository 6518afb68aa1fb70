/*
 * Listens for failures reported through EpicLibrary.EpicFunctionalityListener and answers each one
 * by asking the stored manager to show its access-denied dialog.
 */
package edu.alrizo.alrizo.nativeModules

import edu.alrizo.alrizo.utility.EpicLibrary

class RNEpicModuleManagerDefaultEpicFunctionalityListenerClosure2x1(private val manager: RNEpicModuleManager) : EpicLibrary.EpicFunctionalityListener {
    override fun onFailure() {
        manager.showEpicAccessDeniedDialog()
    }
}

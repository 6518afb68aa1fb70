/*
 * Removes the given observer from the view model's visibility LiveData when a Compose disposable
 * effect is disposed.
 */
package com.brivitra.patientengagement.homepage.header

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Observer

class ObserverDisposable(
    private val viewModel: FunFactsViewModel,
    private val observer: Observer<Boolean>
): DisposableEffectResult {
    override fun dispose() {
        viewModel.visibleLiveData.removeObserver(observer)
    }
}

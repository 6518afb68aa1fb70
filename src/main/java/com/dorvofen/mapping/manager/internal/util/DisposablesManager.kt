package com.dorvofen.mapping.manager.internal.util

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A to allow disposal of all rx resources on lifecycle changes when it is impractical to directly
 * manage disposables due to maintainability and readability.
 *
 */
@Suppress("RedundantVisibilityModifier")
class DisposablesManager {

  companion object {
    private val disposablesManager by lazy { DisposablesManager() }

    @JvmStatic
    val manager: DisposablesManager
      get() = disposablesManager
    private val TAG = DisposablesManager::class.java.simpleName
  }

  private var compositeDisposable = CompositeDisposable()

  /**
   * Recreates the composite after dispose(), because a disposed CompositeDisposable disposes
   * anything added to it at once.
   */
  fun add(disposable: Disposable) {

    if (compositeDisposable.isDisposed) {
      compositeDisposable = CompositeDisposable()
    }

    compositeDisposable.add(disposable)
  }

  /**
   * Disposes everything added so far; later add calls start a fresh composite.
   */
  fun dispose() {
    compositeDisposable.dispose()
  }
}

package com.dorvofen.mapping.manager.internal.util

import android.util.Log
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import java.net.SocketException

/**
 * Configures the way rx streams dispose or propagate errors that find no other exception handling
 * operators downstream of their initial throwable.
 */
@Suppress("RedundantVisibilityModifier")
class ErrorHandler {
  companion object {
    private val TAG = ErrorHandler::class.java.simpleName

    private val errorHandler by lazy { ErrorHandler() }

    @JvmStatic
    val handler: ErrorHandler
      get() = errorHandler
  }

  /**
   * Configures RxJava error response behavior when no other exception handling operators
   * bookended a stream's origin exception.
   */
  fun initErrorHandler() {
    RxJavaPlugins.setErrorHandler(Consumer { throwable: Throwable ->
      var err: Throwable? = throwable

      // RxJava wraps errors it could not deliver; unwrap to classify the real cause, which may be
      // null.
      if (err is UndeliverableException) {
        err = err.cause
      }

      // ignore benign io throwables
      if (err is IOException || err is SocketException) return@Consumer

      // also ignore interrupted streams that require no other intervention
      if (err is InterruptedException) return@Consumer

      // forward developer errors to the thread's uncaught exception handler
      if (err is NullPointerException ||
          err is IllegalArgumentException ||
          err is IllegalStateException) {
        // Developer errors are rethrown through the uncaught handler so they crash visibly instead
        // of being swallowed.
        Thread.currentThread().uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), err)
        return@Consumer
      }

      // Anything else, including a null cause, is only logged.
      Log.w(TAG, "Undeliverable exception", err)
    })
  }
}

/*
 * Each provide call pairs RxJava's io scheduler with the Android main-thread scheduler in a new
 * Schedulers value.
 */
package com.dorvofen.mapping.manager.internal.util

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers as RxSchedulers

class SchedulerProvider {

  fun provide(): Schedulers {
    return Schedulers(
        io = RxSchedulers.io(),
        main = AndroidSchedulers.mainThread())
  }
}

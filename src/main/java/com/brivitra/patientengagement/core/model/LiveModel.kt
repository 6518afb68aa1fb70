/*
 * Base Android view model that keeps a loading status, plus a separate status for MyChart Central
 * content; both start at UNSPECIFIED, and holders expose the model through ILiveModelHolder.
 */
package com.brivitra.patientengagement.core.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * Base [AndroidViewModel] that tracks its loading status.
 */
abstract class LiveModel(application: Application): AndroidViewModel(application) {
    open var loadingStatus = LoadingStatus.UNSPECIFIED
    var myChartCentralLoadingStatus = LoadingStatus.UNSPECIFIED

    enum class LoadingStatus {
        UNSPECIFIED,
        LOADING,
        SUCCESS,
        FAILURE,
        CANCELED
    }

    interface ILiveModelHolder {
        val liveModel: LiveModel?
    }
}

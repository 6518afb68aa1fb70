package com.belnovel.mobile.ble

import android.content.Context
import com.polidea.rxandroidble2.RxBleConnection
import com.belnovel.mobile.auth.PackageAccessException
import io.reactivex.Completable
import io.reactivex.Single

/*
 * Agamatrix meters: the app authorises itself to the meter with the maker's licence file (an
 * asset, by default "agamatrix.license"), reads the meter's settings and sets its clock through
 * the maker's own characteristics. The licence is not shipped, and the maker's characteristics are
 * not known here, so these steps fail.
 */

private const val AGAMATRIX_UNKNOWN = "The Agamatrix protocol is not available"

internal fun handleAuthorization(context: Context, connection: RxBleConnection, licenseFileName: String): Completable =
    Completable.fromAction {
        try {
            context.assets.open(licenseFileName).close()
        } catch (e: Exception) {
            throw BelnovelBluetoothException(BluetoothError.INVALID_LICENSE, cause = PackageAccessException("Failed to load license", e))
        }
        throw UnsupportedOperationException(AGAMATRIX_UNKNOWN)
    }

internal fun readSettings(connection: RxBleConnection): Single<AgamatrixSettings> =
    Single.error(UnsupportedOperationException(AGAMATRIX_UNKNOWN))

internal fun writeCustomTime(connection: RxBleConnection): Completable =
    Completable.error(UnsupportedOperationException(AGAMATRIX_UNKNOWN))

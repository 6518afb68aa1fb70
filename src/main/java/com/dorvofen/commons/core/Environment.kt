/*
 * Three-value enum made Parcelable so it can travel in Android bundles.
 */
package com.dorvofen.commons.core

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
enum class Environment : Parcelable {
    Dev,
    Stage,
    Prod
}

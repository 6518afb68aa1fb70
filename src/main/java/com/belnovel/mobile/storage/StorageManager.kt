/*
 * Declares how storage code gets preferences and file streams, so callers need not know whether
 * the data is encrypted.
 */
package com.belnovel.mobile.storage

import android.content.SharedPreferences
import androidx.annotation.RestrictTo
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URI

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface StorageManager {
  fun getSharedPreferences(name: String): SharedPreferences
  @Throws(IOException::class)
  fun openFileInput(uri: URI): InputStream
  @Throws(IOException::class)
  fun openFileOutput(uri: URI): OutputStream
  /**
   * Deletes a directory together with all its contents.
   */
  fun delete(uri: URI) = File(uri).deleteRecursively()
}

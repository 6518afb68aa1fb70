/*
 * Stores app data encrypted at rest by putting the androidx security library behind the
 * StorageManager contract. Each call builds a fresh encrypted preferences instance or
 * EncryptedFile from the same master key, so that key is needed to read anything back.
 */
package com.belnovel.mobile.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URI

class EncryptedStorageManager(
  private val context: Context, private val masterKey: MasterKey
) : StorageManager {
  /**
   * Keys use deterministic AES-SIV, so a preference name always maps to the same stored key and
   * lookups work.
   */
  override fun getSharedPreferences(name: String): SharedPreferences =
    EncryptedSharedPreferences.create(
      context,
      name,
      masterKey,
      EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
      EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

  @Throws(IOException::class)
  override fun openFileInput(uri: URI): InputStream =
    EncryptedFile.Builder(context,
      File(uri),
      masterKey,
      EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB)
      .build().openFileInput()

  /**
   * File(uri) needs an absolute file URI, and the library refuses to open output over an existing
   * file, so callers must delete it first.
   */
  @Throws(IOException::class)
  override fun openFileOutput(uri: URI): OutputStream =
    EncryptedFile.Builder(context,
      File(uri),
      masterKey,
      EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB)
      .build().openFileOutput()
}

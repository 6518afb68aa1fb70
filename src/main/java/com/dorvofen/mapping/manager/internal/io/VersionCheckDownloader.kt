/*
 * Declares a decryption-key fetch that uses a JWT interceptor, and a download that takes an etag
 * and returns a Maybe of String.
 */
package com.dorvofen.mapping.manager.internal.io

import com.dorvofen.mapping.manager.auth.JwtTokenInterceptor

import io.reactivex.Maybe
import io.reactivex.Single

internal interface VersionCheckDownloader {
    fun getDecryptionKey(url: String, jwtAuthInterceptor: JwtTokenInterceptor): Single<String>
    fun download(sourceUrl: String, destinationPath: String, etag: String): Maybe<String>
}

package com.dorvofen.mapping.manager.internal.io

import io.reactivex.Completable

/**
 * Thin wrapper for network calls
 */
internal interface Downloader {

    /**
     * Downloads a file from the provided URL and writes it to the desired drop point
     *
     * @param sourceUrl the source location for downloading
     * @param destinationPath the drop point for the downloaded file
     *
     * @return <@link Completable> result of the download
     */
    fun download(sourceUrl: String, destinationPath: String): Completable
}

/*
 * Two-outcome result callback; BuildingDownloader uses it to deliver the decryption key or the
 * failure.
 */
package com.dorvofen.mapping.manager;

public interface Callback<T> {
    void onSuccess(T value);
    void onFailure(Throwable t);
}

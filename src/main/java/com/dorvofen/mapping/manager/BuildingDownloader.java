/*
 * Downloads a building's zipped bundle over HTTP, saves it under rootDir/bundles/downloads, then
 * fetches the bundle decryption key and reports the outcome through DownloadCallback.
 * SharedPreferences stores the last eTag under each building id; a stored eTag marks the building
 * as cached, selects the shorter timeout and is sent as If-None-Match. A 304 answer, a transport
 * failure or a zero cache timeout all end in alreadyDownloaded, not in a new file. Both HTTP calls
 * use enqueue, so their callbacks run on OkHttp worker threads rather than the caller's thread.
 */
package com.dorvofen.mapping.manager;

import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dorvofen.commons.core.Environment;
import com.dorvofen.mapping.manager.auth.JwtTokenInterceptor;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class BuildingDownloader {
    public static final String TAG = BuildingDownloader.class.getSimpleName();
    /** The map keys' address (a setting: a run points it at its own server); %s is the environment's suffix. */
    public static String BUNDLE_DECRYPT_URL_FORMAT = "https://map-api%s.mapvendor.example/v3.0/keys";
    /**
     * Read timeouts in seconds: the shorter default applies when an eTag is stored for the
     * building, the longer one to a first download.
     */
    public static final int DEFAULT_FALLBACK_TIMEOUT = 10;
    public static final int INITIAL_LOAD_BUILDING_TIMEOUT = 60;

    public final String rootDir;
    public final JwtTokenInterceptor jwtAuthInterceptor;
    public final SharedPreferences preferences;
    /**
     * Timeout used for cached buildings; 0 means no request is made, and setCacheFallbackTimeout
     * maps negative values back to the default.
     */
    public int cacheFallbackTimeout = DEFAULT_FALLBACK_TIMEOUT;
    public Environment environment;

    public BuildingDownloader(String rootDir, JwtTokenInterceptor interceptor, SharedPreferences preferences, Environment env) {
        this.rootDir = rootDir;
        this.preferences = preferences;
        this.jwtAuthInterceptor = interceptor;
        this.environment = env;
    }

    /**
     * Outcomes of downloadBuilding: alreadyDownloaded when the stored bundle should be used,
     * onSuccess with the saved zip path and its key, onFailure otherwise.
     */
    public interface DownloadCallback {
        void alreadyDownloaded(long buildingId);
        void onSuccess(String pathToZippedBundle, String decryptionKey);
        void onFailure(Throwable throwable);
    }

    /**
     * Chooses a timeout from the cache state, then issues a conditional GET; a 200 answer is
     * written to <buildingId>.zip and is followed by the key request before onSuccess is called.
     */
    public void downloadBuilding(long buildingId, @NonNull HttpUrl downloadUrl, @NonNull final DownloadCallback callback) {
        logThread("downloadBuilding");
        Log.d(TAG, "/// --> Starting to download building bundle");

        final String buildingIdString = String.valueOf(buildingId);
        boolean isBuildingCached = isBuildingCached(buildingId);
        int downloadTimeout = calculateBuildingDownloadTimeout(isBuildingCached);

        Log.v(TAG, "Downloading building from : " + downloadUrl.toString());
        Log.d(TAG, "Building download timeout is set to " + downloadTimeout + " seconds");
        Log.v(TAG, "buildingIdString = " + buildingIdString);

        // With a stored eTag and a cache timeout of 0, no request is sent at all.
        if (isBuildingCached && downloadTimeout == 0) {
            Log.d(TAG, "Timeout is 0 seconds -- loading cached building directly");
            callback.alreadyDownloaded(buildingId);
            return;
        }

        // Only the read timeout is set from the computed value; the other client timeouts keep
        // OkHttp's defaults.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder().readTimeout(downloadTimeout, TimeUnit.SECONDS);

        // send the stored eTag, if any, so an unchanged bundle is answered with 304
        String eTag = preferences.getString(buildingIdString, "");

        OkHttpClient okHttpClient = httpClientBuilder
                .addInterceptor(new ETagInterceptor(eTag))
                .build();
        Request request = new Request.Builder().get().url(downloadUrl).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure, such as no connection or a timeout, is reported as
                // alreadyDownloaded, not onFailure.
                callback.alreadyDownloaded(buildingId);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logThread("downloadBuilding onResponse");

                File destination = new File(rootDir, "/bundles/downloads");
                if (!destination.mkdirs()) {
                    Log.e(TAG, "Failed to mkdirs for download folder");
                }

                if (response.code() == 200) {
                    Log.d(TAG, "Building bundle successfully downloaded");
                    File file = new File(destination, buildingIdString + ".zip");
                    Log.v(TAG, "file saved to : " + file.getAbsolutePath());
                    // The body is streamed straight to the file, and the finally block closes the
                    // response whether the write succeeds or fails.
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(response.body().source());
                    } catch (IOException e) {
                        Log.e(TAG, "Failed to save building bundle -- " + e.getLocalizedMessage());
                        callback.onFailure(e);
                        // Returning here skips the key request, so the stored eTag keeps its old
                        // value.
                        return;
                    } finally {
                        response.close();
                    }

                    // Headers stay readable after close, because only the body is released.
                    String etag = response.header("ETag");
                    // The eTag is saved only once the key is fetched, so a key failure leaves the
                    // previous eTag stored.
                    Log.d(TAG, "Retrieving decryption key to access the bundle");
                    getDecryptionKey(new Callback<String>() {
                        @Override
                        public void onFailure(Throwable throwable) {
                            Log.e(TAG, "Error retrieving decryption key -- " + throwable.getLocalizedMessage());
                            callback.onFailure(throwable);
                        }

                        @Override
                        public void onSuccess(String s) {
                            Log.d(TAG, "Decryption key retrieved successfully");
                            preferences.edit().putString(buildingIdString, etag).apply();
                            callback.onSuccess(file.getAbsolutePath(), s);
                        }
                    });
                } else if (response.code() == 304) {
                    Log.d(TAG, "ETag is unchanged -- Building ID = " + buildingIdString + " already cached");
                    response.close();
                    // A 304 leaves both the stored eTag and the existing zip untouched.
                    callback.alreadyDownloaded(buildingId);
                } else {
                    response.close();
                    // Any other status becomes onFailure with the code in the message.
                    callback.onFailure(new Exception("Could not load Building id = " + buildingId + "; response code = " + response.code()));
                }
            }
        });
    }

    /**
     * Calculates how long we should wait for a response from the server
     * If the building has been downloaded before, decrease the timeout
     *
     * @param isPreviouslyDownloaded True if {@link BuildingDownloader}
     *                               has downloaded the building
     * @return the timeout in seconds
     */
    public int calculateBuildingDownloadTimeout(boolean isPreviouslyDownloaded) {
        // With the defaults, a building with a stored eTag waits 10 seconds and a first download
        // waits 60.
        return isPreviouslyDownloaded ? cacheFallbackTimeout : INITIAL_LOAD_BUILDING_TIMEOUT;
    }


    /**
     * A building counts as cached when a non-empty eTag is stored under its id; without
     * preferences it never does.
     */
    private boolean isBuildingCached(long buildingId) {
        if (preferences == null) {
            return false;
        }

        String eTag = preferences.getString(String.valueOf(buildingId), "");
        return !eTag.isEmpty();
    }

    /**
     * Adds If-None-Match only when an eTag is known, so the server can answer 304 for an unchanged
     * bundle.
     */
    public static final class ETagInterceptor implements Interceptor {

        public final String eTag;

        public ETagInterceptor(String eTag) {
            this.eTag = eTag;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder request = chain.request().newBuilder();
            if (!eTag.isEmpty()) {
                request.addHeader("If-None-Match", eTag);
            }

            return chain.proceed(request.build());
        }
    }

    /**
     * Diagnostic helper that logs whether the caller is on the main thread, comparing this
     * thread's Looper with the main one.
     */
    private void logThread(String logString) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.v(TAG, logString + " -- Running on Main Thread");
        } else {
            Log.v(TAG, logString + " --  NOT Running on Main Thread; Thread name : " + Thread.currentThread().getName() + " id : " + Thread.currentThread().getId());
        }
    }

    public int getCacheFallbackTimeout() {
        return cacheFallbackTimeout;
    }

    /**
     * For example, -5 stores 10 and 0 stores 0, which makes a cached building load without any
     * request.
     */
    public void setCacheFallbackTimeout(int cacheFallbackTimeout) {
        if (cacheFallbackTimeout < 0) {
            this.cacheFallbackTimeout = DEFAULT_FALLBACK_TIMEOUT;
        } else {
            this.cacheFallbackTimeout = cacheFallbackTimeout;
        }
    }

    /**
     * Moshi target for the key endpoint's JSON, whose bundleSecretKey field carries the key.
     */
    public static final class DecryptionKeyResponse {
        public final String bundleSecretKey;

        public DecryptionKeyResponse(@NonNull String bundleSecretKey) {
            this.bundleSecretKey = bundleSecretKey;
        }
    }

    /**
     * Fills the %s of BUNDLE_DECRYPT_URL_FORMAT with "-dev" for Dev, "-stage" for Stage and
     * nothing for any other environment; Locale.US keeps the formatting independent of the device
     * locale.
     */
    private String constructDecryptionKeyUrl(){
        String urlSuffix = "";
        switch (environment){
            case Dev:
                urlSuffix = "-dev";
                break;
            case Stage:
                urlSuffix =  "-stage";
                break;
            default:
                break;
        }

        // construct the keys url
        return String.format(Locale.US, BUNDLE_DECRYPT_URL_FORMAT, urlSuffix);
    }

    /**
     * Requests the bundle key through a client that runs the JWT interceptor, and reports either
     * the key or a failure through the callback.
     */
    private void getDecryptionKey(@NonNull final Callback<String> callback) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(jwtAuthInterceptor).build();
        HttpUrl url = HttpUrl.parse(constructDecryptionKeyUrl());

        Request request = new Request.Builder().get().url(url).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override public void onFailure(Call call, IOException e) {
                Log.d(TAG, "Decryption key request failed");
                callback.onFailure(e);
            }

            @Override public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    Log.d(TAG, "Decryption key request successful");
                    try {
                        // string() reads the whole body and closes it, so this branch needs no
                        // explicit close.
                        String responseString = response.body().string();
                        Moshi moshi = new Moshi.Builder().addLast(new KotlinJsonAdapterFactory()).build();
                        JsonAdapter<DecryptionKeyResponse> adapter = moshi.adapter(DecryptionKeyResponse.class);
                        DecryptionKeyResponse decryptionKeyResponse = adapter.fromJson(responseString);

                        // A missing body object or an empty key is treated as a failure, so
                        // onSuccess never receives an empty key.
                        if (decryptionKeyResponse != null && !TextUtils.isEmpty(decryptionKeyResponse.bundleSecretKey)) {
                            callback.onSuccess(decryptionKeyResponse.bundleSecretKey);
                        } else {
                            callback.onFailure(new Exception("Invalid decryption key"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure(e);
                    }
                } else if (response.code() == 401) {
                    Log.d(TAG, "Unauthorized request to decryption key endpoint");
                    response.close();
                    // A 401 is reported as a SecurityException, so callers can tell an
                    // authorization failure from other errors.
                    callback.onFailure(new SecurityException("Unauthorized request"));
                } else {
                    Log.d(TAG, "Failed to get decryption key. Response code: " + response.code());
                    response.close();
                    callback.onFailure(new Exception("Decryption key request failed. Response code: " + response.code()));
                }
            }
        });
    }
}

/*
 * Stores records in AppStorage and uploads each on one background thread, posting JSON with the
 * current user's organization, user ID and token. An image passed to queueRecord is kept per
 * record and added as Base64 JPEG. Only an HTTP success removes a record and its image; success
 * and failure both reach the volatile listener on the upload thread.
 */
package com.belnovel.mobile.storage

import android.graphics.Bitmap
import android.util.Base64
import com.belnovel.common.GsonUtil
import com.belnovel.mobile.BelnovelApiLogger
import com.belnovel.mobile.QueueListener
import com.belnovel.mobile.auth.AuthManager
import com.belnovel.mobile.record.Record
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Uploads queued records, one at a time on a background thread, to the signed-in user's account
 * in the device cloud. An uploaded record leaves the queue; a failed one stays queued and the
 * listener hears of the error.
 */
class SessionQueue internal constructor(
    apiUrl: String,
    private val authManager: AuthManager,
    private val appStorage: AppStorage
) {
    internal interface RecordService {
        @POST("organizations/{organization}/users/{user}/records")
        fun submit(
            @Path("organization") organization: String,
            @Path("user") user: String,
            @Header("X-Belnovel-Mobile-Token") token: String,
            @Body body: RequestBody
        ): Call<ResponseBody>
    }

    private val service: RecordService = Retrofit.Builder()
        .baseUrl(apiUrl)
        .client(OkHttpClient.Builder().addInterceptor(BelnovelApiLogger()).build())
        .build()
        .create(RecordService::class.java)
    /**
     * A single thread runs uploads one at a time, in the order they were scheduled.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Written on the caller's thread and read on the upload thread, so each access locks the map;
     * records are matched by their equals.
     */
    private val images = mutableMapOf<Record, Bitmap>()

    @Volatile
    private var queueListener: QueueListener? = null

    fun setQueueListener(listener: QueueListener?) {
        queueListener = listener
    }

    fun getQueuedRecords(): List<Record> = appStorage.getQueuedRecords()

    fun queueRecord(record: Record, image: Bitmap?) {
        // The image is stored before the record is scheduled, so the upload task finds it.
        if (image != null) synchronized(images) { images[record] = image }
        queueRecords(listOf(record))
    }

    fun queueRecords(records: Collection<Record>) {
        // Storage is filled before any task is scheduled, because each upload first checks that
        // its record is still there.
        appStorage.addQueuedRecords(records)
        records.forEach { record -> executor.execute { upload(record) } }
    }

    /** Drops every record not yet uploaded. */
    fun clear() {
        appStorage.clearQueuedRecords()
        synchronized(images) { images.clear() }
    }

    private fun upload(record: Record) {
        // A record that was cleared or already uploaded since it was scheduled is skipped without
        // telling the listener.
        if (!appStorage.getQueuedRecords().contains(record)) return
        try {
            val user = authManager.getCurrentUser() ?: throw IllegalStateException("No user")
            val json = GsonUtil.getInstance().toJsonTree(record).asJsonObject
            synchronized(images) { images[record] }?.let { json.addProperty("image", encode(it)) }
            val response = service.submit(
                user.organizationID,
                user.belnovelUserID,
                user.accessToken,
                json.toString().toRequestBody("application/json".toMediaType())
            ).execute()
            // A non-2xx status throws, so the record stays queued and the error goes to onError
            // below.
            if (!response.isSuccessful) throw HttpException(response)
            response.body()?.close()
            // An exception anywhere above, such as no signed-in user or a network failure, skips
            // these lines and keeps the record and its image.
            appStorage.removeQueuedRecord(record)
            synchronized(images) { images.remove(record) }
            queueListener?.onRecordProcessed(record)
        } catch (e: Exception) {
            queueListener?.onError(record, e)
        }
    }

    private fun encode(image: Bitmap): String {
        val out = ByteArrayOutputStream()
        // Quality 90 JPEG; NO_WRAP keeps the Base64 text free of line breaks inside the JSON
        // string.
        image.compress(Bitmap.CompressFormat.JPEG, 90, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}

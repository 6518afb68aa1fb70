package com.belnovel.mobile;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.record.Record;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.HttpException;

/**
 * The base {@link Session} model.
 */
final class SessionImpl extends Session implements QueueListener {
    /**
     * Submit a single record to the session.
     *
     * @param record a standard {@link Record} object.
     */
    @Override
    public void submitRecord(@NonNull Record record) {
        // LOCK is also taken by the two-argument overload; Java monitors are reentrant, so nesting
        // it here does not deadlock.
        synchronized (LOCK) {
            submitRecord(record, null);
        }
    }

    /**
     * Submit a single record to the session. If the current user cannot submit records,
     * this will not submit any data, and this will call {@link SessionListener#didFailToSubmitRecord(Record, Error)}.
     *
     * @param record a standard {@link Record} object.
     * @param image  the image to upload with the record
     */
    @Override
    public void submitRecord(@NonNull Record record, @Nullable Bitmap image) {
        synchronized (LOCK) {
            // Without a user who may submit, nothing is queued and the record is reported to the
            // listener as failed.
            if (!appComponent.getAuthManager().userCanSubmitRecords()) {
                // no active user
                onError(record, new InvalidUserException("Invalid User"));
            } else {
                // queue is available; queue up the data
                appComponent.getSessionQueue().queueRecord(record, image);
            }
        }
    }

    /**
     * Registering as queue listener routes queue outcomes back into onError and onRecordProcessed.
     */
    public SessionImpl(@NonNull AppComponent appComponent) {
        super(appComponent);
        BelnovelLog.i("Loaded Acme user session");
        appComponent.getSessionQueue().setQueueListener(this);
    }

    @Override
    public @NotNull List<Record> getQueuedRecords() {
        return appComponent.getSessionQueue().getQueuedRecords();
    }

    @Override
    public void onError(Record record, Throwable throwable) {
        // The listener is read once, so the posted callback uses it even if it is cleared before
        // the executor runs.
        SessionListener listener = sessionListener.get();

        // send error to anyone that is listening to record events
        if (listener != null && ! callbacksAreSilenced()) {
            appComponent.getMainExecutor().execute(() -> listener.didFailToSubmitRecord(record, new Error(throwable)));
        }
        // A 401 ends the session whether or not any listener was notified.
        if (throwable instanceof HttpException && ((HttpException) throwable).code() == 401) {
            // bad authorization token
            endSession();
        }
    }

    @Override
    public void onRecordProcessed(Record record) {
        SessionListener listener = sessionListener.get();

        if (listener != null && ! callbacksAreSilenced()) {
            appComponent.getMainExecutor().execute(() -> listener.didSubmitRecord(record));
        }
    }

    /**
     * Submit records from different types. The collection may contain any objects that extend the {@link Record} class
     *
     * @param records the records that you are submitting
     */
    @Override
    public void submitRecords(@NonNull Collection<Record> records) {
        synchronized (LOCK) {
            // Storage counts are logged before and after queueing so the growth can be checked.
            BelnovelLog.d("Queued records size is " + appComponent.getAppStorage().getQueuedRecords().size());
            BelnovelLog.d("Submitting %d records", records.size());
            if (!appComponent.getAuthManager().userCanSubmitRecords()) {
                // no active user
                for (Record record : records) {
                    // Each record gets its own failure callback; an empty collection produces
                    // none.
                    onError(record, new InvalidUserException("Invalid User"));
                }
            } else {
                // queue is available; queue up the data
                appComponent.getSessionQueue().queueRecords(records);
                BelnovelLog.d("Queued records size is " + appComponent.getAppStorage().getQueuedRecords().size());
            }
        }
    }
}

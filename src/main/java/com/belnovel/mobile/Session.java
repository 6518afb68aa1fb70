package com.belnovel.mobile;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belnovel.mobile.record.Record;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

/**
 * The signed-in user's session with the device cloud: records submitted here are queued and
 * uploaded to the user's account. One instance serves the whole app.
 */
public abstract class Session {
    private static volatile Session instance;

    protected final Object LOCK = new Object();
    @NonNull
    protected final AppComponent appComponent;
    @NonNull
    protected WeakReference<SessionListener> sessionListener = new WeakReference<>(null);
    private volatile boolean silenced = false;

    protected Session(@NonNull AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    @NonNull
    public static Session getInstance(@NonNull Context context) {
        Session session = instance;
        if (session == null) {
            synchronized (Session.class) {
                session = instance;
                if (session == null) {
                    session = new SessionImpl(BelnovelMobile.init(context).getAppComponent());
                    instance = session;
                }
            }
        }
        return session;
    }

    /** The signed-in user, or null when no session has been started. */
    @Nullable
    public User getUser() {
        return appComponent.getAuthManager().getCurrentUser();
    }

    /** Signs the user in, so records can be submitted to their account. */
    public void startSessionWithUser(@NonNull User user) throws InvalidUserException {
        synchronized (LOCK) {
            appComponent.getAuthManager().login(user);
            silenced = false;
        }
    }

    /** Signs the user out and drops records not yet uploaded; their outcomes are no longer reported. */
    public void endSession() {
        synchronized (LOCK) {
            silenced = true;
            appComponent.getSessionQueue().clear();
            appComponent.getAuthManager().logout();
        }
    }

    /** The listener is held weakly. */
    public void setSessionListener(@Nullable SessionListener listener) {
        sessionListener = new WeakReference<>(listener);
    }

    protected boolean callbacksAreSilenced() {
        return silenced;
    }

    public abstract void submitRecord(@NonNull Record record);

    public abstract void submitRecord(@NonNull Record record, @Nullable Bitmap image);

    public abstract void submitRecords(@NonNull Collection<Record> records);

    @NonNull
    public abstract List<Record> getQueuedRecords();
}

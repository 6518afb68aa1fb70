package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * Utility support type for the PEObservable implementations that forwards fired events to a
 * callback while holding only a weak reference to the observer.
 */
final class PEEventDelegated {
    /**
     * Null until delegate is called; calling fire before that throws.
     */
    private IPEDelegatedCallbackInternal _callback;

    /**
     * Initializes a delegation object.
     */
    public PEEventDelegated() { }

    /**
     * Initializes the delegated object so when fire is called, the lifted callback (which is
     * much easier to use) is called with the passed in observer.
     * This simplifies the PEObservable logic as there is nothing special happening it needs
     * to deal with.
     * @param observer a reort to the observer to notify
     * @param callback callback to perform the delegate action
     * @param <ObserverType> The type of observer being used
     */
    public <ObserverType> void delegate(@NonNull ObserverType observer,
                                        @NonNull final IPEDelegatedCallback<ObserverType> callback) {
        // Only a weak reference is kept, so binding does not extend the observer's lifetime.
        final WeakReference<ObserverType> weakObserver = new WeakReference<>(observer);

        _callback = new IPEDelegatedCallbackInternal() {
            @Override
            public void fire() {
                ObserverType observer = weakObserver.get();
                // Events for collected observers are dropped without error.
                if(observer != null) {
                    callback.onCallback(observer);
                }
            }
        };
    }

    /**
     * Performs the callback.
     */
    public void fire() {
        _callback.fire();
    }

    public interface IPEDelegatedCallback<ObserverType> {
        void onCallback(ObserverType observer);
    }

    public interface IPEDelegatedCallbackInternal {
        void fire();
    }
}

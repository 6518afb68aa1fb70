package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Utility support type for the PEObservable implementations that forwards fired outputs to a
 * callback while holding only a weak reference to the observer.
 * @param <Outputs> The type of tuple that encapsulations the outputs for the delegated method
 */
final class PEDelegated<Outputs> {
    /**
     * Null until delegate is called; calling fire before that throws.
     */
    private IPEDelegatedCallbackInternal<Outputs> _callback;

    /**
     * Initializes a delegation object.
     */
    public PEDelegated() { }

    /**
     * Initializes the delegated object so when fire is called, the lifted callback (which is
     * much easier to use) is called with the passed in observer and the supplied outputs.
     * This simplifies the PEObservable logic as there is nothing special happening it needs
     * to deal with.
     * @param observer a reort to the observer to notify
     * @param callback callback to perform the delegate action
     * @param <ObserverType> The type of observer being used
     */
    public <ObserverType> void delegate(@NonNull ObserverType observer,
                                        @NonNull final IPEDelegatedCallback<ObserverType, Outputs> callback) {
        // Only a weak reference is kept, so a collected observer is skipped silently instead of
        // being retained.
        final WeakReference<ObserverType> weakObserver = new WeakReference<>(observer);
        _callback = new IPEDelegatedCallbackInternal<Outputs>() {
            @Override
            public void fire(@Nullable Outputs outputs) {
                ObserverType observer = weakObserver.get();

                // The callback is skipped once the observer is collected, so no callback ever sees
                // a null observer.
                if(observer != null) {
                    callback.onCallback(observer, outputs);
                }
            }
        };
    }

    /**
     * Performs the callback with the outputs to pass into the callback.
     * @param outputs the outputs to pass into callback.
     */
    public void fire(@Nullable Outputs outputs) {
        _callback.fire(outputs);
    }

    public interface IPEDelegatedCallback<ObserverType, Outputs> {
        void onCallback(@NonNull ObserverType observer, @Nullable Outputs outputs);
    }

    public interface IPEDelegatedCallbackInternal<Outputs> {
        void fire(@Nullable Outputs outputs);
    }
}

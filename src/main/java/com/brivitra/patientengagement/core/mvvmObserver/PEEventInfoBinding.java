package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Used internally by PEEventInfoObservable to bind an observer to get notifications when
 * it fires. This version of the PEEventBinding takes a parameterizable callback that have
 * additional outputs passed in.  Better used when you feel the need to associate additional
 * information relevant to the event with the event.
 * @param <EventInfo> The type of additional information to associate with the event being
 * notified to the observer.
 */
class PEEventInfoBinding<EventInfo> extends PEBinding {
    /**
     * Event info is passed through unchanged and may be null.
     */
    final PEDelegated<EventInfo> _eventDelegate;

    public <ObserverType> PEEventInfoBinding(@NonNull ObserverType observer,
                                             @NonNull final IPEEventInfoListener<ObserverType, EventInfo> callbacks) {
        super(observer);

        _eventDelegate = new PEDelegated<>();
        // The callback receives the live observer from the delegate, which skips collected ones.
        _eventDelegate.delegate(observer, new PEDelegated.IPEDelegatedCallback<ObserverType, EventInfo>() {
            @Override
            public void onCallback(@NonNull ObserverType observer, @Nullable EventInfo args) {
                callbacks.onEvent(observer, args);
            }
        });
    }
}

package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;

/**
 * Used internally by PEEventObservable to bind an observer to get notifications when it fires.
 * This stripped down version of the PEEventInfoBinding takes a parameterizable callback that
 * has no additional outputs.  This is the easiest general path for creating an object that
 * observers will bind to in order to get notified when it fires.  The developer supplies the
 * observer of some type when binding, and that type and only that type is the type the callback
 * is invoked on.
 * @see PEEventObservable
 */
class PEEventBinding extends PEBinding {
    /**
     * Assigned once in the constructor, so each binding fires through one fixed callback.
     */
    final PEEventDelegated _eventDelegate;

    public <ObserverType> PEEventBinding(@NonNull ObserverType observer, @NonNull final IPEEventListener<ObserverType> callbacks) {
        super(observer);

        _eventDelegate = new PEEventDelegated();
        // The callback gets the observer as the delegate supplies it, so callers need not hold
        // their own reference to it.
        _eventDelegate.delegate(observer, new PEEventDelegated.IPEDelegatedCallback<ObserverType>() {
            @Override
            public void onCallback(ObserverType observer) {
                callbacks.onEvent(observer);
            }
        });
    }
}

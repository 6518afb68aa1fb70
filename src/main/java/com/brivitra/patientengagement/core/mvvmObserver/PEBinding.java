package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Used internally by PEObservable and PEBindingManager to bind and unbind an observer from an
 * observable.  Contains the weak reference to the observer.  Implements the weak reference
 * pattern so we don't hold strong references to the observers.
 */
abstract class PEBinding {
    /**
     * Held weakly so a binding never keeps its observer from being garbage collected.
     */
    private WeakReference<Object> _weakObserver;

    public <ObserverType> PEBinding(@NonNull ObserverType observer) {
        _weakObserver = new WeakReference<>(observer);
    }

    public final boolean containsObserver(@Nullable Object observer) {
        // Compares by identity, not equals, and is false once the observer has been collected.
        return observer != null && _weakObserver != null && _weakObserver.get() == observer;
    }

    @Nullable
    public final Object getObserver() {
        return _weakObserver == null ? null : _weakObserver.get();
    }

    public final boolean observerStillAllocated() {
        return _weakObserver != null && _weakObserver.get() != null;
    }
}

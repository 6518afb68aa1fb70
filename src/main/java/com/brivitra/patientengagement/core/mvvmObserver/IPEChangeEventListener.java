package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Parameterizable callbacks interface for handling what happens when a value associated
 * with a PEChangeObservable changes. This interface is used to create a bound PEChangeBinding.
 * @param <ObserverType> Type of the observer that is bound
 * @param <Value> Type of the value being observed
 */
public interface IPEChangeEventListener<ObserverType, Value> {
    /**
     * Value changed handler
     * @param observer Observer that is bound.
     * @param oldValue The value of the Observable prior to the notification.
     * @param newValue The current value of the Observable that generated the notification.
     */
    void onChange(@NonNull ObserverType observer,
                  @Nullable Value oldValue, @Nullable Value newValue);
}

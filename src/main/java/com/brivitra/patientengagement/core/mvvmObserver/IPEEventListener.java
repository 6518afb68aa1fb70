package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;

/**
 * Parameterizable callbacks interface for handling what happens when a PEEventObservable
 * event is fired. This interface is used to create a bound PEEventBinding.
 * @param <ObserverType> Type of the observer that is bound
 */
public interface IPEEventListener<ObserverType> {

    /**
     * Event handler
     * @param observer The bound observer.
     */
    void onEvent(@NonNull ObserverType observer);
}

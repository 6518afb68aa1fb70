package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Parameterizable callbacks interface for handling what happens when a PEEventInfoObservable
 * event is fired. This interface is used to create a bound PEEventInfoBinding.
 * @param <ObserverType> Type of the observer that is bound
 * @param <EventInfo> Type of the data associated with the event being listened for.
 */
public interface IPEEventInfoListener<ObserverType, EventInfo> {

    /**
     * Event handler
     * @param observer The bound observer.
     * @param eventInfo The event info associated with the event.
     */
    void onEvent(@NonNull ObserverType observer, @Nullable EventInfo eventInfo);
}

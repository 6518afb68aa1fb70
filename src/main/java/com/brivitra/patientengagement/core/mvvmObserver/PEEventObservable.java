package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;

/**
 * Defines a PEObservable that can be bound to and fired.
 */
public final class PEEventObservable extends PEObservable<PEEventBinding> {

    /**
     * Binds the given event listener to this event for the given observer.
     *
     * @param <ObserverType> The type of the observing object.
     * @param observer The observing object to bind an event listener to.
     * @param eventListener The event listener that will be called in response to the event.
     */
    @SuppressWarnings("unused")
    public <ObserverType> void bind(
            @NonNull ObserverType observer,
            @NonNull IPEEventListener<ObserverType> eventListener
    ) {
        // storeBinding first drops any existing binding whose observer is this same object, so
        // binding again replaces the earlier listener rather than adding a second one.
        storeBinding(new PEEventBinding(observer, eventListener));
    }

    /**
     * Fires this event, informing any observers who are listening to this (using .bind( ... )) that the event
     * has occurred.
     * Calls the respective listener for this event on each appropriate object.
     */
    @SuppressWarnings("unused")
    public void fire() {

        performActionOnEachBinding(new IAction<PEEventBinding>() {
            @Override
            public void performAction(PEEventBinding binding) {
                // The delegate passes the observer object, not the binding, to the listener;
                // bindings whose observer is gone have already been filtered out by
                // performActionOnEachBinding.
                binding._eventDelegate.fire();
            }
        });
    }
}

package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * General-purpose basic observable type for an MVVM object graph.  The observable represents
 * an event or action that has occurred. The end use of what happens to an observer after it
 * has been recognized as an observer by PEEventInfoObservable.fire depends on the delegation
 * callback provided by the implementer.
 * @param <EventInfo> The additional data passed into the observable to be provided to the bound
 *                    observer.
 */
public final class PEEventInfoObservable<EventInfo> extends PEObservable<PEEventInfoBinding<EventInfo>> {

    /**
     * Binds a PEEventInfoBinding to the PEEventInfoObservable.
     * @param observer The bound observer.
     * @param callbacks IPEEventInfoListener callback object called whenever fire method of the observable
     *                  is called.
     * @param <ObserverType> Type of the observer being bound.
     */
    public <ObserverType> void bind(@NonNull ObserverType observer,
                        @NonNull IPEEventInfoListener<ObserverType, EventInfo> callbacks) {
        // Each call adds a new binding, so binding twice may deliver each event twice, depending
        // on storeBinding.
        storeBinding(new PEEventInfoBinding<>(observer, callbacks));
    }

    /**
     * Fires the event to notify all the bindings, passing along the supplied event info.
     * Note that bindings can modify the observable re-entrantly while this call is happening.
     * @param info The event info passed to each bound observer.
     */
    public void fire(@Nullable final EventInfo info) {
        // Info is passed to every binding unchanged; nothing is kept, so observers that bind later
        // never see past events.
        performActionOnEachBinding(new IAction<PEEventInfoBinding<EventInfo>>() {
            @Override
            public void performAction(PEEventInfoBinding<EventInfo> binding) {
                // A collected observer's binding is skipped here by its delegate rather than by
                // this loop.
                binding._eventDelegate.fire(info);
            }
        });
    }
}

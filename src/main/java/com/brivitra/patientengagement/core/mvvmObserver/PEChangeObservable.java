package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * General-purpose basic observable type for an MVVM object graph consisting of
 * just a value.  In the presentation model, this might represent a 'notify property changed'
 * pattern to which observers can bind.  PEChangeObservable single values, so use PEListObservable
 * if you intend to manage and observe a collection of objects.  Works best with IPEChangeEventListener,
 * which will tell observers the old value and the new value of the observable.
 * @param <Value> The type of the value being observed for changes.
 */
public final class PEChangeObservable<Value> extends PEObservable<PEChangeBinding<Value>> {
    /**
     * May be null; the initial value given to the constructor is not announced to bindings.
     */
    private Value _value;

    /**
     * Creates a PEChangeObservable with an initial value.
     * @param initialValue The original value of the observable.
     */
    public PEChangeObservable(@Nullable Value initialValue) {
        this._value = initialValue;
    }

    /**
     * Binds a PEChangeBinding to the PEChangeObservable.
     * @param observer  The bound observer.
     * @param callbacks IPEChangeEventListener callback object called whenever the observable
     *                  fires to notify of a change in value.
     * @param <ObserverType> Type of the observer being bound.
     */
    public <ObserverType> void bind(@NonNull ObserverType observer,
                                    @NonNull IPEChangeEventListener<ObserverType, Value> callbacks) {
        storeBinding(new PEChangeBinding<>(observer, callbacks));
    }

    /**
     * Binds a PEChangeBinding to the PEChangeObservable and immediately fires the new binding
     * with the current value.
     * @param observer  The bound observer.
     * @param callbacks IPEChangeEventListener callback object called whenever the observable
     *                  fires or when initial binding occurs to notify the current value.
     * @param <ObserverType> Type of the observer being bound.
     */
    public <ObserverType> void bindAndFire(@NonNull ObserverType observer,
                                    @NonNull IPEChangeEventListener<ObserverType, Value> callbacks) {
        PEChangeBinding<Value> peChangeBinding = new PEChangeBinding<>(observer, callbacks);
        storeBinding(peChangeBinding);
        // The first fire reports null as the old value, even if an earlier value existed before
        // binding.
        peChangeBinding._changeDelegate
                .fire(new PEChangeBinding.PEChangeOutputs<Value>(null, _value));
    }

    /**
     * Gets the current value of the observable.
     * @return  The current value of the observable.
     */
    @Nullable
    public Value getValue() {
        return _value;
    }

    /**
     * Sets the current value of the observable and fires to notify all the bindings that the
     * value has changed.  Note that bindings can modify the observable re-entrantly while
     * this subscriber call call is happening.
     * @param value The new value of the observable.
     */
    public void setValue(@Nullable final Value value) {
        // Captured before the assignment so each binding sees the value being replaced.
        final Value tempOldValue = _value;
        this._value = value;

        performActionOnEachBinding(new IAction<PEChangeBinding<Value>>() {
            @Override
            public void performAction(PEChangeBinding<Value> binding) {
                // Reads _value at fire time, so if a binding sets the value re-entrantly, later
                // bindings see the newer value as the new value while still getting the original
                // old value.
                binding._changeDelegate
                        .fire(new PEChangeBinding.PEChangeOutputs<>(tempOldValue, _value));
            }
        });
    }
}

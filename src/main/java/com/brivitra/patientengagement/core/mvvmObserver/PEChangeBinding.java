package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Used internally by PEChangeObservable to bind an observer to get notifications when the
 * value of the observable is modified.
 * @param <Value> The type of the value being observed.
 */
final class PEChangeBinding<Value> extends PEBinding {
    /**
     * Carries the old and new value as one tuple so a single delegate type serves change
     * notifications.
     */
    PEDelegated<PEChangeOutputs<Value>> _changeDelegate;

    public static class PEChangeOutputs<OutputValue> {
        @Nullable OutputValue _oldValue;
        @Nullable OutputValue _newValue;

        public PEChangeOutputs(@Nullable OutputValue oldValue, @Nullable OutputValue newValue) {
            this._oldValue = oldValue;
            this._newValue = newValue;
        }
    }

    public <ObserverType> PEChangeBinding(@NonNull ObserverType observer, @NonNull final IPEChangeEventListener<ObserverType, Value> callbacks) {
        super(observer);

        this._changeDelegate = new PEDelegated<>();
        this._changeDelegate.delegate(observer, new PEDelegated.IPEDelegatedCallback<ObserverType, PEChangeOutputs<Value>>() {
            @Override
            public void onCallback(@NonNull ObserverType observer, @Nullable PEChangeOutputs<Value> args) {
                // Null arguments are passed on as a change from null to null rather than skipped.
                if(args == null) {
                    callbacks.onChange(observer, null, null);
                } else {
                    callbacks.onChange(observer, args._oldValue, args._newValue);
                }
            }
        });
    }
}

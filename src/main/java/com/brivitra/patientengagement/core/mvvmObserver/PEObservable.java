package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines something that can be watched by another object for changes.
 */
public abstract class PEObservable<BindingType extends PEBinding> {

    /**
     * An action that is performed on each binding.
     * @param <BindingType> The binding type that is received by the `performAction` method.
     */
    public interface IAction<BindingType> {

        /**
         * The method that will be performed on each binding.
         * @param binding The binding to use for the action.
         */
        void performAction(BindingType binding);
    }

    /**
     * The bindings between this observable and all other objects that are listening to changes of this observable.
     */
    @Nullable
    private List<BindingType> _bindings = new ArrayList<>();

    /**
     * Performs the provided action on each binding related to this observable.
     * @param action The action to perform.
     */
    public void performActionOnEachBinding(@NonNull final IAction<BindingType> action) {

        // Clear any old references to objects that were destroyed.
        _bindings = ListUtil.filter(_bindings, new ListUtil.IConditionalPredicate<BindingType>() {
            @Override
            public boolean apply(BindingType binding) {
                // Bindings whose observers no longer exist are dropped here on every fire, which
                // is the only automatic cleanup.
                return binding.observerStillAllocated();
            }
        });
        // The result of filter is treated as possibly null, so the list is reset to keep the loop
        // and later add calls valid.
        if (_bindings == null) _bindings = new ArrayList<>();

        // Perform the action on each binding
        for (BindingType binding : _bindings) {
            action.performAction(binding);
        }
    }

    /**
     * Removes the specified observer from this observable.
     * @param observer The observer to remove.
     */
    @SuppressWarnings("unused")
    public void removeObserver(@NonNull Object observer) {

        // Get all bindings that this observer doesn't apply to.
        _bindings = ListUtil.filter(_bindings, new ListUtil.IConditionalPredicate<BindingType>() {
            @Override
            public boolean apply(BindingType other) {
                // Bindings are matched by containsObserver rather than by reference, unlike in
                // storeBinding.
                return !other.containsObserver(observer);
            }
        });

        // PEBindingManager is told about the removal so its own record of bindings matches this
        // observable's list.
        PEBindingManager.notifyRemovedBinding(observer, this);
    }

    /**
     * Stores the given binding to the underlying set.
     * Does nothing if the binding has no observer.
     * @param binding The binding that will be bound to this observable.
     */
    public void storeBinding(@NonNull final BindingType binding) {

        // If the observer is null, there's nothing to bind
        final Object observer = binding.getObserver();
        // A binding without an observer is never stored and sends no notification.
        if (observer == null) return;

        // Remove the old binder for the given observer.
        // A new binder with the updated action will be bound again.
        // This avoids duplicate bindings.
        _bindings = ListUtil.filter(_bindings, new ListUtil.IConditionalPredicate<BindingType>() {
            @Override
            public boolean apply(BindingType other) {
                Object currentObserver = other.getObserver();
                // Stale bindings with a missing observer are also pruned during this pass.
                if (currentObserver == null) return false;
                // Reference identity is used, so an observer can hold only one binding per
                // observable even if equals treats two observers as the same.
                return currentObserver != observer;
            }
        });

        if (_bindings == null) _bindings = new ArrayList<>();

        // Add the new binder to the binding array.
        _bindings.add(binding);

        // The notification runs only after the binding has been added.
        PEBindingManager.notifyStoredBinding(observer, this);
    }
}

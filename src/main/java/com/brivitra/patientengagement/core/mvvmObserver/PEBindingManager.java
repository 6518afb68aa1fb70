/*
 * Keeps a process-wide table from each observer, held weakly, to weak references of the
 * observables it is bound to, so that one call can unbind an observer from all of them.
 * notifyStoredBinding first purges dead entries, then adds the observable to the observer's list.
 * notifyRemovedBinding drops one observable from that list. removeBindingsFromObserver calls
 * removeObserver on each live observable, deletes the observer's entry, and discards the singleton
 * once no live bindings remain. Matching is always done on referents with ==, never with equals.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.MapUtil;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The binding manager is a singleton that provides relatively low level functionality for storing
 * a mapping from observers to the observables they are bound to.
 */
public final class PEBindingManager {
    /**
     * Created lazily by getInstance and reset to null by removeBindingsFromObserver when nothing
     * live is stored, so the next call starts over with a null bindingInfo.
     */
    private static PEBindingManager instance;
    /**
     * A WeakReference's equals is identity on the wrapper itself, so a freshly built WeakReference
     * never matches a stored key; every lookup therefore scans the entries and compares referents.
     * Null until notifyStoredBinding first fills it.
     */
    private HashMap<WeakReference<Object>, List<WeakReference<PEObservable>>> bindingInfo;

    private PEBindingManager() {}

    @NonNull
    private static PEBindingManager getInstance() {
        if(instance == null) {
            instance = new PEBindingManager();
        }

        return instance;
    }

    @Nullable
    private List<WeakReference<PEObservable>> getObservablesForObserver(@Nullable final Object observer) {
        // Null observers have no entry, and callers treat null as "nothing bound".
        if(observer == null) return null;

        // Yields the list of the first entry whose key still refers to this very observer object,
        // compared by identity.
        return  MapUtil.getFirstValueWhere(this.bindingInfo,
                new MapUtil.IConditionalPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
                    @Override
                    public boolean apply(WeakReference<Object> previousObserver, List<WeakReference<PEObservable>> value) {
                        return previousObserver != null
                                && previousObserver.get() != null
                                && previousObserver.get() == observer;
                    }
                });
    }

    /**
     * Static bridge so the anonymous transform in purgeEmptyBindings can reach the instance check
     * through an explicit instance.
     */
    private static boolean isBindingPairEmptyFor(PEBindingManager self,
                                                 WeakReference<Object> key, List<WeakReference<PEObservable>> value) {
        return self.isBindingPairEmpty(key, value);
    }

    /**
     * A pair is empty when the key is null or its observer was collected, or when no listed
     * observable is still alive. For example, a live observer with [collected ref, null] is empty,
     * while one live observable makes the pair non-empty.
     */
    private boolean isBindingPairEmpty(@Nullable WeakReference<Object> observer, @NonNull List<WeakReference<PEObservable>> observables) {
        if(observer != null && observer.get() != null) {
            for(WeakReference<PEObservable> observable : observables) {
                if(observable != null && observable.get() != null) {
                    return false;
                }
            }
        }

        return true;
    }

    private boolean isBindingInfoEntryEmpty(@NonNull Map.Entry<WeakReference<Object>, List<WeakReference<PEObservable>>> bindingInfoEntry) {
        return isBindingPairEmpty(bindingInfoEntry.getKey(), bindingInfoEntry.getValue());
    }

    /**
     * True as soon as one entry has a live observer and at least one live observable; decides
     * whether the singleton may be dropped.
     */
    private boolean isStoringBindings() {
        for(Map.Entry<WeakReference<Object>, List<WeakReference<PEObservable>>> bindingInfoEntry : this.bindingInfo.entrySet()) {
            if (!isBindingInfoEntryEmpty(bindingInfoEntry)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null for empty pairs so they are dropped. Other pairs keep their key with a list
     * holding only live observables. For example, A -> [live X, collected Y] becomes A -> [X].
     */
    private void purgeEmptyBindings() {
        this.bindingInfo = MapUtil.transform(this.bindingInfo, new MapUtil.ITransformPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
            @Override
            public AbstractMap.SimpleEntry<WeakReference<Object>, List<WeakReference<PEObservable>>> transform(WeakReference<Object> key, List<WeakReference<PEObservable>> value) {
                if (isBindingPairEmptyFor(PEBindingManager.this, key, value)) {
                    return null;
                }
                else {
                    List<WeakReference<PEObservable>> purged = ListUtil.filter(value, new ListUtil.IConditionalPredicate<WeakReference<PEObservable>>() {
                        @Override
                        public boolean apply(WeakReference<PEObservable> ref) {
                            return ref != null && ref.get() != null;
                        }
                    });

                    return new AbstractMap.SimpleEntry<>(key, purged);
                }
            }
        });
    }

    /**
     * Removes the binding information from the binding manager that maps an observer
     * to an observable and removes it from the observable object as well.
     * @param observer The observer to remove binding information for.
     */
    public static void removeBindingsFromObserver(@NonNull final Object observer) {
        PEBindingManager bindingManager = getInstance();
        List<WeakReference<PEObservable>> boundObservables = bindingManager.getObservablesForObserver(observer);
        if(boundObservables != null) {
            for(WeakReference<PEObservable> weakObservable : boundObservables) {
                // Only observables still alive are asked to remove the observer; collected or null
                // references are skipped.
                if(weakObservable != null && weakObservable.get() != null) {
                    weakObservable.get().removeObserver(observer);
                }
            }

            // Drops the entry for this observer and keeps every other observer's bindings.
            bindingManager.bindingInfo = MapUtil.filter(bindingManager.bindingInfo, new MapUtil.IConditionalPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
                @Override
                public boolean apply(WeakReference<Object> observerWeakReference, List<WeakReference<PEObservable>> peObservableWeakReferences) {
                    return !(observerWeakReference != null &&
                            observerWeakReference.get() != null &&
                            observerWeakReference.get() == observer);
                }
            });
            // With no live binding left anywhere, the whole instance and its map, including any
            // dead weak keys, are released.
            if(!bindingManager.isStoringBindings()) {
                PEBindingManager.instance = null;
            }
        }
    }

    /**
     * Removes a single observable from this observer's list by rebuilding the map. The observer's
     * entry is kept even if its list becomes empty; a later purge in notifyStoredBinding removes
     * it.
     */
    public static void notifyRemovedBinding(@NonNull final Object observer, @NonNull final PEObservable observable) {
        PEBindingManager bindingManager = getInstance();
        bindingManager.bindingInfo = MapUtil.transform(bindingManager.bindingInfo, new MapUtil.ITransformPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
            @Override
            public AbstractMap.SimpleEntry<WeakReference<Object>, List<WeakReference<PEObservable>>> transform(WeakReference<Object> key, List<WeakReference<PEObservable>> value) {
                // Entries for other observers, and keys whose referent was collected, pass through
                // unchanged.
                if(key == null || key.get() == null || key.get() != observer) {
                    return new AbstractMap.SimpleEntry<>(key, value);
                } else {
                    List<WeakReference<PEObservable>> boundObservables =
                            ListUtil.filter(value, new ListUtil.IConditionalPredicate<WeakReference<PEObservable>>() {
                                @Override
                                public boolean apply(WeakReference<PEObservable> elem) {
                                    // Only a reference to this exact observable is removed; null
                                    // and collected references stay until the next purge.
                                    return !(elem != null && elem.get() != null && elem.get() == observable);
                                }
                            });
                    return new AbstractMap.SimpleEntry<>(key, boundObservables);
                }
            }
        });
    }

    public static void notifyStoredBinding(@NonNull final Object observer, @NonNull final PEObservable observable)  {
        PEBindingManager bindingManager = PEBindingManager.getInstance();
        // Purging before adding keeps dead observers and collected observables from piling up
        // across repeated bind calls.
        bindingManager.purgeEmptyBindings();
        if(bindingManager.bindingInfo == null) {
            bindingManager.bindingInfo = new HashMap<>();
        }

        List<WeakReference<PEObservable>> boundObservables = bindingManager.getObservablesForObserver(observer);
        // A new observer starts with an empty list.
        if(boundObservables == null) {
            boundObservables = new ArrayList<>();
        }

        // Identity check against live referents, so binding the same observer to the same
        // observable twice stores it once.
        if(!ListUtil.containsWhere(boundObservables, new ListUtil.IConditionalPredicate<WeakReference<PEObservable>>() {
            @Override
            public boolean apply(WeakReference<PEObservable> elem) {
                PEObservable bound = elem == null ? null : elem.get();
                return bound != null && bound == observable;
            }
        })) {
            boundObservables.add(new WeakReference<>(observable));
        }
        // When the observer is already present, replaceWhere swaps the matching entry for a new
        // key and the updated list. A plain put would add a second entry for the same observer,
        // because the new WeakReference never equals the old key.
        if(MapUtil.containsKeyWhere(bindingManager.bindingInfo, new MapUtil.IConditionalPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
            @Override
            public boolean apply(WeakReference<Object> key, List<WeakReference<PEObservable>> value) {
                Object bound = key == null ? null : key.get();
                return bound != null && bound == observer;
            }
        })) {
            bindingManager.bindingInfo = MapUtil.replaceWhere(bindingManager.bindingInfo, new WeakReference<>(observer), boundObservables, new MapUtil.IConditionalPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
                @Override
                public boolean apply(WeakReference<Object> key, List<WeakReference<PEObservable>> value) {
                    Object bound = key == null ? null : key.get();
                    return bound != null && bound == observer;
                }
            });
        }
        else {
            // First binding for this observer: store a new weak key with its list.
            bindingManager.bindingInfo.put(new WeakReference<>(observer), boundObservables);
        }
    }
}

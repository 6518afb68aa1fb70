package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.List;

/**
 * Parameterizable callbacks interface for handling what happens when a PEListObservable
 * collection data set is modified. This interface is used to create a bound PEListBinding.
 * @param <ObserverType> Type of the observer that is bound
 * @param <Element> Type of the value being observed
 */
public interface IPEListEventListener<ObserverType, Element> {
    /**
     * Handles the event where elements have been added to the list.
     * @param observer The bound observer.
     * @param oldCollection The elements in the list before the insertion operation was
     *                      performed.
     * @param newCollection The elements in the list after the insertion operation was
     *                      performed.
     * @param insertRange The range of indexes where the inserted elements were placed in
     *                    the collection.
     */
    void onInsert(@NonNull ObserverType observer,
                  @NonNull List<Element> oldCollection,
                  @NonNull List<Element> newCollection,
                  @NonNull PEIndexRange insertRange);
    /**
     * Handles the event where elements have been removed from the list.
     * @param observer The bound observer.
     * @param oldCollection The elements in the list before the deletion operation was
     *                      performed.
     * @param newCollection The elements in the list after the deletion operation was
     *                      performed.
     * @param deleteRange The range of indexes of the deleted elements within the old
     *                    collection.
     */
    void onDelete(@NonNull ObserverType observer,
                  @NonNull List<Element> oldCollection,
                  @NonNull List<Element> newCollection,
                  @NonNull PEIndexRange deleteRange);
    /**
     * Handles the event where the contents of the elements within the collection are
     * replaced with other values.
     * @param observer The bound observer.
     * @param oldCollection The elements in the list before the replacement operation was
     *                      performed.
     * @param newCollection The elements in the list after the replacement operation was
     *                      performed.
     * @param oldReplacedRange The range of indexes of the replaced elements before the
     *                         replacement operation was performed.
     * @param newReplacedRange The range of indexes of the replaced elements after the
     *                         replacement operation was performed.
     */
    void onReplace(@NonNull ObserverType observer,
                   @NonNull List<Element> oldCollection,
                   @NonNull List<Element> newCollection,
                   @NonNull PEIndexRange oldReplacedRange,
                   @NonNull PEIndexRange newReplacedRange);
    /**
     * Handles the event where the contents of the collection have been changed without
     * knowledge of the operationb being performed.
     * @param observer The bound observer.
     * @param oldCollection The elements in the list before the change operation was
     *                      performed.
     * @param newCollection The elements in the list after the change operation was
     *                      performed.
     */
    void onChange(@NonNull ObserverType observer,
                  @Nullable List<Element> oldCollection,
                  @NonNull List<Element> newCollection);
}

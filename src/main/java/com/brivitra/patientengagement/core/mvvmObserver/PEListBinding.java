package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.List;

/**
 * Defines a binding between an iterable type, and all objects that want to listen to changes on that iterable type.
 */
final class PEListBinding<Element> extends PEBinding {

    /**
     * A delegate that will fire in response to a change in the list
     */
    @NonNull
    final PEDelegated<PEChangeOutputs<Element>> _changeDelegate = new PEDelegated<>();

    /**
     * A delegate that will fire in response to a list insert
     */
    @NonNull
    final PEDelegated<PEInsertOutputs<Element>> _insertDelegate = new PEDelegated<>();

    /**
     * A delegate that will fire in response to a list delete
     */
    @NonNull
    final PEDelegated<PEDeleteOutputs<Element>> _deleteDelegate = new PEDelegated<>();

    /**
     * A delegate that will fire in response to a list replace
     */
    @NonNull
    final PEDelegated<PEReplaceOutputs<Element>> _replaceDelegate = new PEDelegated<>();

    /**
     * @param <ObserverType> The type of the object that is listening to these events.
     * @param observerNonNull The object that will listen to these events.
     * @param eventListenerNonNull The event listener for this object.
     */
    public <ObserverType> PEListBinding(@NonNull ObserverType observerNonNull, @NonNull final IPEListEventListener<ObserverType, Element> eventListenerNonNull) {
        // The base binding keeps the observer, and each delegate below is registered against that
        // same observer so all four callbacks share its lifetime.
        super(observerNonNull);

        // Each list event kind has its own delegate, so a single listener receives only the
        // callback that matches the operation that fired.
        _changeDelegate.delegate(observerNonNull, new PEDelegated.IPEDelegatedCallback<ObserverType, PEChangeOutputs<Element>>() {
            @Override
            public void onCallback(@NonNull ObserverType observer, PEChangeOutputs<Element> event) {
                // On the first delivery from bindAndFire, oldList is null; listeners must handle
                // that case.
                eventListenerNonNull.onChange(observer, event._oldList, event._newList);
            }
        });

        _insertDelegate.delegate(observerNonNull, new PEDelegated.IPEDelegatedCallback<ObserverType, PEInsertOutputs<Element>>() {
            @Override
            public void onCallback(@NonNull ObserverType observer, PEInsertOutputs<Element> event) {
                // newList is the observable's live list, not a snapshot, so it reflects any later
                // mutation made by a listener.
                eventListenerNonNull.onInsert(observer, event._oldList, event._newList, event._insertedRows);
            }
        });

        _deleteDelegate.delegate(observerNonNull, new PEDelegated.IPEDelegatedCallback<ObserverType, PEDeleteOutputs<Element>>() {
            @Override
            public void onCallback(@NonNull ObserverType observer, PEDeleteOutputs<Element> event) {
                eventListenerNonNull.onDelete(observer, event._oldList, event._newList, event._deletedRows);
            }
        });

        _replaceDelegate.delegate(observerNonNull, new PEDelegated.IPEDelegatedCallback<ObserverType, PEReplaceOutputs<Element>>() {
            @Override
            public void onCallback(@NonNull ObserverType observer, PEReplaceOutputs<Element> event) {
                // deletedRows refers to indexes in oldList, while insertedRows refers to indexes
                // in newList.
                eventListenerNonNull.onReplace(observer, event._oldList, event._newList, event._deletedRows, event._insertedRows);
            }
        });
    }

    /**
     * Defines the outputs given to listeners when the watched list has been changed.
     */
    public static class PEChangeOutputs<Element> {

        /**
         * The list of rows that existed prior to this change. Nullable for lists loaded on init.
         */
        @Nullable
        List<Element> _oldList;

        /**
         * The list of rows that exist after this change occurs.
         */
        @NonNull
        List<Element> _newList;

        /**
         * Constructor for the change outputs
         * @param oldList The list of rows that existed prior to this change.
         * @param newList The list of rows that exist after this change occurs.
         */
        public PEChangeOutputs(@Nullable List<Element> oldList, @NonNull List<Element> newList) {
            // A null oldList marks the initial delivery from bindAndFire rather than a real
            // change.
            _oldList = oldList;
            _newList = newList;
        }
    }

    /**
     * Defines the outputs given to listeners when rows have been inserted
     */
    public static class PEInsertOutputs<Element> {

        /**
         * The list of rows that existed prior to the insert.
         */
        @NonNull
        List<Element> _oldList;

        /**
         * The list of rows that exists after the insert.
         */
        @NonNull
        List<Element> _newList;

        /**
         * The range of indexes that were inserted.
         */
        @NonNull
        PEIndexRange _insertedRows;

        /**
         * Constructor for the insertion outputs
         * @param oldList The list of rows that existed prior to the insert.
         * @param newList The list of rows that exists after the insert.
         * @param insertedRows The range of indexes that were inserted.
         */
        public PEInsertOutputs(@NonNull List<Element> oldList, @NonNull List<Element> newList, @NonNull PEIndexRange insertedRows) {
            _oldList = oldList;
            _newList = newList;
            // insertedRows starts at the insert index and counts the new items, for example index
            // 2 with 3 items covers rows 2, 3 and 4 of the new list.
            _insertedRows = insertedRows;
        }
    }

    /**
     * Defines the outputs given to listeners when a list has a range deleted from it
     */
    public static class PEDeleteOutputs<Element> {

        /**
         * The list of rows that was present prior to this operation.
         */
        @NonNull
        List<Element> _oldList;

        /**
         * The list of rows that exists after this operation.
         */
        @NonNull
        List<Element> _newList;

        /**
         * The range of indexes that were deleted in the old list in order to get the new list
         */
        @NonNull
        PEIndexRange _deletedRows;

        /**
         * Constructor for Delete events
         * @param oldList The list of elements that were present prior to the deletion.
         * @param newList The list of elements that are present after the deletion.
         * @param deletedRows The range of rows that were deleted from the old list to get the new list.
         */
        public PEDeleteOutputs(@NonNull List<Element> oldList, @NonNull List<Element> newList, @NonNull PEIndexRange deletedRows) {
            _oldList = oldList;
            _newList = newList;
            // deletedRows holds indexes into oldList; those indexes may be out of range for
            // newList.
            _deletedRows = deletedRows;
        }
    }

    /**
     * Defines the outputs received when an list replacement occurs.
     */
    public static class PEReplaceOutputs<Element> {

        /**
         * The list of rows that were present prior to this operation.
         */
        @NonNull
        List<Element> _oldList;

        /**
         * The list of rows that exists after this operation.
         */
        @NonNull
        List<Element> _newList;

        /**
         * The range of indexes that were replaced in the old list.
         */
        @NonNull
        PEIndexRange _deletedRows;

        /**
         * The range of indexes that were inserted into the new list that were not a part of the old
         * list.
         */
        @NonNull
        PEIndexRange _insertedRows;

        /**
         * Constructor for Replacing events
         * @param oldList The list of elements that were present prior to the replacement.
         * @param newList The list of elements that are present after the replacement.
         * @param deletedRows The range of rows that were deleted from the old list to get the new list.
         * @param insertedRows The range of rows that were inserted into the new list.
         */
        public PEReplaceOutputs(@NonNull List<Element> oldList, @NonNull List<Element> newList, @NonNull PEIndexRange deletedRows, @NonNull PEIndexRange insertedRows) {
            _oldList = oldList;
            _newList = newList;
            // insertedRows and deletedRows share a lower bound but may differ in length, for
            // example replacing 2 rows with 5 grows the list by 3.
            _insertedRows = insertedRows;
            _deletedRows = deletedRows;
        }
    }
}

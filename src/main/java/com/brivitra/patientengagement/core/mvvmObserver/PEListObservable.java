package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Defines a list whose changes can be listened to.
 */
public class PEListObservable<Element> extends PEObservable<PEListBinding<Element>> implements Iterable<Element> {

    /**
     * The property bound to this observable
     */
    @NonNull
    private List<Element> _list;

    /**
     * A getter for the list that is wrapped by the Observable.
     * @param observerList The observable list object.
     * @return The List that is wrapped by the provided observerList.
     */
    public static List listOf(PEListObservable observerList) {
        // This returns the live backing list, so changes made through it bypass every listener.
        return observerList._list;
    }

    /**
     * Constructs a new PEListObservable from an existing list. Note: Insertions/Deletions from this
     * list will not be tracked unless insertions/deletions are made through this PEListObservable's
     * methods.
     * @param list The list to derive this PEListObservable
     */
    public PEListObservable(@NonNull List<Element> list) {
        // The list is copied so that later changes to the caller's list neither alter this
        // observable nor go unnoticed by it.
        _list = new ArrayList<>(list);
    }

    /**
     * Appends the given item to the end of the list.
     * @param item The item to append to the end of the list.
     */
    @SuppressWarnings("unused")
    public void append(@Nullable final Element item) {
        // The double-brace form creates an anonymous ArrayList subclass that holds a single item,
        // which may be null.
        appendList(new ArrayList<Element>() {{ add(item); }});
    }

    /**
     * Appends a list of items to the end of the list.
     * @param items The items to append to the end of the list.
     */
    public void appendList(@NonNull final List<Element> items) {
        // oldList is snapshotted before addAll so that listeners can compare the before and after
        // states.
        final List<Element> oldList = new ArrayList<>(_list);
        // The range starts at the old size, for example a size of 4 plus 2 items gives rows 4 and
        // 5.
        final PEIndexRange insertedRows = new PEIndexRange(_list.size(), items.size());
        _list.addAll(items);
        performActionOnEachBinding(new IAction<PEListBinding<Element>>() {
            @Override
            public void performAction(PEListBinding<Element> binding) {
                binding._insertDelegate.fire(new PEListBinding.PEInsertOutputs<Element>(oldList, PEListObservable.this._list, insertedRows));
            }
        });
    }

    /**
     * Binds an event listener to this list to reflect changes in the list onto the given observer.
     * @param <ObserverType> The type of the observer for changes on this list.
     * @param observer The observer to reflect changes in the list upon.
     * @param eventListener The object that will be alerted to any changes on the list.
     */
    public <ObserverType> void bind(@NonNull ObserverType observer, @NonNull IPEListEventListener<ObserverType, Element> eventListener) {
        storeBinding(new PEListBinding<>(observer, eventListener));
    }

    /**
     * Binds an event listener to this list and bind's the given value to the value of the underlying list. When the binder is bound, a change event will be fired to the change callback.
     * Note: This event is given a null oldValue
     * @param <ObserverType> The type of the observer for changes on this list.
     * @param observer The observer to reflect changes in the list upon.
     * @param eventListener The object that will be alerted to any changes on the list.
     */
    public <ObserverType> void bindAndFire(@NonNull ObserverType observer, @NonNull IPEListEventListener<ObserverType, Element> eventListener) {
        // The binding is stored before it fires, so the observer is already registered when its
        // change callback runs.
        PEListBinding<Element> binding = new PEListBinding<>(observer, eventListener);
        // Store the relationship so changes can be notified to the binder
        storeBinding(binding);
        // Reflect the changed data onto the binder
        binding._changeDelegate.fire(new PEListBinding.PEChangeOutputs<Element>(null, _list));
    }

    /**
     * Gets the item at the specified index of the underlying list.
     * @param index The index to retrieve the item from.
     * @return The element at the specified index of the list, or null if no such value exists in the
     * underlying list or the index is out of bounds.
     */
    @Nullable
    @SuppressWarnings({"WeakerAccess"})
    public Element get(int index) {
        if (index < 0 || index >= _list.size()) return null;
        return _list.get(index);
    }

    /**
     * Gets the underlying list being represented by this class.
     * @return The underlying list being represented by this class.
     */
    @SuppressWarnings("unused")
    @NonNull
    public List<Element> getList() {
        // The live list is returned, and changing it directly sends no events.
        return _list;
    }

    /**
     * Inserts the given item to the list.
     * @param item The item to insert into the list.
     */
    @SuppressWarnings("unused")
    public void insert(int index, @Nullable final Element item) {
        insertList(index, new ArrayList<Element>() {{ add(item); }});
    }

    /**
     * Inserts a list of items into the list at the given index.
     * @param items The items to insert into the list.
     */
    public void insertList(int index, @NonNull final List<Element> items) {
        // An index equal to size is accepted, so insertList can also append, including into an
        // empty list.
        if (index < 0 || index > _list.size()) return;
        final List<Element> oldList = new ArrayList<>(_list);
        final PEIndexRange insertedRows = new PEIndexRange(index, items.size());
        _list.addAll(index, items);
        performActionOnEachBinding(new IAction<PEListBinding<Element>>() {
            @Override
            public void performAction(PEListBinding<Element> binding) {
                binding._insertDelegate.fire(new PEListBinding.PEInsertOutputs<Element>(oldList, PEListObservable.this._list, insertedRows));
            }
        });
    }

    /**
     * Gets an iterator for the underlying list.
     * @return An iterator for the underlying list.
     */
    @NonNull
    @Override
    public Iterator<Element> iterator() {
        return _list.iterator();
    }

    /**
     * Gets the last element item stored in this list.
     * @return The last element item stored in this list.
     */
    @SuppressWarnings("unused")
    @Nullable
    public Element last() {
        // An empty list returns null, which cannot be told apart from a stored null element.
        if (_list.size() == 0) return null;
        return _list.get(_list.size() - 1);
    }

    /**
     * Removes all items from the underlying list.
     */
    public void removeAll() {
        final List<Element> oldList = new ArrayList<>(_list);
        // On an empty list this still fires a delete event, with a zero-length range.
        final PEIndexRange deletedRows = new PEIndexRange(0, _list.size());
        _list.clear();
        performActionOnEachBinding(new IAction<PEListBinding<Element>>() {
            @Override
            public void performAction(PEListBinding<Element> binding) {
                binding._deleteDelegate.fire(new PEListBinding.PEDeleteOutputs<Element>(oldList, PEListObservable.this._list, deletedRows));
            }
        });
    }

    /**
     * Removes the item at the specific index from the list.
     * @param index The index to remove from the underlying list.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public void removeAt(int index) {
        if (index < 0 || index >= _list.size()) return;

        final List<Element> oldList = new ArrayList<>(_list);
        final PEIndexRange deletedRows = new PEIndexRange(index, 1);
        _list.remove(index);
        performActionOnEachBinding(new IAction<PEListBinding<Element>>() {
            @Override
            public void performAction(PEListBinding<Element> binding) {
                binding._deleteDelegate.fire(new PEListBinding.PEDeleteOutputs<Element>(oldList, PEListObservable.this._list, deletedRows));
            }
        });
    }

    /**
     * Removes the first element from the list.
     */
    @SuppressWarnings("unused")
    public void removeFirst() {
        // This guard avoids calling removeAt(-1) on the last-element path; removeAt would ignore
        // that call anyway.
        if (_list.size() == 0) return;
        removeAt(0);
    }

    /**
     * Removes the last element from the list.
     */
    @SuppressWarnings("unused")
    public void removeLast() {
        if (_list.size() == 0) return;
        removeAt(_list.size() - 1);
    }

    /**
     * Removes the specified range of items from the underlying list.
     * @param range The range to remove from the list.
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    public void removeRange(@NonNull final PEIndexRange range) {
        // When the range fails this check, nothing changes and no event fires.
        if (range.getLowerBound() < 0 || range.getUpperBoundExclusive() > _list.size()) return;
        final List<Element> oldList = new ArrayList<>(_list);
        // Items are removed from the highest index downward so the indexes that remain are not
        // shifted mid-loop.
        for (int i = range.getUpperBoundExclusive() - 1; i >= range.getLowerBound(); --i) {
            _list.remove(i);
        }
        performActionOnEachBinding(new IAction<PEListBinding<Element>>() {
            @Override
            public void performAction(PEListBinding<Element> binding) {
                binding._deleteDelegate.fire(new PEListBinding.PEDeleteOutputs<Element>(oldList, PEListObservable.this._list, range));
            }
        });
    }

    /**
     * Replaces the item at the given index with the specified other item.
     * @param index The index of the item to replace.
     * @param otherItem The item to replace the value at the specified index.
     */
    @SuppressWarnings("unused")
    public void replace(int index, @Nullable final Element otherItem) {
        replaceRange(new PEIndexRange(index, 1), new ArrayList<Element>() {{ add(otherItem); }});
    }

    /**
     * Replaces the items in the given range with the items in the other list.
     * @param range The range of items to replace.
     * @param otherList The list of items to superimpose at the given range.
     */
    @SuppressWarnings("SameParameterValue")
    public void replaceRange(@NonNull PEIndexRange range, @NonNull List<Element> otherList) {

        // The snapshot is taken before the bounds check, so an out-of-range call copies the list
        // and then returns without firing.
        final List<Element> oldList = new ArrayList<>(_list);
        final PEIndexRange deleteRange = range;
        if (range.getLowerBound() < 0 || range.getUpperBoundExclusive() > _list.size()) return;
        final PEIndexRange insertedRows = new PEIndexRange(range.getLowerBound(), otherList.size());

        // Removal runs from high to low before the insert at the lower bound, keeping every index
        // valid throughout.
        for (int i = range.getUpperBoundExclusive() - 1; i >= range.getLowerBound(); --i) {
            _list.remove(i);
        }

        _list.addAll(range.getLowerBound(), otherList);

        performActionOnEachBinding(new IAction<PEListBinding<Element>>() {
            @Override
            public void performAction(PEListBinding<Element> binding) {
                binding._replaceDelegate.fire(new PEListBinding.PEReplaceOutputs<>(oldList, PEListObservable.this._list, deleteRange, insertedRows));
            }
        });
    }

    /**
     * Sets the updated value to currently be stored and fires a change event to listeners.
     * @param updated The value to set in the list.
     */
    public void setList(@NonNull final List<Element> updated) {
        // oldList is the previous list object itself; this is safe because _list is replaced, not
        // mutated.
        final List<Element> oldList = _list;
        _list = new ArrayList<>(updated);
        performActionOnEachBinding(new IAction<PEListBinding<Element>>() {
            @Override
            public void performAction(PEListBinding<Element> binding) {
                binding._changeDelegate.fire(new PEListBinding.PEChangeOutputs<Element>(oldList, PEListObservable.this._list));
            }
        });
    }

    /**
     * Gets the size of the underlying list.
     * @return Returns the size of the list.
     */
    @SuppressWarnings("DanglingJavadoc")
    public int size() {
        return _list.size();
    }
}

/*
 * Extends MutableLiveData to keep weak references to any observer that is a
 * HomePageFeedLiveModel.FeedObserver, exposed through getWeakObservers, and to call an optional
 * listener each time the data becomes active. observe and removeObserver keep the weak list in
 * step with single registrations, while removeObservers empties the whole list whatever the owner.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ObserverTrackingLiveData extends MutableLiveData {

    private List weakObservers = new ArrayList<>();
    private ActiveListener listener;

    public ObserverTrackingLiveData(ActiveListener listener) {
        this.listener = listener;
    }

    public interface ActiveListener {
        void notifyActive();
    }

    public List getWeakObservers() {
        return weakObservers;
    }

    @Override
    public void observe(LifecycleOwner owner, Observer observer) {
        super.observe(owner, observer);

        if (observer instanceof HomePageFeedLiveModel.FeedObserver){
            weakObservers.add(new WeakReference<>((Observer) observer));
        }
    }

    @Override
    public void onActive() {
        super.onActive();
        if(listener != null) {
            listener.notifyActive();
        }
    }

    @Override
    public void removeObserver(Observer observer) {
        super.removeObserver(observer);
        if (observer instanceof HomePageFeedLiveModel.FeedObserver){
            // Matching is by identity on the referent; an entry whose observer was already
            // collected returns null and is left in place. Returning right after remove means the
            // loop never continues over the list it just changed.
            for (WeakReference weakObserver : (List<WeakReference<Observer>>)weakObservers){
                if (weakObserver.get() == observer){
                    weakObservers.remove(weakObserver);
                    return;
                }
            }
        }
    }

    @Override
    public void removeObservers(LifecycleOwner owner) {
        super.removeObservers(owner);
        // Runs after the superclass call and clears entries registered under every owner, not just
        // the one passed in.
        weakObservers.clear();
    }
}

package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.utilities.ImageLoadTracker;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to fetch and restore the data required for springboard generation.
 */
public class FeatureLoadingFragment extends MyChartFragment implements ExtensibilityLinkService.CustomFeatureListener, ImageLoadTracker.ImageLoadCallback {
    /**
     * Listener interface for responding to events from the Feature Loading Fragment
     */
    public interface FeatureLoadingListener {
        /**
         * Called when the FeatureLoadingFragment has finished loading the feature data for the current user.
         * @param features List of features to render in the app. See {@link CustomFeature} for details on what is in this list.
         */
        void onFeaturesLoaded(List<CustomFeature> features);
    }

    private FeatureLoadingListener listener;
    private ImageLoadTracker loader;
    private ArrayList<CustomFeature> _features;
    private boolean _didLoadCustomFeatures;
    private boolean _didRequestFeatures;

    /**
     * Creates and returns a new instance of this Fragment
     * @return New instance of this fragment
     */
    public static FeatureLoadingFragment newInstance() {
        FeatureLoadingFragment f = new FeatureLoadingFragment();
        // Retained across activity recreation, so the features and flags survive configuration
        // changes.
        f.setRetainInstance(true);
        return f;
    }

    public FeatureLoadingFragment() {
        _features = new ArrayList<>(0);
        _didLoadCustomFeatures = false;
        _didRequestFeatures = false;
        loader = new ImageLoadTracker(this);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FeatureLoadingListener, otherwise attaching throws.
            listener = (FeatureLoadingListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + FeatureLoadingListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing is restored or fetched until TextViewUtil reports it is ready.
        if (TextViewUtil.isReady()) {
            // restore the state if we have it to restore...
            restoreState(savedInstanceState);

            // The request flag keeps a retained instance from fetching again while a request is
            // still running.
            if (!_didRequestFeatures && !_didLoadCustomFeatures) {
                // fetch the custom features...
                ExtensibilityLinkService.fetchCustomFeatures(this);
                _didRequestFeatures = true;
            }
            else if (_didLoadCustomFeatures) {
                // A null container skips reloading and only re-notifies the new activity with the
                // retained features.
                onSuccess(null); // notify the activity in case everything loaded but the activity was recreated
            }
        }
    }

    @Override
    public void onSuccess(ObjectContainer objectContainer) {
        // A result that arrives after the host activity is gone is dropped.
        if (listener == null) {
            return;
        }
        // Replaces the list with only the visible features, then starts their image loads.
        if (objectContainer != null) {
            _features.clear();

            // Filter out hidden features
            List<CustomFeature> filteredContainer = CustomFeature.filterVisible(objectContainer.getObjectList());
            _features.addAll(filteredContainer);

            loadFeatures(_features);
        }

        // Notify the activity that the load is complete if all the images have loaded.
        notifyIfLoaded();
    }

    /**
     * Loads the features.
     * @param features The list of all the custom features.
     */
    private void loadFeatures(ArrayList<CustomFeature> features) {
        loader.loadImages(getContext(), features);
    }

    @Override
    public boolean isCancelled() {
        // Loading stops once the fragment is detached or the host activity is finishing.
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onFailure(ServiceResponse serviceResponse) {
        if (listener == null) {
            return;
        }
        // Show a toast notification if an error occurred, so the user isn't waiting for stuff that won't show up.
        Toast.makeText(getContext(), R.string.wp_main_customfeatureserror, Toast.LENGTH_LONG).show();
        // Even after a failure the listener gets the current features, which may be empty or from
        // an earlier load.
        listener.onFeaturesLoaded(_features);
    }

    @Override
    public void onAllLoaded() {
        _didLoadCustomFeatures = true;
        listener.onFeaturesLoaded(_features);
    }

    /**
     * Checks to see if the load is complete.
     */
    private void notifyIfLoaded() {
        // Notifies right away when no images are pending; otherwise onAllLoaded notifies later.
        if (loader.isComplete()) {
            _didLoadCustomFeatures = true;
            listener.onFeaturesLoaded(_features);
        }
    }

    public void setCustomFeaturesLoaded(boolean loaded) {
        _didLoadCustomFeatures = loaded;
    }

    /**
     * Restores the state of this fragment to a previous state.
     * @param savedInstanceState Previous state to restore
     */
    private void restoreState(Bundle savedInstanceState) {
        // An empty bundle leaves the current state unchanged.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            _features.clear();

            ArrayList<CustomFeature> features = savedInstanceState.getParcelableArrayList(".springboard.WPFeatureLoadingFragment#_features");
            _features.addAll(features);

            _didLoadCustomFeatures = savedInstanceState.getBoolean(".springboard.WPFeatureLoadingFragment#_didLoadCustomFeatures");
        }
    }

    public boolean isCustomFeaturesLoaded() {
        return _didLoadCustomFeatures;
    }

    /**
     * Returns the list of features.
     * @return A collection of {@link CustomFeature}s.
     */
    public ArrayList<CustomFeature> getFeatures() {
        return _features;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones read in restoreState.
        bundle.putParcelableArrayList(".springboard.WPFeatureLoadingFragment#_features", _features);
        bundle.putBoolean(".springboard.WPFeatureLoadingFragment#_didLoadCustomFeatures", _didLoadCustomFeatures);
    }
}

package epic.mychart.android.library.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;

/**
 * A fragment that shows another one as its child, so that a feature's fragment can be handed to a
 * host screen outside the library: the host adds the wrapper, and the wrapped fragment lives in the
 * wrapper's child fragment manager, which also restores it after recreation.
 */
public class FragmentWrapper extends Fragment {

    private static final String TAG_WRAPPED = "FragmentWrapper#TAG_WRAPPED";

    @Nullable
    private Fragment wrapped;

    /**
     * @return A wrapper showing the given fragment.
     */
    public static Fragment wrap(@NonNull Fragment fragment) {
        FragmentWrapper wrapper = new FragmentWrapper();
        wrapper.wrapped = fragment;
        return wrapper;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setId(R.id.wp_general_fragment_container);
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager has restored the wrapped fragment into the
        // container, which keeps its id.
        if (wrapped != null && getChildFragmentManager().findFragmentByTag(TAG_WRAPPED) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.wp_general_fragment_container, wrapped, TAG_WRAPPED).commitNow();
        }
    }
}

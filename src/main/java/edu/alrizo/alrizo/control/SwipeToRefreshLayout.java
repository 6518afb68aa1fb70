package edu.alrizo.alrizo.control;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alrizo.patient.R;

/**
 * This is an extension of the {@link SwipeRefreshLayout} class to allow us to configure it
 * and apply some consistent customizations to the layout.
 */
public class SwipeToRefreshLayout extends SwipeRefreshLayout {

    /**
     * Defines the distance needed to swipe to trigger the sync operation
     */
    public static final int DISTANCE_TO_TRIGGER_SYNC = 750;

    public SwipeToRefreshLayout(@NonNull Context context) {
        super(context);
        configureSwipeToRefreshLayout();
    }

    public SwipeToRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        configureSwipeToRefreshLayout();
    }

    /**
     * Sets the distance that is required to trigger the refresh to occur, then the colors
     */
    private void configureSwipeToRefreshLayout() {
        // A 750 pull distance makes refresh harder to trigger by accident than the default.
        setDistanceToTriggerSync(DISTANCE_TO_TRIGGER_SYNC);
        setupColors();
    }

    /**
     * Sets the colors on this refresher. Here we will define the foreground circle spinner color and the background color
     */
    public final void setupColors() {
        // Colors come from the theme resources on each call, so calling setupColors again picks up
        // the current context colors.
        setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSecondarySystemBackground));
    }
}

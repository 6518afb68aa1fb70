/*
 * Shows a full-width loading message. Construction inflates the loading layout, adds it to this
 * frame, paints it white and sets the generic loading text; no data is taken from any model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;

/**
 * A view that shows a loading message.
 */
public class LoadingItemView extends FrameLayout implements DetailViewModelReceiver {
    // Constructors/initialization
    @Keep
    public LoadingItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LoadingItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LoadingItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so the width and height come from the parameters given to
        // addView: full width and content height.
        View view = View.inflate(this.getContext(), R.layout.wp_loading_dialog, null);
        addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The white background is on the inflated layout, not on this frame.
        view.setBackgroundColor(Color.WHITE);
        ((TextView)view.findViewById(R.id.wp_loading_message)).setText(getContext().getString(R.string.wp_generic_loading_message));
    }

    // DetailViewModelReceiver
    @Override
    public void setViewModel(@NonNull AppointmentBannerListener viewModel) {
        // Nothing to bind
    }

}

/*
 * A single centered text row that, when tapped anywhere, tells its ViewModelNotifier to notify its
 * listener. The row is built in code at construction; setViewModel only stores a matching model
 * for the click handler to use.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;
import epic.mychart.android.library.appointments.ViewModels.ViewModelNotifier;

/**
 * A clickable item that asks for more items to be loaded.
 */
public class LoadMoreItemView extends FrameLayout implements DetailViewModelReceiver {
    // Private members
    private ViewModelNotifier viewModel;

    // Constructors/initialization
    @Keep
    public LoadMoreItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LoadMoreItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LoadMoreItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Built in code rather than inflated, so the text, alignment, padding and color are all
        // set here.
        TextView view = new TextView(getContext());

        // Fill the whole width and center the text
        view.setText(getContext().getString(R.string.wp_generic_load_more_message));
        view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        view.setTextAlignment(TEXT_ALIGNMENT_CENTER);

        // getDimension returns pixels as a float; rounding gives a whole pixel count, for example
        // 15.6 becomes 16, which is applied to all four sides.
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_padding));
        view.setPadding(padding, padding, padding, padding);

        // The FrameLayout parameters passed here replace the plain ones set on the text view
        // above.
        addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The handler is on this frame, not on the text, so the whole item is clickable; a tap
        // before a model is set does nothing.
        InstrumentationCallbacks.setOnClickListenerCalled(this, new OnClickListener() {
            @Override
            public void onClick (View v) {
                ViewModelNotifier vm = viewModel;
                if (vm == null) { return; }
                vm.notifyListener();
            }
        });

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            // The text uses the theme's tint color; with no theme, it keeps the default text
            // color.
            view.setTextColor(theme.getBrandedColor(this.getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    // DetailViewModelReceiver
    @Override
    public void setViewModel(@NonNull AppointmentBannerListener viewModel) {
        // A model of another type is ignored, and any earlier notifier stays in place.
        if (viewModel instanceof ViewModelNotifier) {
            this.viewModel = (ViewModelNotifier)viewModel;
        }
    }
}

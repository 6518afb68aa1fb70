/*
 * Shows one centred, padded line of text taken from a DeferredTextItem. The label is built in code
 * rather than inflated. Its text is set once per setViewModel call, with no observer binding.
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

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;
import epic.mychart.android.library.appointments.ViewModels.DeferredTextItem;

public class GenericMessageItemView extends FrameLayout implements DetailViewModelReceiver {

    private TextView messageLabel;

    @Keep
    public GenericMessageItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public GenericMessageItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GenericMessageItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        messageLabel = new TextView(getContext());
        messageLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Gives the label an opaque white background.
        messageLabel.setBackgroundColor(0xFFFFFFFF);

        messageLabel.setTextAppearance(getContext(), R.style.WP_Text_Subhead_Secondary);
        // The padding dimension is rounded to whole pixels and used on all four sides.
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_padding));
        messageLabel.setPadding(padding, padding, padding, padding);
        addView(messageLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setViewModel(@NonNull AppointmentBannerListener viewModel) {
        if (!(viewModel instanceof DeferredTextItem)) {
            // Any other model type leaves the current text in place.
            return;
        }

        final DeferredTextItem deferredTextItem = (DeferredTextItem)viewModel;
        // Resolved against this view's context. Since nothing is bound, later changes in the item
        // appear only after setViewModel is called again.
        messageLabel.setText(deferredTextItem.getText(getContext()));
    }
}

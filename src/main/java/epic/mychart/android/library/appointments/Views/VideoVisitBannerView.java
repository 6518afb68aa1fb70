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

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.appointments.ViewModels.VideoVisitBannerViewModel2;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * A view that displays the video visit banner text.
 */
public class VideoVisitBannerView extends FrameLayout implements SectionViewModelReceiver {

    private TextView titleLabel;

    /**
     * Class constructor, called from code.
     *
     * @param context The context this view will be running in.
     */
    @Keep
    public VideoVisitBannerView(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * First of two Attribute-based constructors.
     *
     * @param context The context this view will be running in.
     * @param attrs   The attributes provided to the view.
     */
    public VideoVisitBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Second of two Attribute-based constructors.
     *
     * @param context  The context this view will be running in.
     * @param attrs    The attributes provided to the view.
     * @param defStyle The specifically requested style, if given.
     */
    public VideoVisitBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Populates the view from the appropriate layout.  Aggregates all of the class's subviews for later reference.
     */
    private void init() {
        //inflate the layout and add it to the BannerView
        View bannerView = inflate(getContext(), R.layout.wp_future_appointment_video_indicator_view, null);
        // The inflated layout is added with a null root, so the MATCH_PARENT by WRAP_CONTENT
        // params given here are the ones it uses.
        addView(bannerView, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleLabel = bannerView.findViewById(R.id.wp_video_visit_indicator_label);

        // With no organization theme the background from the layout is kept.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            bannerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    @Override
    public void setViewModel(@NonNull AppointmentCellViewModel viewModel) {
        if (!(viewModel instanceof VideoVisitBannerViewModel2)) {
            return;
        }
        final VideoVisitBannerViewModel2 bannerViewModel = (VideoVisitBannerViewModel2) viewModel;
        // Earlier bindings are removed first so that rebinding this view to another model does not
        // leave an old observer writing into the label.
        PEBindingManager.removeBindingsFromObserver(this);
        bannerViewModel.bannerObservable.bindAndFire(this, new IPEChangeEventListener<VideoVisitBannerView,DisplayText>() {
            @Override
            public void onChange(VideoVisitBannerView videoVisitBannerView, DisplayText oldValue, DisplayText newValue) {
                // A null DisplayText clears the label instead of leaving stale text on screen.
                if(videoVisitBannerView.getContext() == null) return;
                String title = (newValue != null ? newValue.resolveString(videoVisitBannerView.getContext()) : null);
                videoVisitBannerView.titleLabel.setText(title);
            }
        });
    }
}

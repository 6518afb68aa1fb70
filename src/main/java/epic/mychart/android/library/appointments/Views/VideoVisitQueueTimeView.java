package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.appointments.ViewModels.VideoVisitQueueTimeViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.TextViewUtil;

public class VideoVisitQueueTimeView extends FrameLayout implements SectionViewModelReceiver {

    private TextView queuedTimeLabel;

    /**
     * Class constructor, called from code.
     *
     * @param context The context this view will be running in.
     */
    @Keep
    public VideoVisitQueueTimeView(Context context) {
        super(context);
        init();
    }

    /**
     * First of two Attribute-based constructors.
     *
     * @param context The context this view will be running in.
     * @param attrs   The attributes provided to the view.
     */
    public VideoVisitQueueTimeView(Context context, @Nullable AttributeSet attrs) {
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
    public VideoVisitQueueTimeView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Populates the view from the appropriate layout.  Aggregates all of the class's subviews for later reference.
     */
    private void init() {
        View.inflate(getContext(), R.layout.wp_video_visit_queue_time, this);
        queuedTimeLabel = findViewById(R.id.wp_queued_time_label);
    }

    @Override
    public void setViewModel(@NonNull AppointmentCellViewModel viewModel) {
        if (!(viewModel instanceof VideoVisitQueueTimeViewModel)) {
            return;
        }
        VideoVisitQueueTimeViewModel queueTimeViewModel = (VideoVisitQueueTimeViewModel) viewModel;

        // Unlike the banner view, this does not remove earlier bindings before binding again, so
        // binding the same view to several models may leave more than one listener updating this
        // label.
        queueTimeViewModel.stateObservable.bindAndFire(this, new IPEChangeEventListener<VideoVisitQueueTimeView, DisplayText>() {
            @Override
            public void onChange(VideoVisitQueueTimeView videoVisitQueueTimeView, DisplayText oldValue, DisplayText newValue) {
                // A null value passes null to the label helper instead of resolving any text.
                TextViewUtil.setText(videoVisitQueueTimeView.queuedTimeLabel, newValue == null ? null : newValue.resolveString(videoVisitQueueTimeView.getContext()));
            }
        });
    }
}

package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/**
 * Spinner shown on the future appointment details while a video visit is connecting (the provider
 * status request runs); the details screen shows and hides it.
 */
public class VideoConnectingView extends FrameLayout {

    private void initViews() {
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Keep
    public VideoConnectingView(Context context) {
        super(context);
        initViews();
    }

    public VideoConnectingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoConnectingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}

/*
 * Wraps one CoreButton, inflated from a layout, and drives it from a StartVideoButtonViewModel.
 * setViewModel binds two observables: the title sets the button text, and the style decides
 * whether the button is disabled and which view owns the click listener. The listener passed to
 * setOnClickListener is stored in clickListener so that the style binding can move it between the
 * inner button and this container. The binding reads the field when it fires, so a listener set
 * after setViewModel reaches only the button until the style changes again.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.StartVideoButtonViewModel;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * Container for the start video button
 */
public class StartVideoButton extends RelativeLayout {

    private CoreButton button;
    /**
     * Holds the last listener passed. The style binding reuses it to move clicks between the
     * button and the container.
     */
    private View.OnClickListener clickListener;

    /**
     * Every constructor calls this, so the inner button is looked up once for each instance.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.wp_start_video_button, this);
        button = findViewById(R.id.wp_start_video);
    }

    public StartVideoButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Keep
    public StartVideoButton(Context context) {
        super(context);
        initViews();
    }

    public StartVideoButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    // Sets the listener on the container itself, bypassing the override below
    private void setContainerOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * Forwards only to the inner button. Because super is not called, the container's own enabled
     * state stays as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * The listener goes straight to the button, and is also kept for the style binding in
     * setViewModel.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        clickListener = l;
        if (button != null) {
            button.setOnClickListener(l);
        }
    }

    public void setViewModel(@NonNull StartVideoButtonViewModel viewModel) {
        // Drops the bindings this view registered for an earlier view model, so a reused view is
        // not updated by both the old model and the new one.
        PEBindingManager.removeBindingsFromObserver(this);

        viewModel.getTitleObservable().bindAndFire(this, new IPEChangeEventListener<StartVideoButton, DisplayText>() {
            @Override
            public void onChange(@Nullable StartVideoButton sender, @Nullable DisplayText oldContainer, @Nullable DisplayText newContainer) {
                // A null title or a missing context leaves buttonText null, which clears the
                // button text.
                String buttonText = null;
                if (newContainer != null && sender.getContext() != null) {
                    buttonText = newContainer.resolveString(sender.getContext());
                }
                sender.button.setText(buttonText);
            }
        });

        viewModel.getStyleObservable().bindAndFire(this, new IPEChangeEventListener<StartVideoButton, StartVideoButtonViewModel.ButtonStyle>() {
            @Override
            public void onChange(@Nullable StartVideoButton sender, @Nullable StartVideoButtonViewModel.ButtonStyle oldContainer, @Nullable  StartVideoButtonViewModel.ButtonStyle newContainer) {
                if (newContainer != null) {
                    switch (newContainer) {
                        // AVAILABLE: the button is enabled and holds the stored listener, and the
                        // container's listener is cleared, so only the button reacts to clicks.
                        case AVAILABLE:
                            sender.button.setDisabled(false);
                            sender.button.setOnClickListener(clickListener);
                            sender.setContainerOnClickListener(null);
                            break;
                        // UNAVAILABLE: the button is marked disabled and loses its listener, and
                        // the same listener moves to the container, so the container receives the
                        // clicks instead. A null or any other value leaves the current state
                        // unchanged.
                        case UNAVAILABLE:
                            sender.button.setDisabled(true);
                            sender.button.setOnClickListener(null);
                            sender.setContainerOnClickListener(clickListener);
                            break;
                        default:
                            break;
                    }

                }
            }
        });
    }
}

/*
 * Shows a header line, a detail line and one trailing accessory, all driven by a
 * FutureDetailItemViewModel. The accessory is an action button, a completion image or a progress
 * spinner. setViewModel stores the model, drops earlier bindings and binds four observables. The
 * state listener picks the accessory. The button listener refreshes the button's icon and text,
 * but changes visibility only while the state is DISPLAYING_BUTTON. currentAccessory records which
 * accessory is showing, and subclasses supply the tap behaviour by overriding onActionClick.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

import java.util.Objects;

/**
 * This is the base implementation for some future appointment Get Ready views. It is a UI element with header and
 * detail label. This view has different possible accessories based on the view model - an image view indicating
 * that the appointment action is complete, a loading indicator, or a button that can be tapped to begin an action.
 */
public class FutureDetailItemView extends FrameLayout implements OfferViewModelReceiver {

    /**
     * Written before any binding, so the button listener can read the current state through
     * getViewModel(peSender).
     */
    private FutureDetailItemViewModel viewModel;

    private TextView headerLabel;
    private TextView detailLabel;
    private RelativeLayout accessoryContainer;
    private CoreButton actionButton;
    private ImageView completeImageView;
    private ProgressBar loadingIndicator;

    /**
     * The accessory last made visible: actionButton, completeImageView or loadingIndicator, or
     * null when the accessory area is hidden.
     */
    private View currentAccessory;

    /**
     * Provides the future detail item view used for getting ready.
     *
     * @param context the context
     */
    @Keep
    public FutureDetailItemView(Context context) {
        super(context);
        // Each constructor ends in initViews, so the sub view fields are filled before any
        // setViewModel call.
        initViews();
    }

    public FutureDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FutureDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout and looks up the sub views
     */
    private void initViews() {
        // Inflates with this view as root, so the layout's children attach directly to this
        // FrameLayout and the lookups below search them.
        View.inflate(getContext(), R.layout.wp_future_appointment_detail_item_view, this);

        headerLabel = (TextView)findViewById(R.id.wp_header_label);
        detailLabel = (TextView)findViewById(R.id.wp_detail_label);
        completeImageView = (ImageView)findViewById(R.id.wp_action_complete_image_view);
        actionButton = (CoreButton)findViewById(R.id.wp_icon_text_button);
        loadingIndicator = (ProgressBar)findViewById(R.id.wp_loading_indicator);
        accessoryContainer = (RelativeLayout)findViewById(R.id.wp_accessory_view_container);
    }

    @Override
    public void setViewModel(@NonNull ItemViewModel viewModel1) {
        //Only a FutureDetailItemViewModel can be bound to this view
        if (viewModel1 instanceof FutureDetailItemViewModel) {
            // Any other ItemViewModel type is ignored, leaving the current bindings and display in
            // place.
            setViewModel((FutureDetailItemViewModel)viewModel1);
        }
    }

    public void setViewModel(FutureDetailItemViewModel viewModel) {
        // Must come before the bindings below, because the button listener checks the stored
        // model's state.
        this.viewModel = viewModel;

        //Remove the old bindings
        PEBindingManager.removeBindingsFromObserver(this);
        //Bind to our source data
        viewModel.getPrimaryText().bindAndFire(this, new IPEChangeEventListener<FutureDetailItemView, DisplayText>() {
            @Override
            public void onChange(FutureDetailItemView peSender, DisplayText O, DisplayText N) {
                // A null DisplayText clears the header; otherwise the text is resolved against the
                // sender's context.
                getHeaderLabel(peSender).setText(N == null ? null : N.resolveCharSequence(peSender.getContext()));
            }
        });

        viewModel.getSecondaryText().bindAndFire(this, new IPEChangeEventListener<FutureDetailItemView, DisplayText>() {
            @Override
            public void onChange(FutureDetailItemView peSender, DisplayText O, DisplayText N) {
                getDetailLabel(peSender).setText(N == null ? null : N.resolveCharSequence(getContext()));
            }
        });

        // The state decides which accessory is shown; the DISPLAYING_BUTTON case defers to
        // refreshActionButton, which reads the button value from the stored model itself.
        viewModel.getState().bindAndFire(this, new IPEChangeEventListener<FutureDetailItemView, FutureDetailItemViewModel.State>() {
            @Override
            public void onChange(FutureDetailItemView peSender, FutureDetailItemViewModel.State O,
                                 FutureDetailItemViewModel.State N) {

                if (N == null) {
                    showLoading(peSender); //Without a state, show the loading state
                    return;
                }

                // A non-null state outside these three cases leaves the accessory as it was.
                switch (N) {
                    case DISPLAYING_BUTTON:
                        updateActionButton(peSender);
                        break;
                    case LOADING:
                        showLoading(peSender);
                        break;
                    case ACTION_COMPLETE:
                        showCompleteImage(peSender);
                        break;
                }
            }
        });

        viewModel.getButton().bindAndFire(this, new IPEChangeEventListener<FutureDetailItemView, IconTextButtonViewModel>() {
            @Override
            public void onChange(FutureDetailItemView peSender, IconTextButtonViewModel O,
                                 IconTextButtonViewModel N) {

                if (N != null) {
                    // The icon comes from the button model's drawable when it has one; otherwise
                    // its bitmap is wrapped in a BitmapDrawable and passed along with the unread
                    // flag.
                    Drawable buttonDrawable = N.getIconDrawable(getContext());
                    if (buttonDrawable == null) {
                        final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), N.getIconBitmap());
                        getActionButton(peSender).setIcon(new LocalImageDataSource(bitmapDrawable), N.isUnread(), null);
                    }
                    else {
                        getActionButton(peSender).setIcon(buttonDrawable);
                    }

                    // requireNonNull throws NullPointerException when the button model has no
                    // text, so every non-null button must carry text.
                    getActionButton(peSender).setText(Objects.requireNonNull(N.getText(getContext())));
                }

                // Icon and text above are updated in every state, but the visibility changes below
                // happen only in the button state.
                final FutureDetailItemViewModel vm = getViewModel(peSender);

                if (vm == null || vm.getState().getValue() != FutureDetailItemViewModel.State.DISPLAYING_BUTTON) {
                    return; //If we're not displaying the button state, don't worry about the button state
                }

                // Example: in DISPLAYING_BUTTON the button value becomes null, so the whole
                // accessory area is hidden and currentAccessory is cleared. A later non-null
                // button then passes the check below.
                if (N == null) {
                    getAccessoryContainer(peSender).setVisibility(View.GONE);
                    getActionButton(peSender).setVisibility(View.GONE);
                    setCurrentAccessory(peSender, null);
                }
                else {
                    getAccessoryContainer(peSender).setVisibility(View.VISIBLE);
                    //Only turn on the new accessory if it is different from the old one
                    if (getCurrentAccessory(peSender) != getActionButton(peSender)) {
                        // Reached only when the button is not already the current accessory, such
                        // as after a null button cleared it. This avoids reattaching the listener
                        // each time only the icon or text changes.
                        getActionButton(peSender).setVisibility(View.VISIBLE);
                        getActionButton(peSender).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Routes the tap to onActionClick on the sender, which subclasses
                                // override.
                                peSender.onActionClick();
                            }
                        });
                        setCurrentAccessory(peSender, getActionButton(peSender));
                    }
                }
            }
        });
    }

    /**
     * These static accessors let the anonymous listeners work on peSender rather than on the
     * enclosing instance.
     */
    public static FutureDetailItemViewModel getViewModel(FutureDetailItemView v) { return v.viewModel; }

    public static TextView getHeaderLabel(FutureDetailItemView v) {
        return v.headerLabel;
    }

    public static TextView getDetailLabel(FutureDetailItemView v) {
        return v.detailLabel;
    }

    /**
     * Switches the accessory to the completion image and hides the button and spinner.
     */
    private void showCompleteImageState() {

        accessoryContainer.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        // Clearing the listener means the hidden button cannot reach onActionClick.
        actionButton.setOnClickListener(null);
        loadingIndicator.setVisibility(View.GONE);
        completeImageView.setVisibility(View.VISIBLE);

        currentAccessory = completeImageView;
    }

    public static void showCompleteImage(FutureDetailItemView v) {
        v.showCompleteImageState();
    }

    /**
     * Same pattern as the completion state, with the spinner as the accessory.
     */
    private void showLoadingState() {
        accessoryContainer.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(null);
        completeImageView.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);

        currentAccessory = loadingIndicator;
    }

    public static void showLoading(FutureDetailItemView v) {
        v.showLoadingState();
    }

    /**
     * Rebuilds the button accessory from the stored model rather than from a listener argument, so
     * the state listener can call it.
     */
    private void refreshActionButton() {

        // False when no model is stored or its button value is null. Example: DISPLAYING_BUTTON
        // with a null button hides the entire accessory container.
        final boolean hasButton = viewModel != null
                                  && viewModel.getButton().getValue() != null;

        accessoryContainer.setVisibility(hasButton ? View.VISIBLE : View.GONE);
        completeImageView.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.GONE);

        if (hasButton) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionClick();
                }
            });
            // Recording the button here lets the button listener skip re-adding its click handler
            // on later icon or text changes.
            currentAccessory = actionButton;
        } else {
            actionButton.setVisibility(View.GONE);
            actionButton.setOnClickListener(null);
            currentAccessory = null;
        }
    }

    /**
     * Entry point used by the state listener for DISPLAYING_BUTTON.
     */
    public static void updateActionButton(FutureDetailItemView v) { v.refreshActionButton(); }

    /**
     * Override this to specify the action that is performed when the action button is clicked
     */
    public void onActionClick() {}

    public static RelativeLayout getAccessoryContainer(FutureDetailItemView v) {
        return v.accessoryContainer;
    }

    public static CoreButton getActionButton(FutureDetailItemView v) {
        return v.actionButton;
    }

    public static View getCurrentAccessory(FutureDetailItemView v) {
        return v.currentAccessory;
    }

    /**
     * Lets the button listener record the shown accessory on the sender; null marks the accessory
     * area as empty.
     */
    public static void setCurrentAccessory(FutureDetailItemView v, View a) {
        v.currentAccessory = a;
    }
}

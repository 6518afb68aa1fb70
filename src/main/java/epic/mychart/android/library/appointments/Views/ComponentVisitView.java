/*
 * Displays one visit: title, primary and secondary times, duration, an early-arrival icon, a
 * calendar button, and a collapsible details area that holds a provider and department card.
 * setViewModel stores the view model and binds each observable field to one child view. The click
 * handlers read the stored model at click time. The detailsExpanded flag is shared by
 * expandDetails, collapseDetails, the toggle button and the hasLocation binding. While attached to
 * a window, the view listens for accessibility state changes. When accessibility is enabled, the
 * details are forced open without animation, the toggle is hidden, and collapse requests become
 * expand requests.
 */
package epic.mychart.android.library.appointments.Views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLocationViewModel;
import epic.mychart.android.library.appointments.ViewModels.VisitViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.Objects;

/**
 * Displays details of a Visit.
 *
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class ComponentVisitView extends LinearLayout implements AccessibilityManager.AccessibilityStateChangeListener
{
    // contentContainer is read only to get the width used when measuring the details' expanded
    // height.
    private LinearLayout contentContainer;
    private TextView visitTitleLabel;
    private TextView primaryTimeLabel;
    private TextView secondaryTimeLabel;
    private TextView durationLabel;
    private ImageView earlyArrivalImage;
    private LinearLayout detailsContainer;
    private LinearLayout toggleDetailsContainer;
    private CoreButton calendarButton;
    private ProviderDepartmentView providerDepartmentView;
    private CoreButton toggleDetailsButton;

    // Details start in the expanded state
    private boolean detailsExpanded = true;

    // This is the last bound view model. It stays null until setViewModel runs, so the click
    // handlers check for null before using it.
    private VisitViewModel viewModel;

    @Keep
    public ComponentVisitView(Context context)
    {
        super(context);
        initViews();
    }

    public ComponentVisitView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public ComponentVisitView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews()
    {
        inflate(getContext(), R.layout.wp_component_visit_view, this);
        contentContainer = findViewById(R.id.wp_content_container_parent);
        visitTitleLabel = findViewById(R.id.wp_visit_title_label);
        primaryTimeLabel = findViewById(R.id.wp_primary_time_label);
        secondaryTimeLabel = findViewById(R.id.wp_secondary_time_label);
        durationLabel = findViewById(R.id.wp_duration_label);
        earlyArrivalImage = findViewById(R.id.wp_early_arrival_reason_button_image_view);
        detailsContainer = findViewById(R.id.wp_details_container);
        toggleDetailsContainer = findViewById(R.id.wp_toggle_details_button_container);
        toggleDetailsButton = findViewById(R.id.wp_toggle_details_button);
        calendarButton = findViewById(R.id.wp_calendar_button);
        providerDepartmentView = findViewById(R.id.wp_provider_department_view);

        UiUtil.colorifyDrawable(getContext(), earlyArrivalImage.getDrawable());

        providerDepartmentView.flattenCard();
        providerDepartmentView.removeRootPadding();

        earlyArrivalImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Copying the field into a local reads it once, so the null check and the call use
                // the same object.
                VisitViewModel vvm = viewModel;
                if (vvm != null) {
                    vvm.notifyPairSelected(getContext());
                }
            }
        });

        calendarButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final VisitViewModel vvm = viewModel;
                if (vvm != null) {
                    vvm.notifySelected();
                }
            }
        });

        // The toggle decides direction from detailsExpanded. During an animation the flag keeps
        // its old value until the last frame, so a second tap mid-animation starts the same
        // direction again.
        final ComponentVisitView self = this;
        toggleDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (self.detailsExpanded) {
                    self.collapseDetails(true);
                } else {
                    self.expandDetails(true);
                }
            }
        });

    }

    @Override
    protected void onAttachedToWindow()
    {
        // Registration here is paired with removal in onDetachedFromWindow, so the system
        // accessibility service stops holding this view once it leaves the window.
        super.onAttachedToWindow();
        // Listen for accessibility changes to update the details layout
        AccessibilityManager am = getAccessibilityManager();
        if (am != null) {
            am.addAccessibilityStateChangeListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        AccessibilityManager am = getAccessibilityManager();
        if (am != null) {
            am.removeAccessibilityStateChangeListener(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Expands the details (contents of the detailsContainer) of the appointment.
     *
     * @param animate Boolean to animate or not.
     */
    public void expandDetails(boolean animate)
    {
        // Do not ever animate if accessibility is active, even if we are asked to
        if (isAccessibilityEnabled()) {
            animate = false;
        }

        if (animate) {
            // Expansion always starts from 0, whatever the current height. An already open
            // container therefore snaps to 0 and grows again.
            final int startHeight = 0;
            final int endHeight = getExpandedHeightDetailsContainer();

            ValueAnimator anim = ValueAnimator.ofInt(startHeight, endHeight);

            ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator)
                {
                    int curHeight = (Integer)valueAnimator.getAnimatedValue();
                    detailsContainer.getLayoutParams().height = curHeight;
                    // Visibility is set on every frame because the hasLocation binding may have
                    // left the container GONE while it was collapsed.
                    detailsContainer.setVisibility(View.VISIBLE);
                    detailsContainer.requestLayout();

                    // On the final frame the flag and the button text flip. The height then
                    // returns to WRAP_CONTENT, so later content changes resize the container
                    // instead of keeping the measured pixel height. When the measured height is 0,
                    // the first frame already matches.
                    if (curHeight == endHeight) {
                        detailsExpanded = true;
                        toggleDetailsButton.setText(getContext().getString(R.string.wp_generic_button_title_hide_details));
                        detailsContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
            };

            anim.addUpdateListener(listener);
            // Both the expand and collapse animations run for 250 ms.
            anim.setDuration(250);
            anim.start();
        } else {
            // The non-animated path ends with MATCH_PARENT rather than the WRAP_CONTENT the
            // animated path ends with. It also leaves visibility unchanged, so a container that is
            // GONE stays GONE.
            detailsContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            detailsContainer.requestLayout();
            detailsExpanded = true;
            toggleDetailsButton.setText(getContext().getString(R.string.wp_generic_button_title_hide_details));
        }
    }

    private int getExpandedHeightDetailsContainer()
    {
        // The expanded height is measured at the content container's current width. Before the
        // first layout, getWidth returns 0, so the measurement then uses zero width.
        int contentWidthSpec = MeasureSpec.makeMeasureSpec(contentContainer.getWidth(), MeasureSpec.EXACTLY);

        // Default params are attached when none exist, because getChildMeasureSpec below reads
        // their width.
        if (detailsContainer.getLayoutParams() == null) {
            detailsContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The child spec subtracts the content container's left and right padding from that width
        // and applies the details' own width param.
        @SuppressWarnings("ConstantConditions") int detailsWidthSpec = ViewGroup.getChildMeasureSpec(contentWidthSpec,
                contentContainer.getPaddingLeft() + contentContainer.getPaddingRight(),
                detailsContainer.getLayoutParams().width);
        // A height spec of 0 means UNSPECIFIED with size 0, so the container reports its full
        // natural height.
        detailsContainer.measure(detailsWidthSpec, 0);

        return detailsContainer.getMeasuredHeight();
    }

    @Nullable
    private AccessibilityManager getAccessibilityManager()
    {
        // getSystemService may return null or an unexpected type. The instanceof check handles
        // both cases by returning null.
        Object o = getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (o instanceof AccessibilityManager) {
            return (AccessibilityManager)o;
        }

        return null;
    }

    private boolean isAccessibilityEnabled()
    {
        AccessibilityManager am = getAccessibilityManager();
        if (am == null) {
            return false;
        }

        // isAccessibilityEnabled returns false when no manager is available; otherwise it returns
        // the manager's isEnabled value.
        return am.isEnabled();
    }

    /**
     * Collapse the view of details information of the appointment.
     *
     * @param animate Boolean to animate or not.
     */
    public void collapseDetails(boolean animate)
    {
        // If accessibility is active, never use animations, treat this as an "expand details" request
        if (isAccessibilityEnabled()) {
            expandDetails(false);
            return;
        }

        if (animate) {
            // Collapse animates from the container's current on-screen height down to 0, so it
            // continues from wherever an earlier animation left off.
            ValueAnimator anim = ValueAnimator.ofInt(detailsContainer.getHeight(), 0);
            ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator)
                {
                    int curHeight = (Integer)valueAnimator.getAnimatedValue();
                    detailsContainer.getLayoutParams().height = curHeight;
                    detailsContainer.requestLayout();

                    // On reaching 0, the flag and the button text flip. Unlike expansion,
                    // visibility is left as it is and the height stays at 0 px.
                    if (curHeight == 0) {
                        detailsExpanded = false;
                        toggleDetailsButton.setText(getContext().getString(R.string.wp_generic_button_title_more_details));
                    }
                }
            };

            anim.addUpdateListener(listener);
            anim.setDuration(250);
            anim.start();
        } else {
            // This immediate collapse is the path ComponentVisitSectionView takes for each new
            // stop when accessibility is off.
            detailsContainer.getLayoutParams().height = 0;
            detailsContainer.requestLayout();
            detailsExpanded = false;
            toggleDetailsButton.setText(getContext().getString(R.string.wp_generic_button_title_more_details));
        }
    }

    /**
     * Displays information for the specified <code>VisitViewModel</code>.
     *
     * @param viewModel The <code>VisitViewModel</code>.
     */
    public void setViewModel(@NonNull VisitViewModel viewModel)
    {
        // The field is stored before binding, so the click handlers and updateDetailsVisibility at
        // the end see the new model.
        this.viewModel = viewModel;
        // Bindings from a previous view model are cleared, so a reused view reacts only to the
        // current one.
        PEBindingManager.removeBindingsFromObserver(this);
        viewModel.typeDisplay.bindAndFire(this, new IPEChangeEventListener() {
            public void bindVisitTitle(ComponentVisitView view, DisplayText oldValue, DisplayText newValue)
            {
                // Each DisplayText is resolved against the context when its value arrives. A null
                // value passes null on to setTextOrHide.
                TextViewUtil.setTextOrHide(visitTitleLabel, newValue == null ? null : newValue.resolveString(view.getContext()));
            }

            @Override
            public void onChange(Object sender, Object oldValue, Object newValue) {
                bindVisitTitle((ComponentVisitView) sender, (DisplayText) oldValue, (DisplayText) newValue);
            }
        });
        viewModel.timeText.bindAndFire(this, new IPEChangeEventListener() {
            public void bindPrimaryTime(ComponentVisitView view, DisplayText oldValue, DisplayText newValue)
            {
                TextViewUtil.setTextOrHide(primaryTimeLabel, newValue == null ? null : newValue.resolveString(view.getContext()));
            }

            @Override
            public void onChange(Object sender, Object oldValue, Object newValue) {
                bindPrimaryTime((ComponentVisitView) sender, (DisplayText) oldValue, (DisplayText) newValue);
            }
        });
        viewModel.compositeVisitText.bindAndFire(this, new IPEChangeEventListener() {
            public void bindContentDescription(ComponentVisitView view, DisplayText oldValue, DisplayText newValue)
            {
                // compositeVisitText becomes the content description of the primary time label,
                // not visible text.
                primaryTimeLabel.setContentDescription(newValue == null ? null : newValue.resolveString(view.getContext()));
            }

            @Override
            public void onChange(Object sender, Object oldValue, Object newValue) {
                bindContentDescription((ComponentVisitView) sender, (DisplayText) oldValue, (DisplayText) newValue);
            }
        });
        // The observable named listener supplies the text for secondaryTimeLabel.
        viewModel.listener.bindAndFire(this, new IPEChangeEventListener() {
            public void bindSecondaryTime(ComponentVisitView view, DisplayText oldValue, DisplayText newValue)
            {
                TextViewUtil.setTextOrHide(secondaryTimeLabel, newValue == null ? null : newValue.resolveString(view.getContext()));
            }

            @Override
            public void onChange(Object sender, Object oldValue, Object newValue) {
                bindSecondaryTime((ComponentVisitView) sender, (DisplayText) oldValue, (DisplayText) newValue);
            }
        });
        viewModel.durationText.bindAndFire(this, new IPEChangeEventListener() {
            public void bindDuration(ComponentVisitView view, DisplayText oldValue, DisplayText newValue)
            {
                TextViewUtil.setTextOrHide(durationLabel, newValue == null ? null : newValue.resolveString(view.getContext()));
            }

            @Override
            public void onChange(Object sender, Object oldValue, Object newValue) {
                bindDuration((ComponentVisitView) sender, (DisplayText) oldValue, (DisplayText) newValue);
            }
        });
        viewModel.locationViewModel.bindAndFire(this, new IPEChangeEventListener() {
            public void bindLocation(ComponentVisitView view, AppointmentLocationViewModel oldValue, AppointmentLocationViewModel newValue)
            {
                // Only non-null locations are pushed to the provider card. A null value leaves the
                // card showing what it showed before.
                if (newValue != null) {
                    providerDepartmentView.setViewModel(newValue);
                }
            }

            @Override
            public void onChange(Object sender, Object oldValue, Object newValue) {
                bindLocation((ComponentVisitView) sender, (AppointmentLocationViewModel) oldValue, (AppointmentLocationViewModel) newValue);
            }
        });
        viewModel.hasEarlyArrivalReason.bindAndFire(this, new IPEChangeEventListener() {
            public void bindEarlyArrival(ComponentVisitView view, Boolean oldValue, Boolean newValue)
            {
                // A null hasEarlyArrivalReason counts as false and hides the icon.
                boolean isVisible = newValue != null && newValue;
                earlyArrivalImage.setVisibility(isVisible ? VISIBLE : GONE);
            }

            @Override
            public void onChange(Object sender, Object oldValue, Object newValue) {
                bindEarlyArrival((ComponentVisitView) sender, (Boolean) oldValue, (Boolean) newValue);
            }
        });
        viewModel.hasLocation.bindAndFire(this, new IPEChangeEventListener() {
            public void bindDetailsVisibility(ComponentVisitView view, Boolean oldValue, Boolean newValue)
            {
                // Without a location, both the toggle and the details are removed from layout,
                // whatever detailsExpanded says.
                if (newValue == null || !newValue) {
                    toggleDetailsContainer.setVisibility(GONE);
                    detailsContainer.setVisibility(GONE);
                } else {
                    // With a location, the toggle is hidden while accessibility is on, and the
                    // details follow the current detailsExpanded flag.
                    toggleDetailsContainer.setVisibility(isAccessibilityActive(ComponentVisitView.this) ? GONE : VISIBLE);
                    detailsContainer.setVisibility(isDetailsExpanded(view) ? VISIBLE : GONE);
                }
            }

            @Override
            public void onChange(Object sender, Object oldValue, Object newValue) {
                bindDetailsVisibility((ComponentVisitView) sender, (Boolean) oldValue, (Boolean) newValue);
            }
        });
        viewModel.calendarButton.bindAndFire(this, new IPEChangeEventListener() {
            public void bindCalendarButton(ComponentVisitView view, IconTextButtonViewModel oldValue, IconTextButtonViewModel newValue)
            {
                if (newValue == null) {
                    calendarButton.setVisibility(GONE);
                } else {
                    calendarButton.setVisibility(VISIBLE);
                    // requireNonNull throws a NullPointerException if the button view model
                    // returns no text.
                    calendarButton.setText(Objects.requireNonNull(newValue.getText(getContext())));
                    calendarButton.setIcon(newValue.getIconDrawable(getContext()));
                }
            }

            @Override
            public void onChange(Object sender, Object oldValue, Object newValue) {
                bindCalendarButton((ComponentVisitView) sender, (IconTextButtonViewModel) oldValue, (IconTextButtonViewModel) newValue);
            }
        });

        // Set initial visibility state of the details
        if (isAccessibilityEnabled()) {
            hideDetails();
        } else {
            updateDetailsVisibility();
        }
    }

    private void updateDetailsVisibility()
    {
        VisitViewModel vvm = viewModel;

        // A missing model or a null hasLocation value counts as having no location.
        if (vvm == null || vvm.hasLocation.getValue() == null || !vvm.hasLocation.getValue()) {
            toggleDetailsContainer.setVisibility(GONE);
        } else {
            toggleDetailsContainer.setVisibility(VISIBLE);
        }
    }

    private void hideDetails()
    {
        // Despite its name, hideDetails hides only the toggle. The details are expanded without
        // animation, so all of their content stays reachable.
        expandDetails(false);   // Don't animate
        toggleDetailsContainer.setVisibility(GONE);
    }

    @Override
    public void onAccessibilityStateChanged(boolean enabled)
    {
        // The system calls this only while the view is attached, because registration happens in
        // onAttachedToWindow.
        if (enabled) {
            hideDetails();
        } else {
            updateDetailsVisibility();
        }
    }

    //region Getters and Setters
    public static TextView getVisitTitleLabel(ComponentVisitView componentVisitView)
    {
        return componentVisitView.visitTitleLabel;
    }

    public static TextView getPrimaryTimeLabel(ComponentVisitView componentVisitView)
    {
        return componentVisitView.primaryTimeLabel;
    }

    public static TextView getSecondaryTimeLabel(ComponentVisitView componentVisitView)
    {
        return componentVisitView.secondaryTimeLabel;
    }

    public static TextView getDurationLabel(ComponentVisitView componentVisitView)
    {
        return componentVisitView.durationLabel;
    }

    public static ImageView getEarlyArrivalImage(ComponentVisitView componentVisitView)
    {
        return componentVisitView.earlyArrivalImage;
    }

    public static LinearLayout getDetailsContainer(ComponentVisitView componentVisitView)
    {
        return componentVisitView.detailsContainer;
    }

    public static LinearLayout getToggleDetailsContainer(ComponentVisitView componentVisitView)
    {
        return componentVisitView.toggleDetailsContainer;
    }

    public static CoreButton getCalendarButton(ComponentVisitView componentVisitView)
    {
        return componentVisitView.calendarButton;
    }

    public static ProviderDepartmentView getProviderDepartmentView(ComponentVisitView componentVisitView)
    {
        return componentVisitView.providerDepartmentView;
    }

    public static CoreButton getToggleDetailsButton(ComponentVisitView componentVisitView)
    {
        return componentVisitView.toggleDetailsButton;
    }

    public static VisitViewModel getViewModel(ComponentVisitView componentVisitView)
    {
        return componentVisitView.viewModel;
    }

    public static boolean isDetailsExpanded(ComponentVisitView componentVisitView)
    {
        return componentVisitView.detailsExpanded;
    }

    public static void setDetailsExpanded(ComponentVisitView componentVisitView, boolean detailsExpanded)
    {
        // This changes only the flag, not the layout or the button text, so the direction of the
        // toggle's next tap may no longer match what is shown.
        componentVisitView.detailsExpanded = detailsExpanded;
    }

    public static boolean isAccessibilityActive(ComponentVisitView componentVisitView)
    {
        return componentVisitView.isAccessibilityEnabled();
    }
    //endregion
}

/*
 * Builds one appointment list row from an UpcomingAppointmentItemViewModel. Each constructor
 * inflates the layout and caches its child views; setViewModel then fills the date, provider
 * image, three label groups, icon strip and bottom buttons, and wires the click handlers. The
 * model is stored in the viewModel field before any helper runs, because addCommunityIcon and
 * every click handler read that field and skip their work while it is null. Arrival info comes
 * from an observable bound with bindAndFire, so onArrivalChanged runs once at bind time and again
 * on each later change. The label styling and the middle group's visibility read each label's
 * visibility after TextViewUtil.setText has run, so they must stay after those calls.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;
import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.ArrivalBannerViewModel;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.shared.Views.HorizontalIconTextButton;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.Date;

/**
 * A View that can be used to represent an upcoming appointment.
 */
public class UpcomingAppointmentItemView extends FrameLayout implements DetailViewModelReceiver {

    /**
     * Held so click handlers can reach the model; stays null until setViewModel accepts an
     * UpcomingAppointmentItemViewModel, and each handler returns early while it is null.
     */
    private UpcomingAppointmentItemViewModel viewModel;

    /**
     * Container from the inflated layout that receives arrivalView once in initViews;
     * onArrivalChanged shows or hides it.
     */
    private LinearLayout arrivalGroup;
    private DateView dateView;
    private ProviderImageView providerImage;
    private TextView visitTitleLabel;
    private TextView startDateLabel;
    private LinearLayout middleLabelGroup;
    private TextView startTimeLabel;
    private TextView arrivalTimeLabel;
    private TextView durationLabel;
    private TextView procedureCountLabel;
    private TextView providerLabel;
    private TextView departmentLabel;
    private TextView locationLabel;
    private TextView arrivalLocationLabel;
    private TextView departmentAddressLabel;
    /**
     * Cleared and refilled with newly created ImageViews on each updateIcons call.
     */
    private LinearLayout iconLayout;
    private ImageView evisitIcon;
    /**
     * Hidden as a whole when the model allows neither check-in nor cancel.
     */
    private LinearLayout bottomButtonsContainer;
    private HorizontalIconTextButton cancelButton;
    private HorizontalIconTextButton echeckinButton;
    private View cancelButtonSeparator;
    private View echeckinButtonSeparator;
    /**
     * Built in code rather than found in the layout, appended to arrivalGroup, and given each
     * non-null ArrivalBannerViewModel.
     */
    private UpcomingAppointmentArrivalView arrivalView;

    /**
     * Bare class constructor, called from code.
     * @param context The context this view will be running in.
     */
    @Keep
    public UpcomingAppointmentItemView(@NonNull Context context) {
        super(context);
        // Each constructor calls initViews after super, so every child-view field is set before
        // setViewModel can use it.
        initViews();
    }

    /**
     * First of two Attribute-based constructors.
     * @param context The context this view will be running in.
     * @param attrs The attributes provided to the view.
     */
    public UpcomingAppointmentItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Second of two Attribute-based constructors.
     * @param context The context this view will be running in.
     * @param attrs The attributes provided to the view.
     * @param defStyleAttr The specifically requested style, if given.
     */
    public UpcomingAppointmentItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Initializes the UI elements for this view.
     */
    private void initViews() {
        // With this view as the root, the layout is attached directly to this FrameLayout and the
        // returned view is this view, so the lookups below search the inflated children.
        View childView = View.inflate(getContext(), R.layout.wp_appointment_list_upcoming_item_view, this);
        arrivalGroup = childView.findViewById(R.id.wp_user_initiated_arrival_group);
        dateView = childView.findViewById(R.id.wp_upcoming_appointment_item_date_view);
        providerImage = childView.findViewById(R.id.wp_provider_image);
        visitTitleLabel = childView.findViewById(R.id.wp_appointment_visit_title);
        startDateLabel = childView.findViewById(R.id.wp_appointment_start_date_label);
        startTimeLabel = childView.findViewById(R.id.wp_appointment_start_time_label);
        middleLabelGroup = childView.findViewById(R.id.wp_middle_label_group);
        arrivalTimeLabel = childView.findViewById(R.id.wp_appointment_arrival_time_label);
        durationLabel = childView.findViewById(R.id.wp_appointment_duration_label);
        procedureCountLabel = childView.findViewById(R.id.wp_appointment_number_upcoming_procedures);
        providerLabel = childView.findViewById(R.id.wp_provider_label);
        departmentLabel = childView.findViewById(R.id.wp_department_label);
        locationLabel = childView.findViewById(R.id.wp_location_label);
        arrivalLocationLabel = childView.findViewById(R.id.wp_appointment_arrival_location_label);
        iconLayout = childView.findViewById(R.id.wp_appointment_icon_linear_layout);
        bottomButtonsContainer = childView.findViewById(R.id.wp_bottom_buttons_container);
        cancelButton = childView.findViewById(R.id.wp_appointment_cancel_icon_text_button);
        echeckinButton = childView.findViewById(R.id.wp_appointment_echeckin_icon_text_button);
        departmentAddressLabel = childView.findViewById(R.id.wp_appointment_department_address_label);
        cancelButtonSeparator = childView.findViewById(R.id.wp_cancel_button_top_separator);
        echeckinButtonSeparator = childView.findViewById(R.id.wp_echeckin_button_top_separator);
        evisitIcon = childView.findViewById(R.id.wp_upcoming_appointment_item_evisit_icon);
        // Width MATCH_PARENT and height WRAP_CONTENT are set before the view is appended to
        // arrivalGroup.
        arrivalView = new UpcomingAppointmentArrivalView(getContext());
        arrivalView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        arrivalGroup.addView(arrivalView);
    }

    /**
     * @see DetailViewModelReceiver#setViewModel(AppointmentBannerListener)
     */
    @Override
    public void setViewModel(@NonNull AppointmentBannerListener viewModelListener) {
        // Any other AppointmentBannerListener is ignored, which leaves the view and its stored
        // model as they were.
        if (!(viewModelListener instanceof UpcomingAppointmentItemViewModel)) {
            return;
        }
        final UpcomingAppointmentItemViewModel viewModel = (UpcomingAppointmentItemViewModel) viewModelListener;
        // Assigned first because addCommunityIcon and the click handlers read this field, not a
        // parameter.
        this.viewModel = viewModel;
        Context context = getContext();

        // bindAndFire calls the listener right away with the current arrival value and again on
        // each change; this view is passed in as the observer and handed back as the listener's
        // first argument.
        this.viewModel.observableContent.bindAndFire(this, new IPEChangeEventListener<UpcomingAppointmentItemView, ArrivalBannerViewModel>() {
            @Override
            public void onChange(UpcomingAppointmentItemView upcomingAppointmentItemView, ArrivalBannerViewModel oldValue, ArrivalBannerViewModel newValue) {
                onArrivalChanged(upcomingAppointmentItemView, oldValue, newValue);
            }
        });

        // Date view
        DateViewModel dateInfo = viewModel.getDateInfo();
        // Without date info the DateView still receives a model built from the current time, but
        // it is made INVISIBLE rather than GONE, so it keeps its layout space.
        if (dateInfo == null) {
            dateView.setViewModel(new DateViewModel(new Date(), null));
            dateView.setVisibility(View.INVISIBLE);
        } else {
            dateView.setVisibility(View.VISIBLE);
            dateView.setViewModel(dateInfo);
        }

        // Provider image
        String orgInfoJson = viewModel.getLocationText(context);
        IProviderImageDataSource imageDataSource = viewModel.getImageSource();
        // Without an image source the image is GONE and takes no space.
        if (imageDataSource != null) {
            this.providerImage.loadImage(imageDataSource, orgInfoJson);
            this.providerImage.setVisibility(VISIBLE);
        } else {
            this.providerImage.setVisibility(GONE);
        }

        //Labels
        TextViewUtil.setText(visitTitleLabel, viewModel.getFooterText(context));
        TextViewUtil.setText(startDateLabel, viewModel.getTitleText(context));
        setLabelGroupStyling(new TextView[] { visitTitleLabel, startDateLabel });

        TextViewUtil.setText(arrivalTimeLabel, viewModel.getDetailText(context));
        TextViewUtil.setText(startTimeLabel, viewModel.getSubtitleText(context));
        TextViewUtil.setText(procedureCountLabel, viewModel.getUpcomingCountText(context));
        TextViewUtil.setText(durationLabel, viewModel.getStatusText(context));
        // The second group's four labels are kept in one array so the same set drives both the
        // styling and the anyVisible check.
        TextView numericLabels[] = new TextView[] {arrivalTimeLabel, startTimeLabel, procedureCountLabel, durationLabel};
        setLabelGroupStyling(numericLabels);
        // The group is hidden only when none of the four labels is VISIBLE and the string is
        // empty. For example, an empty string with only durationLabel visible still shows the
        // group.
        if (!anyVisible(numericLabels) && TextUtil.isEmpty(orgInfoJson)) {
            middleLabelGroup.setVisibility(GONE);
        } else {
            middleLabelGroup.setVisibility(VISIBLE);
        }

        TextViewUtil.setText(providerLabel, orgInfoJson);
        TextViewUtil.setText(departmentLabel, viewModel.getLinkText(context));
        TextViewUtil.setText(locationLabel, viewModel.getProcedureText(context));
        TextViewUtil.setText(arrivalLocationLabel, viewModel.getRibbonText(context));
        TextViewUtil.setText(departmentAddressLabel, viewModel.getWarningText(context));
        // Third group: of these five labels only the first one that is visible gets the title
        // style.
        setLabelGroupStyling(new TextView[] {providerLabel, departmentLabel, locationLabel, arrivalLocationLabel, departmentAddressLabel});

        // Both helpers rebuild their section from the model each time, so calling setViewModel
        // again replaces the earlier icons and button setup.
        updateIcons(viewModel);
        updateButtons(viewModel);

        // When getSummaryText returns null, any description set by an earlier call stays in place.
        if (viewModel.getSummaryText() != null) {
            setContentDescription(viewModel.getSummaryText().resolveString(context));
        }

        // When the model reports isVisible, the whole row is enabled, sends taps to onItemClicked
        // and is announced to accessibility as a button. Otherwise its listener is cleared and the
        // row is disabled.
        if (viewModel.isVisible()) {
            setEnabled(true);
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked(view);
                }
            };
            InstrumentationCallbacks.setOnClickListenerCalled(this, listener);
            AccessibilityUtil.setAccessibilityRole(this, AccessibilityUtil.Role.BUTTON);
        } else {
            InstrumentationCallbacks.setOnClickListenerCalled(this, null);
            setEnabled(false);
        }
    }

    /**
     * Returns true at the first non-null label whose visibility is VISIBLE. An empty array, or one
     * holding only nulls, gives false; INVISIBLE counts as not visible.
     */
    private boolean anyVisible(TextView[] textViews) {
        for (View textView : textViews) {
            if (textView != null && textView.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * First resets every label to the secondary callout style, then gives the title style to the
     * first VISIBLE label only. For example, with visitTitleLabel GONE and startDateLabel VISIBLE,
     * startDateLabel gets WP_Text_Title3. The reset matters when the view is bound again, since a
     * label raised by an earlier model would otherwise keep the title style. Entries must be
     * non-null.
     */
    private void setLabelGroupStyling(@NonNull TextView[] textViews) {
        int inactiveStyle = R.style.WP_Text_Callout_Secondary;
        int activeStyle = R.style.WP_Text_Title3;
        for (TextView view: textViews) {
            view.setTextAppearance(inactiveStyle);
        }
        for (TextView view : textViews) {
            if (view.getVisibility() == VISIBLE) {
                view.setTextAppearance(activeStyle);
                break;
            }
        }
    }

    /**
     * Updates the icon group, as available.
     * @param viewModel The view model to pull icon info from.
     */
    private void updateIcons(UpcomingAppointmentItemViewModel viewModel) {
        // Each call appends new ImageViews, so the old ones are removed first; without this a
        // second bind would duplicate the icons.
        iconLayout.removeAllViews();

        // Tracks whether any icon was added, so an empty strip can be hidden at the end.
        boolean isAnyIconShown = false;

        // The two video drawables exclude each other: hasDepartmentFlag takes precedence, and the
        // disabled variant appears only when that is false and isExpandable is true.
        if (viewModel.hasDepartmentFlag()) {
            addIcon(R.drawable.wp_video_visit_list, false);
            isAnyIconShown = true;
        } else if (viewModel.isExpandable()) {
            addIcon(R.drawable.wp_video_visit_list_disabled, false);
            isAnyIconShown = true;
        }

        if (viewModel.isLocationShown()) {
            addIcon(R.drawable.qr_code, false);
            isAnyIconShown = true;
        }

        // Icons appear left to right in the order they are added: the video icon, the QR code, the
        // community icon, then the animated location icon.
        if (viewModel.hasActions()) {
            addCommunityIcon(R.drawable.care_everywhere_gray);
            isAnyIconShown = true;
        }

        // This is the only icon added with colorize set to true; addIcon also starts its
        // animation.
        if (viewModel.isLocationAvailable(getContext())) {
            addIcon(R.drawable.wp_icon_geo_monitored_active_animated, true);
            isAnyIconShown = true;
        }

        iconLayout.setVisibility(isAnyIconShown ? VISIBLE : GONE);
        // evisitIcon is a fixed view in the layout, toggled separately from the generated icon
        // strip.
        evisitIcon.setVisibility(viewModel.isVirtual() ? VISIBLE : GONE);
    }

    /**
     * Updates the bottom button group, as available.
     * @param viewModel The view model to pull button info from.
     */
    private void updateButtons(UpcomingAppointmentItemViewModel viewModel) {
        // When neither flag is set, the method returns before touching either button, so they keep
        // their earlier state but stay hidden with the container.
        boolean isCheckInEnabled = viewModel.isCheckInEnabled();
        boolean isCancelable = viewModel.isCancelable();

        if (!isCheckInEnabled && !isCancelable) {
            bottomButtonsContainer.setVisibility(GONE);
            return;
        }

        bottomButtonsContainer.setVisibility(VISIBLE);

        // An enabled button shows its separator, takes its model from getSecondaryAction
        // (check-in) or getPrimaryAction (cancel), and gets a new click listener. A disabled
        // button and its separator are set to GONE.
        if (isCheckInEnabled) {
            echeckinButton.setVisibility(VISIBLE);
            echeckinButtonSeparator.setVisibility(VISIBLE);
            echeckinButton.setViewModel(viewModel.getSecondaryAction());
            InstrumentationCallbacks.setOnClickListenerCalled(echeckinButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEcheckinClicked(view);
                }
            });
        } else {
            echeckinButtonSeparator.setVisibility(GONE);
            echeckinButton.setVisibility(GONE);
        }

        if (isCancelable) {
            cancelButton.setVisibility(VISIBLE);
            cancelButtonSeparator.setVisibility(VISIBLE);
            cancelButton.setViewModel(viewModel.getPrimaryAction());
            InstrumentationCallbacks.setOnClickListenerCalled(cancelButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCancelClicked(view);
                }
            });
        } else {
            cancelButton.setVisibility(GONE);
            cancelButtonSeparator.setVisibility(GONE);
        }
    }

    /**
     * Adds a new ImageView to the icon group LinearLayout, configured to the given drawable resource ID.
     * @param drawableId The ID of the drawable resource to be added.
     * @param colorize If true, colorizes the icon.
     */
    private void addIcon(int drawableId, boolean colorize) {
        ImageView icon = new ImageView(getContext());
        // getDimension returns pixels as a float, so the value is rounded to give a square size.
        // The weight of 0 stops the icon from taking extra space in the LinearLayout.
        int layoutIconSize = Math.round(getContext().getResources().getDimension(R.dimen.wp_linear_layout_icon_size));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(layoutIconSize, layoutIconSize, 0);
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_celliconpadding));
        icon.setLayoutParams(iconParams);
        icon.setImageResource(drawableId);
        icon.setPadding(padding, padding, padding, padding);
        // Colorizing acts on the drawable set just above, so it must come after setImageResource.
        if (colorize) {
            UiUtil.colorifyDrawable(getContext(), icon.getDrawable());
        }
        // An animated drawable is started here if it is not already running; static drawables are
        // left alone.
        if (icon.getDrawable() instanceof Animatable) {
            Animatable anim = (Animatable) icon.getDrawable();
            if (!anim.isRunning()) {
                anim.start();
            }
        }
        iconLayout.addView(icon);
    }


    /**
     * Adds a new ImageView to the icon group LinearLayout, configured to the given drawable resource ID.
     * @param defaultDrawableId The ID of the drawable resource to be added if there is no appropriate logo to fetch.
     */
    private void addCommunityIcon(int defaultDrawableId) {
        // Unlike addIcon, this icon is sized to a touch target, uses touch-target padding and is
        // made clickable.
        ImageView icon = new ImageView(getContext());
        int iconSize = Math.round(getContext().getResources().getDimension(R.dimen.wp_external_image_touch_target_size));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize, 0);

        // A logo is fetched only when a model is present and the organization logo is in use;
        // otherwise the default drawable is shown.
        if (viewModel != null && CommunityUtil.shouldUseOrgLogo(ContextProvider.get().getContext())) {
            OrganizationInfo organization;
            // With exactly one related item, its OrganizationInfo is used; with zero or several
            // items, a new empty OrganizationInfo is passed instead.
            if (viewModel.getRelatedItems().size() == 1) {
                organization = viewModel.getRelatedItems().get(0);
            } else {
                organization = new OrganizationInfo();
            }
            CommunityUtil.loadOrganizationLogo(getContext(), organization, icon);
        } else {
            icon.setImageResource(defaultDrawableId);
        }

        icon.setLayoutParams(iconParams);
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_touch_target_icon_padding));
        icon.setPadding(padding, padding, padding, padding);
        icon.setClickable(true);

        // The organization name goes into the description only when there is exactly one related
        // item; otherwise the generic label is used. This does not depend on whether a logo was
        // loaded.
        if (viewModel != null && viewModel.getRelatedItems().size() == 1) {
            icon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label,
                    viewModel.getRelatedItems().get(0).getOrganizationName()));
        } else {
            icon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_label));
        }

        // A tap on this icon goes to onIconClicked, which calls reschedule on the stored model.
        InstrumentationCallbacks.setOnClickListenerCalled(icon, new OnClickListener() {
            @Override
            public void onClick(View view) {
                UpcomingAppointmentItemView.this.onIconClicked(view);
            }
        });
        iconLayout.addView(icon);
    }

    /**
     * Called when the icon is clicked
     * @param view The view that was clicked.
     */
    private void onIconClicked(View view) {
        // Each click handler copies the field into a local and returns when it is null, so taps
        // before setViewModel accepts a model do nothing.
        UpcomingAppointmentItemViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            return;
        }
        viewModel.reschedule();
    }

    /**
     * Called when the cancel button is clicked.
     * @param view The view that was clicked.
     */
    private void onCancelClicked(View view) {
        UpcomingAppointmentItemViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            return;
        }
        // Runs only through the cancel button's listener, which updateButtons sets when
        // isCancelable was true.
        viewModel.cancelAppointment();
    }

    /**
     * Called when the e-checkin button is clicked.
     * @param view The view that was clicked.
     */
    private void onEcheckinClicked(View view) {
        UpcomingAppointmentItemViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            return;
        }
        // Runs only through the check-in button's listener, which updateButtons sets when
        // isCheckInEnabled was true.
        viewModel.checkIn();
    }

    /**
     * Called when the item is clicked.
     * @param view The view that was clicked.
     */
    private void onItemClicked(View view) {
        // Reachable only if isVisible was true at the last bind, because otherwise the row's
        // listener is cleared.
        UpcomingAppointmentItemViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            return;
        }
        viewModel.openDetails();
    }

    /**
     * Called when the arrival info changes, the arrival group will be shown or hidden as needed.
     * @param upcomingAppointmentItemView The caller of the callback.
     * @param oldValue The old ArrivalBannerViewModel.
     * @param newValue The new ArrivalBannerViewModel.
     */
    private void onArrivalChanged(UpcomingAppointmentItemView upcomingAppointmentItemView, ArrivalBannerViewModel oldValue, ArrivalBannerViewModel newValue) {
        // A null value hides the whole group without touching arrivalView, which keeps its last
        // model until a non-null value arrives.
        if (newValue != null) {
            arrivalGroup.setVisibility(VISIBLE);
            arrivalView.setViewModel(newValue);
        } else {
            arrivalGroup.setVisibility(GONE);
        }
    }
}

/*
 * Shows one future appointment as a card with a date block, text labels and a row of small icons,
 * all filled from an AppointmentItemViewModel. Every constructor inflates the layout and caches
 * its child views in initViews. setViewModel then copies values from the model once, without
 * bindings, so a changed model needs another setViewModel call. The model is also kept in a field
 * so the card and community icon click handlers can forward taps to it. addCommunityIcon reads
 * that field too, so it must be stored before addIcons runs.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;
import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * Control to represent a single appointment in a list with limited information (title, date, time).
 */
public class FutureAppointmentItemView extends FrameLayout implements DetailViewModelReceiver {

    @SuppressWarnings("WeakerAccess")
    @Keep
    public FutureAppointmentItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public FutureAppointmentItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FutureAppointmentItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private DateView dateView;
    private TextView visitTitleLabel;
    private TextView providerNameLabel;
    private TextView departmentNameLabel;
    private TextView locationNameLabel;
    private TextView arriveTimeLabel;
    private LinearLayout iconLayout;
    private TextView startTimeLabel;
    private CardView cardView;

    /**
     * Holds the last model accepted by setViewModel and is null until then, which is why both
     * click handlers check for null.
     */
    private AppointmentItemViewModel viewModel;

    /**
     * Method to initialize all relevant views to give their proper identifiers and set initial
     * values.
     */
    private void initViews() {
        // With this as the root, the layout's views become children of this frame, and the
        // returned view is this frame, so the lookups below search that tree.
        View view = View.inflate(getContext(), R.layout.wp_apt_item_simple_future, this);

        cardView = (CardView) view.findViewById(R.id.wp_future_appointment_card_view);
        dateView = (DateView) view.findViewById(R.id.wp_future_appointment_date_view);
        visitTitleLabel = (TextView) view.findViewById(R.id.wp_appointment_visit_title);
        providerNameLabel = (TextView) view.findViewById(R.id.wp_provider_name_label);
        departmentNameLabel = (TextView) view.findViewById(R.id.wp_department_name_label);
        locationNameLabel = (TextView) view.findViewById(R.id.wp_location_name_label);
        arriveTimeLabel = (TextView) view.findViewById(R.id.wp_arrive_time_label);
        startTimeLabel = (TextView) view.findViewById(R.id.wp_start_time_label);
        iconLayout = (LinearLayout)view.findViewById(R.id.wp_appointment_icon_linear_layout);

        // With no organization theme, the background is left as inflated.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    @Override
    public void setViewModel(@NonNull final AppointmentBannerListener viewModel) {
        // A model of any other type is ignored, and the view keeps whatever it showed before.
        if (!(viewModel instanceof AppointmentItemViewModel)) {
            return;
        }

        final AppointmentItemViewModel appointmentViewModel = (AppointmentItemViewModel)viewModel;
        // Stored before addIcons below, because addCommunityIcon reads this field for the
        // organization info and the content description.
        this.viewModel = appointmentViewModel;

        Context context = getContext();

        if (appointmentViewModel.getDateTimeViewModel() != null) {
            dateView.setViewModel(appointmentViewModel.getDateTimeViewModel());
            dateView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the date's space, so the labels stay aligned
            // whether or not a date is present.
            dateView.setVisibility(View.INVISIBLE);
        }

        // Labels are mapped to model texts by position: tertiary text to visit title, title text
        // to provider, subtitle to department, footer to location, primary to arrive time,
        // secondary to start time.
        TextViewUtil.setDisplayText(visitTitleLabel, appointmentViewModel.getTertiaryText(getContext()));
        TextViewUtil.setDisplayText(providerNameLabel, appointmentViewModel.getTitleText(context));
        TextViewUtil.setDisplayText(departmentNameLabel, appointmentViewModel.getSubtitleText(context));
        TextViewUtil.setDisplayText(locationNameLabel, appointmentViewModel.getFooterText(context));
        TextViewUtil.setDisplayText(arriveTimeLabel, appointmentViewModel.getPrimaryText(getContext()));
        TextViewUtil.setDisplayText(startTimeLabel, appointmentViewModel.getSecondaryText(getContext()));

        addIcons(appointmentViewModel);

        DisplayText cardContentDescription = appointmentViewModel.getDetailsText();
        // With no details text, the card keeps its earlier content description.
        if (cardContentDescription != null) {
            cardView.setContentDescription(cardContentDescription.resolveString(context));
        }

        // The card is tappable only when the video flag is set; it then opens details through
        // onJoinClicked and is announced as a button. Otherwise its listener is removed and the
        // card is disabled.
        if (appointmentViewModel.isShowVideoIcon()) {
            cardView.setEnabled(true);
            InstrumentationCallbacks.setOnClickListenerCalled(cardView, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onJoinClicked(view);
                }
            });
            AccessibilityUtil.setAccessibilityRole(cardView, AccessibilityUtil.Role.BUTTON);
        } else {
            InstrumentationCallbacks.setOnClickListenerCalled(cardView, null);
            cardView.setEnabled(false);
        }

    }

    /**
     * Default OnClickListener for when a card is clicked.
     */
    private void onJoinClicked(View view) {
        AppointmentItemViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            return;
        }
        viewModel.onDetailsTapped();
    }

    private void addIconView(int drawableResource) {
        ImageView icon = new ImageView(getContext());
        // Icons are square, with a side length taken from the icon size dimension rounded to
        // pixels. Weight 0 keeps that fixed size in the row.
        int sideLength = Math.round(getContext().getResources().getDimension(R.dimen.wp_linear_layout_icon_size));
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(sideLength, sideLength, 0.0F);
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_celliconpadding));

        icon.setLayoutParams(iconLayoutParams);
        icon.setImageResource(drawableResource);
        icon.setPadding(padding, padding, padding, padding);
        iconLayout.addView(icon);
    }

    private void addCommunityIcon(int drawableResource) {
        ImageView icon = new ImageView(getContext());
        int sideLength = Math.round(getContext().getResources().getDimension(R.dimen.wp_external_image_touch_target_size));
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(sideLength, sideLength, 0.0F);

        // The organization logo is shown only if a model is set and the organization logo is in
        // use; otherwise the given drawable is used.
        if (viewModel != null && CommunityUtil.shouldUseOrgLogo(ContextProvider.get().getContext())) {
            OrganizationInfo organizationInfo;
            // Exactly one related item supplies that organization's logo; zero or several related
            // items fall back to a blank OrganizationInfo.
            if (viewModel.getRelatedItems().size() == 1) {
                organizationInfo = viewModel.getRelatedItems().get(0);
            } else {
                organizationInfo = new OrganizationInfo();
            }
            CommunityUtil.loadOrganizationLogo(getContext(), organizationInfo, icon);
        } else {
            icon.setImageResource(drawableResource);
        }
        icon.setLayoutParams(iconLayoutParams);
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_touch_target_icon_padding));
        icon.setPadding(padding, padding, padding, padding);

        // Unlike the icons from addIconView, this icon is clickable and uses the larger
        // touch-target size and padding, and its taps go to onIconClicked.
        icon.setClickable(true);
        // The description names the organization only when there is exactly one related item;
        // otherwise a generic label is used.
        if (viewModel != null && viewModel.getRelatedItems().size() == 1) {
            icon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label, viewModel.getRelatedItems().get(0).getOrganizationName()));
        } else {
            icon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_label));
        }
        InstrumentationCallbacks.setOnClickListenerCalled(icon, new OnClickListener() {
            @Override
            public void onClick(View view) {
                onIconClicked(view);
            }
        });
        iconLayout.addView(icon);
    }

    private void onIconClicked(View view) {
        AppointmentItemViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            return;
        }
        // Taps are forwarded to the model's action handler; before any model is set, a tap does
        // nothing.
        viewModel.onActionTapped();
    }

    private void addIcons(AppointmentItemViewModel appointmentViewModel) {
        // Icons from the previous model are removed first, so repeated setViewModel calls do not
        // pile up icons.
        iconLayout.removeAllViews();

        // At most one video icon is added: the enabled one when details are shown, otherwise the
        // disabled one when the action button flag is set. Icons are added in the order video, QR
        // code, community, so at most three appear.
        if (appointmentViewModel.isShowDetails()) {
            addIconView(R.drawable.wp_video_visit_list);
        } else if (appointmentViewModel.isShowActionButton()) {
            addIconView(R.drawable.wp_video_visit_list_disabled);
        }

        if (appointmentViewModel.isShowLocationIcon()) {
            addIconView(R.drawable.qr_code);
        }

        if (appointmentViewModel.isShowTitle()) {
            addCommunityIcon(R.drawable.care_everywhere_gray);
        }
    }
}

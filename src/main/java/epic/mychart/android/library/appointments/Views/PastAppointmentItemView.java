package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;
import epic.mychart.android.library.appointments.ViewModels.PastAppointmentCellViewModel;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.shared.Views.HorizontalIconTextButton;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * Item view for past appointments
 */
public class PastAppointmentItemView extends FrameLayout implements DetailViewModelReceiver {
    private View unreadAccessibilityView;
    private DateView pastDateView;
    private TextView visitNameLabel;
    private TextView visitStatusLabel;
    private TextView dischargeDateLabel;
    private TextView providerExternalLabel;
    private TextView departmentLabel;
    private LinearLayout iconLayout;
    private PastAppointmentCellViewModel viewModel;
    private LinearLayout clickableView;
    private HorizontalIconTextButton notesButton;
    private HorizontalIconTextButton avsButton;
    private View avsButtonSpacer;
    private HorizontalIconTextButton qnrButton;
    private View notesButtonSpacer;

    @Keep
    public PastAppointmentItemView(@NonNull Context context) {
        super(context);

        initViews();
    }

    public PastAppointmentItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public PastAppointmentItemView(@NonNull Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.wp_apt_item_simple_past, this);

        unreadAccessibilityView = view.findViewById(R.id.wp_unread_accessibility_view);
        pastDateView = (DateView) view.findViewById(R.id.wp_past_appointment_date_view);
        visitNameLabel = (TextView) view.findViewById(R.id.wp_appointment_visit_name_label);
        visitStatusLabel = (TextView) view.findViewById(R.id.wp_appointment_visit_status_label);
        providerExternalLabel = (TextView) view.findViewById(R.id.wp_provider_external_label);
        departmentLabel = (TextView) view.findViewById(R.id.wp_department_label);
        iconLayout = (LinearLayout) view.findViewById(R.id.wp_appointment_icon_linear_layout);
        clickableView = (LinearLayout) view.findViewById(R.id.wp_past_appointment_clickable_view);
        dischargeDateLabel = (TextView) view.findViewById(R.id.wp_appointment_discharge_date_label);
        notesButton = (HorizontalIconTextButton) view
                .findViewById(R.id.wp_past_appointment_notes_icon_text_button);
        notesButtonSpacer = view.findViewById(R.id.wp_notes_button_spacer_middle);
        avsButton = (HorizontalIconTextButton) view
                .findViewById(R.id.wp_past_appointment_avs_icon_text_button);
        avsButtonSpacer = view.findViewById(R.id.wp_avs_button_spacer_middle);
        qnrButton = (HorizontalIconTextButton) view
                .findViewById(R.id.wp_past_appointment_qnr_icon_text_button);

        //Set the theme
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            this.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor
                    .BACKGROUND_COLOR));
        }
    }

    @Override
    public void setViewModel(@NonNull AppointmentBannerListener viewModel) {
        if(viewModel instanceof PastAppointmentCellViewModel) {
            setViewModel((PastAppointmentCellViewModel) viewModel);
        }
    }

    private void setViewModel(@NonNull PastAppointmentCellViewModel viewModel) {
        this.viewModel = viewModel;

        PEBindingManager.removeBindingsFromObserver(this);

        final Context context = getContext();

        // Set date view.
        DateViewModel dateViewModel = viewModel.getDate();
        if (dateViewModel == null) {
            pastDateView.setVisibility(INVISIBLE);
        } else {
            pastDateView.setVisibility(VISIBLE);
            pastDateView.setViewModel(dateViewModel);
        }

        // Update label texts.
        TextViewUtil.setText(visitNameLabel, viewModel.getTypeText(context));
        TextViewUtil.setText(visitStatusLabel, viewModel.getStatusText(context));
        TextViewUtil.setText(dischargeDateLabel, viewModel.getDischargeDateText(context));

        String providerExternal = viewModel.getProviderName(context);
        TextViewUtil.setText(providerExternalLabel, providerExternal);

        String departmentName = viewModel.getDepartmentName(context);
        TextViewUtil.setText(departmentLabel, departmentName);

        addCareEverywhereIcon(viewModel);

        // Update unread state when it changes.
        viewModel.getSelectedObservable()
                .bindAndFire(this, (view, oldUnreadState, newUnreadState) -> updateUnreadState(context, view, oldUnreadState, newUnreadState));

        String accessibilityDescription = viewModel.getSummary() != null ? viewModel.getSummary().resolveString(context) : null;
        String dischargeInfoText = viewModel.getDischargeDateText(getContext());
        //Add the discharge date
        if (!StringUtils.isNullOrWhiteSpace(dischargeInfoText)) {
            accessibilityDescription = accessibilityDescription + "\n" + dischargeInfoText;
        }

        if (unreadAccessibilityView.getVisibility() == VISIBLE) {
            accessibilityDescription = unreadAccessibilityView.getContentDescription() + "\n" +
                    accessibilityDescription;
        }
        clickableView.setContentDescription(accessibilityDescription);

        //If the item should show the AVS button
        if (viewModel.isShowVisitAction()) {
            clickableView.setOnClickListener(this::onClickableViewClick);
            AccessibilityUtil
                    .setAccessibilityRole(clickableView, AccessibilityUtil.Role.BUTTON);
            avsButton.setVisibility(VISIBLE);
            avsButton.setViewModel(viewModel.getVisitButton());
            avsButton.setOnClickListener(this::onAvsButtonClick);
        } else {
            //Otherwise set it as a non clickable view group
            clickableView.setFocusable(true);
            AccessibilityUtil
                    .setAccessibilityRole(clickableView, AccessibilityUtil.Role.VIEW_GROUP);
            avsButton.setVisibility(GONE);
        }

        //If the item should show the Notes button
        if (viewModel.isShowNotes()) {
            notesButton.setVisibility(VISIBLE);
            notesButton.setViewModel(viewModel.getNotesButton());
            notesButton.setOnClickListener(this::onNotesButtonClick);
        } else {
            notesButton.setVisibility(GONE);
        }

        if (viewModel.isShowVisitAction() && (viewModel.isShowNotes() || viewModel.isShowQnr())) {
            avsButtonSpacer.setVisibility(VISIBLE);
        } else {
            avsButtonSpacer.setVisibility(GONE);
        }

        //If the item should show the QNR links
        if (viewModel.isShowQnr()) {
            qnrButton.setVisibility(VISIBLE);
            qnrButton.setViewModel(viewModel.getQnrButton());
            qnrButton.setOnClickListener(this::onQnrButtonClick);
        } else {
            qnrButton.setVisibility(GONE);
        }

        if (viewModel.isShowNotes() && viewModel.isShowQnr()) {
            notesButtonSpacer.setVisibility(VISIBLE);
        } else {
            notesButtonSpacer.setVisibility(GONE);
        }
    }

    private void onClickableViewClick(View v) {
        if (viewModel == null) {
            return;
        }

        viewModel.onOpenVisitDetailsClicked();
    }

    private void onAvsButtonClick(View v) {
        if (viewModel != null) {
            viewModel.onOpenVisitDetailsClicked();
        }
    }

    private void onNotesButtonClick(View v) {
        if (viewModel != null) {
            viewModel.onOpenDetailsClicked();
        }
    }

    private void onQnrButtonClick(View v) {
        if (viewModel != null) {
            viewModel.onProceduresClicked();
        }
    }

    private void updateUnreadState(Context context, PastAppointmentItemView view, Boolean
            oldUnreadState, Boolean newUnreadState) {
        int textColorPrimary = UiUtil.getColorFromAttribute(context, android.R.attr.textColorPrimary);
        int textColorSecondary = UiUtil.getColorFromAttribute(context, android.R.attr.textColorSecondary);

        boolean isUnread = (newUnreadState != null) && newUnreadState;

        view.notesButton.setUnread(isUnread);
        view.avsButton.setUnread(isUnread);
        if (isUnread) {
            unreadAccessibilityView.setVisibility(VISIBLE);
            view.visitNameLabel.setTypeface(null, Typeface.BOLD);
            view.visitStatusLabel.setTypeface(null, Typeface.BOLD);
            view.dischargeDateLabel.setTextColor(textColorPrimary);
            view.dischargeDateLabel.setTypeface(null, Typeface.BOLD);
            view.providerExternalLabel.setTextColor(textColorPrimary);
            view.providerExternalLabel.setTypeface(null, Typeface.BOLD);
            view.departmentLabel.setTextColor(textColorPrimary);
            view.departmentLabel.setTypeface(null, Typeface.BOLD);
        } else {
            // Set the invisible setting to instead keep the padding and spacing the same
            unreadAccessibilityView.setVisibility(INVISIBLE);
            view.visitNameLabel.setTypeface(null, Typeface.NORMAL);
            view.visitStatusLabel.setTypeface(null, Typeface.NORMAL);
            view.dischargeDateLabel.setTextColor(textColorSecondary);
            view.dischargeDateLabel.setTypeface(null, Typeface.NORMAL);
            view.providerExternalLabel.setTextColor(textColorSecondary);
            view.providerExternalLabel.setTypeface(null, Typeface.NORMAL);
            view.departmentLabel.setTextColor(textColorSecondary);
            view.departmentLabel.setTypeface(null, Typeface.NORMAL);
        }
    }

    private void addCareEverywhereIcon(PastAppointmentCellViewModel model) {
        iconLayout.removeAllViews();

        // Add external icon.
        if (model.isExternal()) {
            addOrganizationIcon(R.drawable.care_everywhere_gray);
        }
    }

    private void addOrganizationIcon(int imageId) {
        // Create icon image.
        ImageView icon = new ImageView(getContext());
        int iconSize = Math
                .round(getContext().getResources().getDimension(R.dimen.wp_external_image_touch_target_size));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize, 0);

        int iconPadding =  Math
                .round(getContext().getResources().getDimension(R.dimen.wp_touch_target_icon_padding));

        if (viewModel != null && CommunityUtil.shouldUseOrgLogo(ContextProvider.get().getContext())) {
            OrganizationInfo organizationInfo;

            if (viewModel.getOrganizationInfos().size() == 1) {
                organizationInfo = viewModel.getOrganizationInfos().get(0);
            } else {
                organizationInfo = new OrganizationInfo();
            }
            CommunityUtil.loadOrganizationLogo(getContext(), organizationInfo, icon);
        } else {
            icon.setImageResource(imageId);
        }

        // Add icon to layout.
        icon.setLayoutParams(params);
        icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        icon.setClickable(true);

        if (viewModel != null && viewModel.getOrganizationInfos().size() == 1) {
            icon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label, viewModel.getOrganizationInfos().get(0).getOrganizationName()));
        } else {
            icon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_label));
        }

        icon.setOnClickListener(this::onCommunityIconClick);
        iconLayout.addView(icon);
    }

    private void onCommunityIconClick(View view) {
        if (viewModel == null) {
            return;
        }

        viewModel.onExternalClicked();
    }
}

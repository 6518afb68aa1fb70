/*
 * Header view that shows an organization title and, when marked incomplete, acts as a button that
 * opens an organization info popup. setViewModel binds the view model's two observables: the
 * organization observable sets the title text, and the incomplete observable switches the
 * accessibility role, heading state, icon and click handler. A click leads to
 * showOrganizationInfo, which asks the view model for popup data and shows a
 * CommunityDataSourceFragment when the context is a FragmentActivity. refresh binds the held view
 * model again.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;
import epic.mychart.android.library.appointments.Views.DetailViewModelReceiver;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceFragment;
import epic.mychart.android.library.utilities.ViewUtil;

/**
 * A Compound view which contains the organization name and type in the header.
 *
 * This control will display organization info in a popup when tapped
 * if organization info is present and the header is being used for an incomplete appointment.
 */
public class SectionHeaderView extends FrameLayout implements DetailViewModelReceiver {

    private TextView titleView;
    private ImageView iconView;

    private SectionHeaderViewModel viewModel;

    public SectionHeaderView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent and then added with match-parent width and wrap-content
        // height, so the header always fills the width.
        View view = inflate(getContext(), R.layout.wp_section_header, null);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = view.findViewById(R.id.wp_section_header_title);
        iconView = view.findViewById(R.id.wp_section_header_icon);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            // The icon is tinted with the header text color and the header gets the theme
            // background; with no theme the layout defaults stay.
            iconView.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            ViewUtil.applyHeaderTextStyle(titleView);
            setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // The title direction is forced right-to-left when the resource flag is set.
        if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            titleView.setTextDirection(TEXT_DIRECTION_RTL);
        }
    }

    /**
     * Show organizational info when tapping on organization section view.
     * </p>
     * This gesture is only supported on incompeltely scheduled appointemnt.
     */
    public void showOrganizationInfo() {
        // Each guard returns silently: no view model, no popup data, a context that is not a
        // FragmentActivity, or a blank organization title all mean no popup.
        if (viewModel == null) { return; }

        SectionHeaderViewModel.OrganizationInfo2 info = viewModel.getInfoPopup();
        if (info == null) { return; }

        Context ctx = getContext();
        if (!(ctx instanceof FragmentActivity)) { return; }

        String title = info.getOrganizationText(ctx);
        if (StringUtils.isNullOrWhiteSpace(title)) { return; }

        // The popup is shown under the tag OrganizationInfoPopup on the activity's support
        // fragment manager.
        CommunityDataSourceFragment.newInstance(info.getItems(), title).show(
                ((FragmentActivity) ctx).getSupportFragmentManager(),
                "OrganizationInfoPopup"
        );
    }

    public SectionHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SectionHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Static so it can be passed as a method reference; a null organization clears the title.
     */
    private static void bindTitle(SectionHeaderView view, DisplayText old, DisplayText nu) {
        // Bind title on creation
        String text = null;
        if (nu != null) {
            text = nu.resolveString(view.getContext());
        }

        view.titleView.setText(text);
    }

    private void bindAccessibility(SectionHeaderView view, Boolean old, Boolean nu) {
        // A null incomplete value counts as false.
        boolean isShowingOrganizationInfo = nu != null && nu;

        // Reads the title text already set, so the title binding must run before this one.
        StringBuilder accessibilityDescription = new StringBuilder(view.titleView.getText().toString());
        if (isShowingOrganizationInfo) {
            // header with org info
            accessibilityDescription.append(" \n").append(getContext().getString(R.string.wp_appointment_acc_data_h2g_incomplete));
            // In the incomplete state the header stops being an accessibility heading. It is
            // announced as a button, with an incomplete note appended after a newline, shows the
            // icon and opens the popup on click.
            view.setAccessibilityHeading(false);
            AccessibilityUtil.setAccessibilityRole(view, AccessibilityUtil.Role.BUTTON);
            InstrumentationCallbacks.setOnClickListenerCalled(view, v -> onIncompleteClicked(view, v));
            view.iconView.setVisibility(VISIBLE);
        } else {
            // header as section heading
            view.setAccessibilityHeading(true);
            // Otherwise the header is announced as a heading and a view group, and the icon is
            // hidden.
            AccessibilityUtil.setAccessibilityRole(view, AccessibilityUtil.Role.VIEW_GROUP);
            view.iconView.setVisibility(GONE);
        }
        view.setContentDescription(accessibilityDescription.toString());
    }

    private static void onIncompleteClicked(SectionHeaderView view, View v) {
        view.showOrganizationInfo();
    }

    /**
     * Binds the view model again, so the header shows its current title and state.
     */
    public void refresh() {
        // Does nothing until a view model has been set; otherwise it binds it again, which fires
        // both bindings.
        if (viewModel != null) {
            setViewModel(viewModel);
        }
    }

    @Override
    public void setViewModel(@NonNull AppointmentBannerListener viewModel) {
        // View models of any other type are ignored and leave the current bindings in place.
        if (viewModel instanceof SectionHeaderViewModel) {
            // Earlier bindings for this view are removed before new ones are added, and each bind
            // fires at once with the current value. The organization binding comes first, so
            // bindAccessibility sees the new title.
            this.viewModel = (SectionHeaderViewModel) viewModel;

            // Binding management
            PEBindingManager.removeBindingsFromObserver(this);

            // Showing Management
            this.viewModel.getOrganizationObservable().bindAndFire(
                    this,
                    SectionHeaderView::bindTitle);

            this.viewModel.getIncompleteObservable().bindAndFire(
                    this,
                    this::bindAccessibility);
        }
    }
}

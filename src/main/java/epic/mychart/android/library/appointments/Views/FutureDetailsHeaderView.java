/*
 * Header of an appointment's details page, showing the visit type, the date and, for online
 * appointments, an organization label with an external icon. The views are inflated once and take
 * the current organization's header text colour when a theme exists. setViewModel accepts only an
 * AppointmentDetailsViewModel, drops earlier bindings and binds five observables. Each observable
 * updates one label, the organization label's visibility or its icon.
 */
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
import epic.mychart.android.library.appointments.ViewModels.AppointmentDetailsViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customviews.ExternalDataCompoundLabel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * The header on the FutureAppointmentDetails page.
 */
public class FutureDetailsHeaderView extends FrameLayout implements SectionViewModelReceiver {

    private TextView visitTypeLabel;
    private TextView dateLabel;
    private ExternalDataCompoundLabel organizationLabel;

    @Keep
    public FutureDetailsHeaderView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public FutureDetailsHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FutureDetailsHeaderView(@NonNull Context context, @Nullable AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated with no root, so the layout params are given explicitly in addView; without
        // them the layout root's own params would not apply.
        final View baseView = View.inflate(getContext(), R.layout.wp_future_details_header_view, null);
        addView(baseView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        visitTypeLabel = (TextView)baseView.findViewById(R.id.wp_future_details_header_visit_type_label);
        dateLabel = (TextView)baseView.findViewById(R.id.wp_future_details_header_date_label);
        organizationLabel = baseView.findViewById(R.id.wp_future_details_organization_compound_label);
        // The organization icon uses the large external image size.
        organizationLabel.setImageSizeResource(R.dimen.wp_external_image_large_size);

        final IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme, the text colours from the layout stay in place.
        if (theme != null) {
            final int headerTextColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            visitTypeLabel.setTextColor(headerTextColor);
            dateLabel.setTextColor(headerTextColor);
        }
    }

    /**
     * Sets the view model for the header view. If an AppointmentDetailsViewModel is not used, this view will be blank
     */
    @Override
    public void setViewModel(@NonNull AppointmentCellViewModel viewModel) {
        //We can bail early here if our view is not what we're expecting
        if (!(viewModel instanceof AppointmentDetailsViewModel)) {
            // Returns before the bindings are removed, so a previously bound details model stays
            // bound and its labels keep updating.
            return;
        }

        final AppointmentDetailsViewModel aadvm = (AppointmentDetailsViewModel)viewModel;
        //Remove old bindings
        PEBindingManager.removeBindingsFromObserver(this);

        //Set up the Visit Type Label
        //Bind it
        aadvm.title.bindAndFire(this, new IPEChangeEventListener<FutureDetailsHeaderView, DisplayText>() {
            @Override
            public void onChange(FutureDetailsHeaderView peSender, DisplayText O, DisplayText N) {
                // A null title passes null text to TextViewUtil.setText; otherwise the string is
                // resolved with the sender's context.
                TextViewUtil.setText(getVisitTypeLabel(peSender), N == null ? null : N.resolveString(peSender.getContext()));
            }
        });

        aadvm.dateLabel.bindAndFire(this, new IPEChangeEventListener<FutureDetailsHeaderView, DisplayText>() {
            @Override
            public void onChange(FutureDetailsHeaderView peSender, DisplayText O, DisplayText N) {
                TextViewUtil.setText(getDateLabel(peSender), N == null ? null : N.resolveString(peSender.getContext()));
            }
        });

        aadvm.organizationName.bindAndFire(this, new IPEChangeEventListener<FutureDetailsHeaderView, DisplayText>() {
            @Override
            public void onChange(FutureDetailsHeaderView peSender, DisplayText O, DisplayText N) {
                // The label text is applied with the tertiary body style; null text is passed
                // straight through.
                getOrganizationLabel(peSender).setLabel(N == null ? null : N.resolveString(peSender.getContext()),
                        R.style.WP_Text_Body_Tertiary);
            }
        });

        //Bind the Visibility
        aadvm.isOnline.bindAndFire(this, new IPEChangeEventListener<FutureDetailsHeaderView, Boolean>() {
            @Override
            public void onChange(FutureDetailsHeaderView peSender, Boolean O, Boolean N) {
                // Null counts as false, so the organization label stays hidden until the model
                // reports online.
                if (N == null || !N) {
                    getOrganizationLabel(peSender).setVisibility(View.GONE);
                }
                else {
                    // The external icon flag is set again each time the label is shown.
                    getOrganizationLabel(peSender).setShowExternalIcon(true);
                    getOrganizationLabel(peSender).setVisibility(View.VISIBLE);
                }
            }
        });

        //Bind the organization icon
        aadvm.organizationInfo.bindAndFire(this, new IPEChangeEventListener<FutureDetailsHeaderView, OrganizationInfo>() {
            @Override
            public void onChange(FutureDetailsHeaderView peSender, OrganizationInfo O, OrganizationInfo N) {
                // The icon is set only for external organizations; a null or non-external value
                // leaves the existing icon untouched.
                if (N != null && N.isExternal()) {
                    getOrganizationLabel(peSender).setIcon(N);
                }
            }
        });
    }

    /**
     * These static accessors let the listeners work on peSender rather than on the enclosing
     * instance.
     */
    public static TextView getVisitTypeLabel(FutureDetailsHeaderView h) {
        return h.visitTypeLabel;
    }

    public static TextView getDateLabel(FutureDetailsHeaderView h) {
        return h.dateLabel;
    }

    public static ExternalDataCompoundLabel getOrganizationLabel(FutureDetailsHeaderView h) {
        return h.organizationLabel;
    }
}
